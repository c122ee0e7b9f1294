/*
 * Holds a single double price exposed through one getter.
 */
package cn.britenor.weixue.library.entity;

public class VipPrice {

    private double price;

    public double getPrice() {
        return price;
    }
}
