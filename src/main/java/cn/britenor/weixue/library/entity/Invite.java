/*
 * Carries one invitation record: the inviting doctor's name and uid, the invited person's name and
 * avatar, the date, time slot and formatted section text, and the status, rejection reason and
 * read state. All fields are private with plain accessors and no logic. Fields from headUrl onward
 * are declared after some accessors, which does not change how they are accessed.
 */
package cn.britenor.weixue.library.entity;

public class Invite {

    //String 邀请医生姓名
    private String doctor;

    //int 邀请医生uid
    private int doctorUid;

    //String 被邀请人姓名
    private String patient;

    //int 扩展字段
    private int doctorInviteId;

    public int getDoctorInviteId() {
        return doctorInviteId;
    }

    public void setDoctorInviteId(int doctorInviteId) {
        this.doctorInviteId = doctorInviteId;
    }

    public String getDoctor() {
        return doctor;
    }

    public void setDoctor(String doctor) {
        this.doctor = doctor;
    }

    public int getDoctorUid() {
        return doctorUid;
    }

    public void setDoctorUid(int doctorUid) {
        this.doctorUid = doctorUid;
    }

    public String getPatient() {
        return patient;
    }

    public void setPatient(String patient) {
        this.patient = patient;
    }

    /**
     * Returns headUrl, which is declared below this accessor.
     */
    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    //String 被邀请人头像url
    private String headUrl;

    //String 日期
    private String dateTime;

    //String 时段
    private String partTime;

    //String 格式为：MM月dd日 周X 早晨 下午 晚上
    private String sectionTime;


    /**
     * int 状态
     */
    private int status;

    //String 拒绝理由
    private String rejectNote;

    //int 读取状态
    private int readStatus;

    /**
     * readStatus is kept as a raw int; this class defines no mapping of its values.
     */
    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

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
     * Returns the preformatted text exactly as it was set; no date formatting happens in this
     * class.
     */
    public String getSectionTime() {
        return sectionTime;
    }

    public void setSectionTime(String sectionTime) {
        this.sectionTime = sectionTime;
    }

    /**
     * Returns the status code as stored, and interpretation is left to callers.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRejectNote() {
        return rejectNote;
    }

    public void setRejectNote(String rejectNote) {
        this.rejectNote = rejectNote;
    }

}
