/*
 * Read-only pair of a picture URL string and a voice URL string.
 */
package cn.britenor.weixue.library.entity;

public class UploadFile {

    private String picUrl;
    private String voiceUrl;

    public String getPicUrl() {
        return picUrl;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }
}
