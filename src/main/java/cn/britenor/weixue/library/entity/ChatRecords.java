/*
 * Carries one message's uid, sender, receiver and text in public fields, each tagged with an
 * ActiveAndroid column name.
 */
package cn.britenor.weixue.library.entity;

import com.activeandroid.annotation.Column;

/**
 * 服务器存储的消息
 */
public class ChatRecords {

    @Column(name = "uid")
    public int uid;


    @Column(name = "from")
    public int from;
    @Column(name = "to")
    public int to;
    @Column(name = "txt")
    public String txt;
}
