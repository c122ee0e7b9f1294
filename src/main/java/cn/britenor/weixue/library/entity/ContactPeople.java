/*
 * Read-only pair of a person's real name and phone number strings.
 */
package cn.britenor.weixue.library.entity;

public class ContactPeople {

    private String realname;
    private String phone;

    public String getRealname() {
        return realname;
    }

    public String getPhone() {
        return phone;
    }
}
