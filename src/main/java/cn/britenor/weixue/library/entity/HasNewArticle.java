/*
 * Wraps a single boolean that says whether a new article exists, read through isHasNewArticle.
 */
package cn.britenor.weixue.library.entity;

public class HasNewArticle {

    private boolean hasNewArticle;

    public boolean isHasNewArticle() {
        return hasNewArticle;
    }

    public void setHasNewArticle(boolean hasNewArticle) {
        this.hasNewArticle = hasNewArticle;
    }
}
