/*
 * Holds a full user record: identity and session fields (uid, token, mobile, nickname, real name,
 * sex, avatar URL, userType), personal details (age, birthday, school, city), work details
 * (hospital, office, job title, ability, honor), the IDCardNo string, the fans and publish counts,
 * a checkStatus and the flags friend and attention. Every field has a getter and none has a
 * setter, so nothing in the class assigns them and unset fields keep 0, false or null. age and
 * birthday are stored separately, and neither is derived from the other. Several field names also
 * appear in Request and Profile, but the classes are independent.
 */
package cn.britenor.weixue.library.entity;

public class UserInfo {

    private int uid;
    private String token;
    private String mobile;
    private String nickname;
    private String realname;
    private int sex;
    private String headUrl;
    private int userType;
    private int age;
    private String birthday;
    private String school;
    private String city;
    private String hospital;
    private String office;
    private String jobTitle;
    private String ability;
    private String honor;
    private String IDCardNo;
    private int fans;
    private int publish;
    private int checkStatus;
    private boolean friend;
    private boolean attention;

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

    public String getRealname() {
        return realname;
    }

    public int getSex() {
        return sex;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public int getUserType() {
        return userType;
    }

    public int getAge() {
        return age;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getSchool() {
        return school;
    }

    public String getCity() {
        return city;
    }

    public String getHospital() {
        return hospital;
    }

    public String getOffice() {
        return office;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getAbility() {
        return ability;
    }

    public String getHonor() {
        return honor;
    }

    public String getIDCardNo() {
        return IDCardNo;
    }

    public int getFans() {
        return fans;
    }

    public int getPublish() {
        return publish;
    }

    public int getCheckStatus() {
        return checkStatus;
    }

    public boolean isFriend() {
        return friend;
    }

    public boolean isAttention() {
        return attention;
    }
}
