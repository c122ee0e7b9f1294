/*
 * Holds one selectable visiting-time slot: a time-range string such as "09:00-10:00" and a
 * selection flag that starts false and changes only through setChoose.
 */
package cn.britenor.weixue.library.entity;

/**
 * 添加出诊
 */
public class AddSchedule {

    /**
     * 时间
     * "09:00-10:00"
     */
    private String partTime;

    /**
     * 是否选中
     */
    private boolean isChoose = false;

    public String getPartTime() {
        return partTime;
    }

    public void setPartTime(String partTime) {
        this.partTime = partTime;
    }

    public boolean isChoose() {
        return isChoose;
    }

    public void setChoose(boolean isChoose) {
        this.isChoose = isChoose;
    }
}
