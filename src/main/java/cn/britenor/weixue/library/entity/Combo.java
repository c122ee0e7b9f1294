/*
 * Pairs a whole-number count with a money amount held as a double.
 */
package cn.britenor.weixue.library.entity;

public class Combo {

    private int number;
    private double money;

    public int getNumber() {
        return number;
    }

    public double getMoney() {
        return money;
    }
}
