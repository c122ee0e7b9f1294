/*
 * Holds registration input: an account string (spelled acount), a password and a repeated
 * password, each with a getter and a setter. The class itself never compares the two passwords.
 */
package cn.britenor.weixue.library.entity;

public class RegInfo {

    private String acount;
    private String password;
    private String rePassword;

    public String getAcount() {
        return acount;
    }

    public void setAcount(String acount) {
        this.acount = acount;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRePassword() {
        return rePassword;
    }

    public void setRePassword(String rePassword) {
        this.rePassword = rePassword;
    }
}
