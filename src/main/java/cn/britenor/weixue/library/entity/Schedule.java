/*
 * Read-only schedule item: an id, a partTime string, a title, a linkman and an int type. type is a
 * bare code whose values this class does not define.
 */
package cn.britenor.weixue.library.entity;

public class Schedule {

    private int scheduleId;
    private String partTime;
    private String title;
    private String linkman;
    private int type;

    public int getScheduleId() {
        return scheduleId;
    }

    public String getPartTime() {
        return partTime;
    }

    public String getTitle() {
        return title;
    }

    public String getLinkman() {
        return linkman;
    }

    public int getType() {
        return type;
    }
}
