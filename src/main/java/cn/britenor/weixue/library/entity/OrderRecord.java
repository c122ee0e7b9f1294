/*
 * Read-only entry with an integer status, text contents and a date-time string; the class assigns
 * none of them.
 */
package cn.britenor.weixue.library.entity;

public class OrderRecord {

    private int status;
    private String contents;
    private String dateTime;

    public int getStatus() {
        return status;
    }

    public String getContents() {
        return contents;
    }

    public String getDateTime() {
        return dateTime;
    }
}
