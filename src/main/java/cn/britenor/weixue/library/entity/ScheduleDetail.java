/*
 * Read-only detail of a schedule entry: title, dateTime and partTime strings, a remark, a linkman
 * and a remind flag. Dates and times stay as strings, so the class does no parsing.
 */
package cn.britenor.weixue.library.entity;

public class ScheduleDetail {

    private String title;
    private String dateTime;
    private String partTime;
    private String remark;
    private String linkman;
    private boolean remind;

    public String getTitle() {
        return title;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getPartTime() {
        return partTime;
    }

    public String getRemark() {
        return remark;
    }

    public String getLinkman() {
        return linkman;
    }

    public boolean isRemind() {
        return remind;
    }
}
