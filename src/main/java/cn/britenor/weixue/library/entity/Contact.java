/*
 * Persists one contact in the Contact table via ActiveAndroid: ids, real name, mobile, nickname,
 * avatar, sex, token, login count, user type and a pinyin string.
 */
package cn.britenor.weixue.library.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * 联系人
 */
@Table(name = "Contact")
public class Contact extends Model {


    @Column(name = "uid")
    public String uid;


    //userid	字符串类型，用户唯一标识
    @Column(name = "userid")
    public String userid;

    //realname	真实姓名
    @Column(name = "realname")
    public String realname;

    //mobile	手机号
    @Column(name = "mobile")
    public String mobile;

    //nickname	用户昵称
    @Column(name = "nickname")
    public String nickname;

    //headUrl	用户头像
    @Column(name = "headUrl")
    public String headUrl;

    //sex	用户性别
    @Column(name = "sex")
    public int sex;

    //token	用户唯一标识
    @Column(name = "token")
    public String token;

    //loginTimes	登陆次数
    @Column(name = "loginTimes")
    public long loginTimes;

    /**
     * 用户类型
     */
    @Column(name = "userType")
    public int userType;

    /**
     * 汉语拼音
     */
    @Column(name = "pinyi")
    public String pinyi;

    public int count = -1;
    public boolean isChoose = false;
    public int picResId = -1;


}
