/*
 * Holds a user's uid, mobile, token, real name, sex code, avatar URL, loginTimes and checkStatus.
 * Unlike most classes in this package, every field has both a getter and a setter, so an instance
 * can be built or changed one field at a time. The setters store values as given with no checks,
 * so a null token or a negative loginTimes is kept as is.
 */
package cn.britenor.weixue.library.entity;

public class User {

    private int uid;
    private String mobile;
    private String token;
    private String realname;
    private int sex;
    private String headUrl;
    private int loginTimes;
    private int checkStatus;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public int getLoginTimes() {
        return loginTimes;
    }

    public void setLoginTimes(int loginTimes) {
        this.loginTimes = loginTimes;
    }

    public int getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(int checkStatus) {
        this.checkStatus = checkStatus;
    }
}
