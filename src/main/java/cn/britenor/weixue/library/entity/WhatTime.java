/*
 * One time slot: dateTime and week strings with setters, and a sectionTime that is read-only here.
 * week is stored on its own, so nothing keeps it in step with dateTime.
 */
package cn.britenor.weixue.library.entity;

public class WhatTime {

    private String dateTime;
    private String week;
    private String sectionTime;

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getSectionTime() {
        return sectionTime;
    }
}
