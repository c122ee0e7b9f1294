/*
 * Read-only entry holding a uid, a vipApplyId, a real name and an avatar URL, with no setters.
 */
package cn.britenor.weixue.library.entity;

public class VIPService {

    private int uid;
    private int vipApplyId;
    private String realname;
    private String headUrl;

    public int getUid() {
        return uid;
    }

    public int getVipApplyId() {
        return vipApplyId;
    }

    public String getRealname() {
        return realname;
    }

    public String getHeadUrl() {
        return headUrl;
    }
}
