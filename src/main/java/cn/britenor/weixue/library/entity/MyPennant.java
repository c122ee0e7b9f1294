/*
 * Read-only pair of the sending user's name and an integer amount.
 */
package cn.britenor.weixue.library.entity;

public class MyPennant {

    private String fromUser;
    private int amount;

    public String getFromUser() {
        return fromUser;
    }

    public int getAmount() {
        return amount;
    }
}
