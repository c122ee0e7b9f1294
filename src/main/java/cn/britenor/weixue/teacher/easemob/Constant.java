package cn.britenor.weixue.teacher.easemob;

/**
 * 常量类
 *
 */
public class Constant {
   
    //好友username
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    //群聊username
    public static final String GROUP_USERNAME = "item_groups";
    
    //扩展属性，暂定义voice类型的消息
    public final static String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
}
