/*
 * Read-only pair of a province id and its name string.
 */
package cn.britenor.weixue.library.entity;

public class Province {

    private int proID;
    private String proName;

    public String getProName() {
        return proName;
    }

    public int getProID() {
        return proID;
    }
}
