/*
 * Pairs an int named bitmap with a real name string, both read-only.
 */
package cn.britenor.weixue.library.entity;

public class VIPPatient {

    private int bitmap;
    private String realname;

    public int getBitmap() {
        return bitmap;
    }

    public String getRealname() {
        return realname;
    }
}
