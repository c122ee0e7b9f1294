package cn.britenor.weixue.library.entity;

import java.util.List;

public class OrderTime {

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
}
