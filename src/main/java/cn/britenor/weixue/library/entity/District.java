/*
 * Holds a district name together with a city id, both read-only.
 */
package cn.britenor.weixue.library.entity;

public class District {

    private int cityID;
    private String disName;

    public int getCityID() {
        return cityID;
    }

    public String getDisName() {
        return disName;
    }
}
