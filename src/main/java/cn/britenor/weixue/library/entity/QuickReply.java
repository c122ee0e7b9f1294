/*
 * Stores one home-chat quick phrase in the QuickReply table; messsage maps to the column
 * "message", and deleteFlag is stored too.
 */
package cn.britenor.weixue.library.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * 首页聊天页面常用语
 */
@Table(name = "QuickReply")
public class QuickReply extends Model {

    @Column(name = "message")
    public String messsage;

    @Column(name = "deleteFlag")
    public boolean deleteFlag;

}
