/*
 * Holds a doctor type string and a money amount, both settable. Here money is an int, unlike the
 * double prices in PriceTemplate and VipPrice.
 */
package cn.britenor.weixue.library.entity;

public class SettingPrice {

    private String doctorType;
    private int money;

    public String getDoctorType() {
        return doctorType;
    }

    public void setDoctorType(String doctorType) {
        this.doctorType = doctorType;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }
}
