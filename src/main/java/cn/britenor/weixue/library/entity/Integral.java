/*
 * Describes one points record: who gave it, the int points amount jifen and a note. It has plain
 * getters and setters and no logic.
 */
package cn.britenor.weixue.library.entity;

/**
 * fromUser	String	赠送人
 * jifen	int	积分
 * note	String	备注
 */
public class Integral {

    private String fromUser;

    private int jifen;
    private String note;

    public String getFromUser() {
        return fromUser;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public int getJifen() {
        return jifen;
    }

    public void setJifen(int jifen) {
        this.jifen = jifen;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
