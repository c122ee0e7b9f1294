/*
 * Keeps the hcoin amount as text rather than a number, so callers must convert it before doing
 * arithmetic.
 */
package cn.britenor.weixue.library.entity;

public class Icon {
    // String hcoin = "5" 表示数量为5，有可能为空字符串
    private String hcoin;

    public String getHcoin() {
        return hcoin;
    }

    public void setHcoin(String hcoin) {
        this.hcoin = hcoin;
    }


}
