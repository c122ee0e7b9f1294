/*
 * Carries an account name and password that callers can set, though the class exposes no getters
 * to read them back.
 */
package cn.britenor.weixue.library.entity;

public class Account {

    private String account;
    private String password;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
