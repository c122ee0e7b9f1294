/*
 * Carries one patient record entry: its id, title and posted text, a list of PatientBookDetail
 * items, and the doctor's reply as text, a voice URL and a time. Two booleans sit beside these:
 * hasCheck, whether a reply exists, and isPlaying, whether the reply audio is currently playing.
 * Each field is declared next to its getter and setter, and none holds logic.
 */
package cn.britenor.weixue.library.entity;

import java.util.List;

public class PatientBook {

    /**
     * patientBookId	int	患者建档Id
     * title	String	患者标题
     * contents	String	患者发布的信息
     * <p/>
     * itemList	Json String
     * <p/>
     * checkContents	String	医生回复内容
     * checkVoiceUrl	String	语音
     * checkTime	2015-07-21 14:59	String	回复时间
     */


    private int patientBookId;//int患者建档Id

    public int getPatientBookId() {
        return patientBookId;
    }

    public void setPatientBookId(int patientBookId) {
        this.patientBookId = patientBookId;
    }

    private String title;//String患者标题

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private String contents;//String患者发布的信息

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    /**
     * itemList is null until set, and getItemList returns the same list instance, so changes made
     * through it affect this entry.
     */
    private List<PatientBookDetail> itemList;

    public List<PatientBookDetail> getItemList() {
        return itemList;
    }

    public void setItemList(List<PatientBookDetail> itemList) {
        this.itemList = itemList;
    }

    private String checkContents;//String医生回复内容

    public String getCheckContents() {
        return checkContents;
    }

    public void setCheckContents(String checkContents) {
        this.checkContents = checkContents;
    }

    private String checkVoiceUrl;//String语音

    public String getCheckVoiceUrl() {
        return checkVoiceUrl;
    }

    public void setCheckVoiceUrl(String checkVoiceUrl) {
        this.checkVoiceUrl = checkVoiceUrl;
    }

    //    checkTime	2015-07-21 14:59	String	回复时间
    private String checkTime;

    /**
     * Returns the reply time as stored text; it is not parsed or validated here.
     */
    public String getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(String checkTime) {
        this.checkTime = checkTime;
    }

    //判断是否已回复
    private boolean hasCheck;

    /**
     * hasCheck is stored separately rather than derived from checkContents or checkVoiceUrl, so it
     * must be set explicitly to match them.
     */
    public boolean isHasCheck() {
        return hasCheck;
    }

    public void setHasCheck(boolean hasCheck) {
        this.hasCheck = hasCheck;
    }

    //判断当前音频是否在播放
    private boolean isPlaying;

    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * Only in-object state; nothing here starts or stops playback when this flag changes.
     */
    public void setPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }
}
