/*
 * Describes one patient in a reminder plan: uid, avatar, name, a validity flag, the plan's
 * scheduleId, linkmanUid, the push success count tipCount and a totalCount. isChoose is local
 * selection state that defaults to false and changes through setChoose. Every member is a private
 * field with a plain getter and setter, and no value is derived or checked.
 */
package cn.britenor.weixue.library.entity;

/**
 * 提醒建档 RemindPatient
 * uid			用户id
 * headUrl		用户头像url
 * realname		用户真实姓名
 * sureorno	    是否有效
 * scheduleId 提醒计划Id
 * isChoose 是否选中
 * tipCount 推送成功次数
 * linkmanUid 建档人id
 * totalCount 总数
 */
public class RemindPatient {


    // uid	用户自身的id
    private int uid;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }


    /**
     * String 用户头像
     */
    private String headUrl;

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }


    /**
     * String 用户名
     */
    private String realname;

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    /**
     * 是否有效
     */
    private boolean sureorno;

    /**
     * The getter for the boolean sureorno follows the is-prefix convention, so bean tools see the
     * property as sureorno.
     */
    public boolean isSureorno() {
        return sureorno;
    }

    public void setSureorno(boolean sureorno) {
        this.sureorno = sureorno;
    }

    //--本地选中状态
    private boolean isChoose = false;

    /**
     * Selection is held per object, so selecting several patients means setting each object's
     * flag.
     */
    public boolean isChoose() {
        return isChoose;
    }

    public void setChoose(boolean isChoose) {
        this.isChoose = isChoose;
    }

    //--推送成功次数
    private int tipCount;

    /**
     * tipCount is only stored; nothing here increments it after a push.
     */
    public int getTipCount() {
        return tipCount;
    }

    public void setTipCount(int tipCount) {
        this.tipCount = tipCount;
    }

    //-- int scheduleId 当前计划的id
    private int scheduleId;

    public int getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(int scheduleId) {
        this.scheduleId = scheduleId;
    }

    // linkmanUid	提醒人id
    private int linkmanUid;


    public int getLinkmanUid() {
        return linkmanUid;
    }

    public void setLinkmanUid(int linkmanUid) {
        this.linkmanUid = linkmanUid;
    }

    //总数
    private int totalCount;

    /**
     * totalCount is stored on each patient object rather than computed from a list here.
     */
    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
