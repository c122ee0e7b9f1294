/*
 * Holds one vip flag, which stays false unless it is set from outside the class.
 */
package cn.britenor.weixue.library.entity;

public class VipRelation {

    private boolean vip;

    public boolean isVip() {
        return vip;
    }
}
