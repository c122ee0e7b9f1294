/*
 * Holds the workbench summary for the current user: membership, reservation, follow, reminder and
 * application counts, unread notices, points, banner state, and a list of WorkDetail entries. Most
 * fields are set wholesale through setters. The paired Add and Minus methods change one counter by
 * one and then reset any negative result to 0, so each counter is at least zero after any of those
 * calls. vipCount, integral, banner, integralAdd, bannerAdd and workList have no such helpers and
 * change only through their setters.
 */
package cn.britenor.weixue.library.entity;

import java.util.List;

/**
 * vipCount int	开通会员数目
 * reservationCount int 预约数量
 * inviteCount int 关注数量
 * tipsPatientCount 提醒患者数量
 * integral int	个人积分
 * notice 未读通知数目
 */
public class GetWorkBenchData {


    //vipCount	int	开通会员(服务)数目
    private int vipCount;

    //int	预约数量
    private int reservationCount;

    //int	关注数量
    private int inviteCount;

    //int	提醒患者数量
    private int tipsPatientCount;


    /**
     * vipCount has no add or minus helper; vipServiceAdd and vipServiceMinus change vipApplyCount
     * instead.
     */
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

    /**
     * workList is whatever list was set, or null until setWorkList is called; nothing here copies
     * it.
     */
    private List<WorkDetail> workList;




    public List<WorkDetail> getWorkList() {
        return workList;
    }

    public void setWorkList(List<WorkDetail> workList) {
        this.workList = workList;
    }


    private int integral;

    public int getIntegral() {
        return integral;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    /**
     * 轮播图是否有新图
     */
    private int banner;


    /**
     * 通知条数
     */
    private int notice;


    /**
     * 会员申请数量
     */
    private int vipApplyCount;

    public int getBanner() {
        return banner;
    }

    public void setBanner(int banner) {
        this.banner = banner;
    }

    public int getNotice() {
        return notice;
    }

    public void setNotice(int notice) {
        this.notice = notice;
    }

    public int getVipApplyCount() {
        return vipApplyCount;
    }

    public void setVipApplyCount(int vipApplyCount) {
        this.vipApplyCount = vipApplyCount;
    }

    /**
     * Adds one, then resets a negative result to 0. For example, -5 becomes -4 and then 0, and
     * Integer.MAX_VALUE wraps to Integer.MIN_VALUE and is then reset to 0.
     */
    public void reservationAdd() {
        this.reservationCount++;
        if (reservationCount < 0) reservationCount = 0;
    }

    /**
     * Subtracts one and resets negatives: from 0 the count goes to -1 and back to 0, so extra
     * decrements leave it at zero.
     */
    public void reservationMinus() {
        this.reservationCount--;
        if (reservationCount < 0) reservationCount = 0;
    }

    /**
     * Uses the same add-then-reset rule as reservationAdd, applied to inviteCount.
     */
    public void inviteCountAdd() {
        this.inviteCount++;
        if (inviteCount < 0) inviteCount = 0;
    }

    public void inviteCountMinus() {
        this.inviteCount--;
        if (inviteCount < 0) inviteCount = 0;
    }

    public void tipsPatientCountAdd() {
        this.tipsPatientCount++;
        if (tipsPatientCount < 0) tipsPatientCount = 0;
    }

    public void tipsPatientCountMinus() {
        this.tipsPatientCount--;
        if (tipsPatientCount < 0) tipsPatientCount = 0;
    }

    public void vipServiceAdd() {
        this.vipApplyCount++;
        if (vipApplyCount < 0) vipApplyCount = 0;
    }

    public void vipServiceMinus() {
        this.vipApplyCount--;
        if (vipApplyCount < 0) vipApplyCount = 0;
    }

    public void noticeMinus() {
        this.notice--;
        if (notice < 0) notice = 0;
    }

    public void noticeAdd() {
        this.notice++;
        if (notice < 0) notice = 0;
    }

    /**
     * integralAdd and bannerAdd are only stored and returned; no method here combines them with
     * integral or banner.
     */
    private int integralAdd;
    private int bannerAdd;

    public int getIntegralAdd() {
        return integralAdd;
    }

    public void setIntegralAdd(int integralAdd) {
        this.integralAdd = integralAdd;
    }

    public int getBannerAdd() {
        return bannerAdd;
    }

    public void setBannerAdd(int bannerAdd) {
        this.bannerAdd = bannerAdd;
    }
}
