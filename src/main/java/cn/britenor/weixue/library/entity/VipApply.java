/*
 * Describes one selectable membership option: a month count, an hcoin amount, and a local choose
 * flag that starts false and changes through setChoose.
 */
package cn.britenor.weixue.library.entity;

public class VipApply {

    private int month;

    private boolean isChoose = false;

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public boolean isChoose() {
        return isChoose;
    }

    public void setChoose(boolean isChoose) {
        this.isChoose = isChoose;
    }

    private int hcoin;

    public int getHcoin() {
        return hcoin;
    }

    public void setHcoin(int hcoin) {
        this.hcoin = hcoin;
    }


}
