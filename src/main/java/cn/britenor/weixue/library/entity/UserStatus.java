/*
 * Wraps one boolean, checkStatus, read through isCheckStatus and set through setCheckStatus.
 */
package cn.britenor.weixue.library.entity;

public class UserStatus {

    private boolean checkStatus;

    public boolean isCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(boolean checkStatus) {
        this.checkStatus = checkStatus;
    }
}
