/*
 * Read-only question entry holding a title string and its contents text.
 */
package cn.britenor.weixue.library.entity;

public class FAQ {

    private String title;
    private String contents;

    public String getTitle() {
        return title;
    }

    public String getContents() {
        return contents;
    }
}
