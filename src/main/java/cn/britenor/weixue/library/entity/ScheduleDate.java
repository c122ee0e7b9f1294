/*
 * Pairs a date string with an integer count, both read-only.
 */
package cn.britenor.weixue.library.entity;

public class ScheduleDate {

    private String date;
    private int count;

    public String getDate() {
        return date;
    }

    public int getCount() {
        return count;
    }
}
