/*
 * Describes one doctor-coin ledger entry. ftype tells whether coins were gained or spent, hcoin
 * gives the amount and moneySpend the money spent. It also holds display strings for the time,
 * note and status, plus a read flag. The class only stores these values; nothing here checks that
 * codes fall within their documented sets.
 */
package cn.britenor.weixue.library.entity;

public class MyDoctorIcon {

    //ftype	int	ftype为0，代表这是获得的医生币，ftype为1，代表这是消耗掉的医生币
    private int ftype;


    /**
     * hcoin代表数量，moneySpend则代表从账户中消费掉的钱，如果为0代表没有钱消费
     */
    private int hcoin;


    private int moneySpend;


    public int getMoneySpend() {
        return moneySpend;
    }

    public void setMoneySpend(int moneySpend) {
        this.moneySpend = moneySpend;
    }



    //dateTime	"dateTime": "10月10日 19:00"
    private String dateTime;


    //负责显示“ 注册成功” ，"note": "注册成功",
    private String note;

    //String 状态
    //statusDesc	"statusDesc": "得到"
    private String statusDesc;


    /**
     * 可能的值有0或者1，0代表已读取，1代表未读取
     */
    private int readStatus;

    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    /**
     * Returns ftype as set; values other than 0 and 1 are not rejected.
     */
    public int getFtype() {
        return ftype;
    }

    public void setFtype(int ftype) {
        this.ftype = ftype;
    }

    /**
     * Unlike Icon, which keeps hcoin as a String, this amount is an int and is 0 until set.
     */
    public int getHcoin() {
        return hcoin;
    }

    public void setHcoin(int hcoin) {
        this.hcoin = hcoin;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Holds display text such as "10月10日 19:00"; it is not parsed into a date here.
     */
    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }
}
