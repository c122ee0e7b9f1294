/*
 * Holds one entry with a jiuzhenTime string, text contents, a picture URL and a voice URL, all
 * read-only. The playing flag is the only settable field; it starts false and the class never
 * changes it on its own.
 */
package cn.britenor.weixue.library.entity;

public class PatientBookDetail {

    private String jiuzhenTime;
    private String contents;
    private String picUrl;
    private String voiceUrl;
    private boolean playing;

    public String getJiuzhenTime() {
        return jiuzhenTime;
    }

    public String getContents() {
        return contents;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
