/*
 * Persists one chat message row in the Commnication table through ActiveAndroid's Model. Besides
 * ids, text and read state, it keeps a remote URL and a local path for both an image and a voice
 * clip, so one row can point at an attachment in either place. The attachment kinds use int flags
 * rather than booleans.
 */
package cn.britenor.weixue.library.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * 聊天会话窗口
 */
@Table(name = "Commnication")
public class Commnication extends Model {

    @Column(name = "MsgId")
    public String MsgId;

    @Column(name = "uid")
    public String uid;

    @Column(name = "fromId")
    public String fromId;

    @Column(name = "headUrl")
    public String headUrl;

    @Column(name = "isRead")
    public boolean isRead;

    @Column(name = "toId")
    public String toId;

    /**
     * The column is spelled exactly like the field; renaming either one changes which stored
     * column ActiveAndroid reads and writes.
     */
    @Column(name = "messsage")
    public String messsage;

    @Column(name = "imageFlag")
    public int imageFlag;

    @Column(name = "voiceFlag")
    public int voiceFlag;

    /**
     * 图片url
     */
    @Column(name = "bitmapUrl")
    public String bitmapUrl;


    /**
     * 本地图片路径
     */
    @Column(name = "bitmapLocal")
    public String bitmapLocal;


    /**
     * 语音url
     */
    @Column(name = "voiceRemoteUrl")
    public String voiceRemoteUrl;


    /**
     * 本地语音
     */
    @Column(name = "voiceLocal")
    public String voiceLocal;


    /**
     * 是自己发送的信息还是接收的信息
     * true->是我自己发的
     * false->别人发给我的
     */
    @Column(name = "isMine")
    public boolean isMine;
    /**
     * 消息类型
     */
    @Column(name = "type")
    public int type;

    @Column(name = "isSend")
    public boolean isSend;


}
