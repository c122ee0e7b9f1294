/*
 * Holds a work summary: reservation, follow, membership and patient-reminder counts, a list of
 * Schedule entries for arriving patients, and a time, title and contact name. Unlike
 * GetWorkBenchData it has no increment or decrement helpers, so every value changes only through
 * its setter. tipsPatientCount is declared after its accessors but otherwise behaves like the
 * other fields.
 */
package cn.britenor.weixue.library.entity;

import java.util.List;

public class WorkInfo {


    // int	预约数量
    private int reservationCount;

    // int	关注数量
    private int inviteCount;

    //vipCount	int	开通会员(服务)数目
    private int vipCount;

    public int getVipCount() {
        return vipCount;
    }

    public void setVipCount(int vipCount) {
        this.vipCount = vipCount;
    }

    public int getReservationCount() {
        return reservationCount;
    }

    public void setReservationCount(int reservationCount) {
        this.reservationCount = reservationCount;
    }

    public int getInviteCount() {
        return inviteCount;
    }

    public void setInviteCount(int inviteCount) {
        this.inviteCount = inviteCount;
    }

    public int getTipsPatientCount() {
        return tipsPatientCount;
    }

    public void setTipsPatientCount(int tipsPatientCount) {
        this.tipsPatientCount = tipsPatientCount;
    }

    //int	提醒患者数量
    private int tipsPatientCount;


    /**
     * 到诊病人对象数组
     */
    private List<Schedule> workList;

    /**
     * Returns the stored list itself, or null if setWorkList was never called.
     */
    public List<Schedule> getWorkList() {
        return workList;
    }

    public void setWorkList(List<Schedule> workList) {
        this.workList = workList;
    }

    /**
     * 时间
     */
    private String partTime;

    /**
     * partTime, title and linkman are single values for the whole object, not per Schedule entry.
     */
    public String getPartTime() {
        return partTime;
    }

    public void setPartTime(String partTime) {
        this.partTime = partTime;
    }

    /**
     * 主题
     */
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    /**
     * 联系人
     */
    private String linkman;

    public String getLinkman() {
        return linkman;
    }

    public void setLinkman(String linkman) {
        this.linkman = linkman;
    }
}
