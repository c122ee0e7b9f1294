/*
 * One notice: an id, a title, contents, a creation time string and a readStatus. readStatus is the
 * only field with a setter, so a caller can update it while the rest stay fixed.
 */
package cn.britenor.weixue.library.entity;

public class SystemMsg {

    private int noticeId;
    private String title;
    private String contents;
    private String createTime;
    private int readStatus;

    public int getNoticeId() {
        return noticeId;
    }

    public String getTitle() {
        return title;
    }

    public String getContents() {
        return contents;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }
}
