/*
 * Wraps a single integer month number exposed through one getter.
 */
package cn.britenor.weixue.library.entity;

public class EveryMonth {

    private int monthNumber;

    public int getMonthNumber() {
        return monthNumber;
    }
}
