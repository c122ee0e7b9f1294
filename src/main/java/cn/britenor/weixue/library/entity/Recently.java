/*
 * Persists one recent-chat row in the Recently table: user id and type, name, avatar, the groupId
 * and friendId that identify the chat, and a date string.
 */
package cn.britenor.weixue.library.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * 最近聊天列表
 */
@Table(name = "Recently")
public class Recently extends Model {

    @Column(name = "uid")
    public int uid;

    //userType	int	用户类型
    @Column(name = "userType")
    public int userType;


    @Column(name = "realname")
    public String realname;

    @Column(name = "headUrl")
    public String headUrl;

    //groupId	String，用于给服务器识别聊天对象
    //friendId	String，用于给服务器识别聊天对象
    @Column(name = "groupId")
    public String groupId;

    @Column(name = "friendId")
    public String friendId;

    @Column(name = "date")
    public String date;

    public long time;

    public int unRead;

    public String msg;

    public String nickname;

    public boolean hasChat =false;

}
