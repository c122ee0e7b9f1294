/*
 * Describes one user entry: uid, token, mobile, nickname, real name, avatar URL, office and
 * ability, plus the int codes sex and userType, whose values this class does not define.
 */
package cn.britenor.weixue.library.entity;

public class Request {

    private int uid;
    private String token;
    private String mobile;
    private String nickname;
    private int sex;
    private int userType;
    private String realname;
    private String headUrl;
    private String office;
    private String ability;
    private boolean choose;

    public int getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public int getSex() {
        return sex;
    }

    public int getUserType() {
        return userType;
    }

    public String getRealname() {
        return realname;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getOffice() {
        return office;
    }

    public String getAbility() {
        return ability;
    }

    public boolean isChoose() {
        return choose;
    }

    /**
     * choose is the only field with a setter and starts false, so it is the one field a caller can
     * flip on an existing object.
     */
    public void setChoose(boolean choose) {
        this.choose = choose;
    }
}
