/*
 * Holds a city's id, name and province id. The province id is a boxed Integer, so unlike cityID it
 * can be null.
 */
package cn.britenor.weixue.library.entity;

public class City {

    private int cityID;
    private String cityName;
    private Integer proID;

    public int getCityID() {
        return cityID;
    }

    public String getCityName() {
        return cityName;
    }

    public Integer getProID() {
        return proID;
    }
}
