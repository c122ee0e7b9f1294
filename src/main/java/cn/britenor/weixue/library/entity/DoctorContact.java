/*
 * Pairs a display name with an int bitmap value, using plain getters and setters and no
 * persistence.
 */
package cn.britenor.weixue.library.entity;

public class DoctorContact {

    private int bitmap;


    private String realname;

    public int getBitmap() {
        return bitmap;
    }

    public void setBitmap(int bitmap) {
        this.bitmap = bitmap;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }
}
