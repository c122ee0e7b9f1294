package cn.britenor.weixue.library.entity;

/*
headUrl #患者头像
realname #患者姓名
type 1为重点关注患者，2为出诊，3为邀请，4为预约
*/

public class Tips {

    /**
     * The type field uses 1 for key-attention patient, 2 for clinic visit, 3 for invitation and 4
     * for reservation.
     */
    private String fromUid;
    private String headUrl;
    private String realname;
    private String rid;
    private int type;
}
