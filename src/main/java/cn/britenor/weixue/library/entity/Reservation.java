/*
 * Describes one reservation: the date, time slot, weekday and section text for display, the status
 * code and note, the inviter's uid, an avatar URL, a token and the reservationId. All members are
 * private fields with plain accessors. None of the strings are parsed or validated, and no value
 * is derived from another.
 */
package cn.britenor.weixue.library.entity;

public class Reservation {

    //String	"dateTime": "2015-10-12",	String	预约日期
    private String dateTime;

    //String	"partTime": "14:00-15:00",	String	预约时段
    private String partTime;


    //String	"rejectNote": "预约失效",	String	预约失效说明，如果预约是被拒绝则为拒绝理由
    private String rejectNote;

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getPartTime() {
        return partTime;
    }

    public void setPartTime(String partTime) {
        this.partTime = partTime;
    }

    /**
     * A single text field serves both the expiry explanation and the refusal reason.
     */
    public String getRejectNote() {
        return rejectNote;
    }

    public void setRejectNote(String rejectNote) {
        this.rejectNote = rejectNote;
    }


    /**
     * inviteUid and reservationId are separate ints, one for the person and one for this
     * reservation.
     */
    private int inviteUid;

    public int getInviteUid() {
        return inviteUid;
    }

    public void setInviteUid(int inviteUid) {
        this.inviteUid = inviteUid;
    }


    /**
     * status is a raw int; this class defines no constants for its values.
     */
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }


    private String headUrl;

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }


    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    private int reservationId;

    public int getReservationId() {
        return reservationId;
    }

    public void setReservationId(int reservationId) {
        this.reservationId = reservationId;
    }

    /**
     * week and sectionTime are stored as text next to dateTime and are not computed from it here.
     */
    private String week;

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    private String sectionTime;

    public String getSectionTime() {
        return sectionTime;
    }

    public void setSectionTime(String sectionTime) {
        this.sectionTime = sectionTime;
    }
}
