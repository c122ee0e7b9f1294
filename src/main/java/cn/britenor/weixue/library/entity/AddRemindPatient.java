/*
 * Holds one reminder entry: title, remark, dateTime and partTime strings, an int periodType, an
 * int readStatus and a remind flag. Nothing in the class assigns these fields, so any left unset
 * keep Java defaults of 0, false or null.
 */
package cn.britenor.weixue.library.entity;

public class AddRemindPatient {

    private String title;
    private String remark;
    private String dateTime;
    private String partTime;
    private int periodType;
    private int readStatus;
    private boolean remind;

    public String getTitle() {
        return title;
    }

    public String getRemark() {
        return remark;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getPartTime() {
        return partTime;
    }

    public int getPeriodType() {
        return periodType;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public boolean isRemind() {
        return remind;
    }
}
