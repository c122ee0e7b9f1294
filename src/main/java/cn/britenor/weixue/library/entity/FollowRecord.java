/*
 * Read-only record of one item: a numeric id, a picture URL, text contents and a creation time
 * that is kept as an unparsed string.
 */
package cn.britenor.weixue.library.entity;

public class FollowRecord {

    private int itemId;
    private String picUrl;
    private String contents;
    private String createTime;

    public int getItemId() {
        return itemId;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getContents() {
        return contents;
    }

    public String getCreateTime() {
        return createTime;
    }
}
