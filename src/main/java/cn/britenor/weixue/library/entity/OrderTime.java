/*
 * Describes one reservation: its id, a uid, avatar URL, real name, description, a list of WhatTime
 * slots and a vip flag. Only chooseDate and selectTime have setters, so they are the fields a
 * caller can change on an existing object.
 */
package cn.britenor.weixue.library.entity;

import java.util.List;

public class OrderTime {

    private int reservationId;
    private int uid;
    private String headUrl;
    private String realname;
    private String description;
    private List<WhatTime> dates;
    private int chooseDate;
    private String selectTime;
    private boolean vip;

    public String getHeadUrl() {
        return headUrl;
    }

    public String getRealname() {
        return realname;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the stored list itself rather than a copy, so changes made through it reach this
     * object and anyone else holding it.
     */
    public List<WhatTime> getDates() {
        return dates;
    }

    public int getChooseDate() {
        return chooseDate;
    }

    public String getSelectTime() {
        return selectTime;
    }

    public boolean isVip() {
        return vip;
    }

    public int getReservationId() {
        return reservationId;
    }

    public int getUid() {
        return uid;
    }

    public void setChooseDate(int chooseDate) {
        this.chooseDate = chooseDate;
    }

    public void setSelectTime(String selectTime) {
        this.selectTime = selectTime;
    }
}
