/*
 * Holds one user's profile: uid, real name, an int sex code, avatar URL, the int fields fans,
 * publish, integral and banner, and the strings city, office, job title, ability and honor. It
 * also carries credentialsNo, practisingNo and practisingPic.
 */
package cn.britenor.weixue.library.entity;

public class Profile {

    private int uid;
    private String realname;
    private int sex;
    private String headUrl;
    private int fans;
    private int publish;
    private int integral;
    private int banner;
    private String city;
    private String office;
    private String jobTitle;
    private String credentialsNo;
    private String practisingNo;
    private String practisingPic;
    private String ability;
    private String honor;

    public int getUid() {
        return uid;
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

    public int getFans() {
        return fans;
    }

    public int getPublish() {
        return publish;
    }

    public int getIntegral() {
        return integral;
    }

    public int getBanner() {
        return banner;
    }

    public String getCity() {
        return city;
    }

    public String getOffice() {
        return office;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getCredentialsNo() {
        return credentialsNo;
    }

    public String getPractisingNo() {
        return practisingNo;
    }

    public String getPractisingPic() {
        return practisingPic;
    }

    /**
     * practisingPic is the only field with a setter; every other field is read-only here and keeps
     * its Java default unless it is filled from outside the class.
     */
    public void setPractisingPic(String practisingPic) {
        this.practisingPic = practisingPic;
    }

    public String getAbility() {
        return ability;
    }

    public String getHonor() {
        return honor;
    }
}
