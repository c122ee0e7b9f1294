/*
 * Stores one patient-message quick phrase in the DeclinedQuickReply table; the field messsage maps
 * to the column "message", and deleteFlag is stored too.
 */
package cn.britenor.weixue.library.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * 患者留言的常用语
 */
@Table(name = "DeclinedQuickReply")
public class DeclinedQuickReply extends Model {

    @Column(name = "message")
    public String messsage;

    @Column(name = "deleteFlag")
    public boolean deleteFlag;

}
