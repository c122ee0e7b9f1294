/*
 * Read-only reminder entry: schedule id, times, status and readStatus integers, plus title and
 * remark strings. With no setters, readStatus cannot be updated through this class.
 */
package cn.britenor.weixue.library.entity;

public class RemindMatter {

    private int scheduleId;
    private int times;
    private int status;
    private int readStatus;
    private String title;
    private String remark;

    public int getScheduleId() {
        return scheduleId;
    }

    public int getTimes() {
        return times;
    }

    public int getStatus() {
        return status;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public String getTitle() {
        return title;
    }

    public String getRemark() {
        return remark;
    }
}
