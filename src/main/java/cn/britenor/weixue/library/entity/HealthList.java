/*
 * Describes one article row: article id, author uid, avatar URL, real name, title and contents.
 * Every field is read-only here, so fields not filled from outside stay 0 or null.
 */
package cn.britenor.weixue.library.entity;

public class HealthList {

    private int healthArticleId;
    private int uid;
    private String headUrl;
    private String realname;
    private String title;
    private String contents;

    public int getHealthArticleId() {
        return healthArticleId;
    }

    public int getUid() {
        return uid;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getRealname() {
        return realname;
    }

    public String getTitle() {
        return title;
    }

    public String getContents() {
        return contents;
    }
}
