/*
 * Read-only card data: avatar URL, real name, office and ability strings. It has no id field that
 * could tell two entries apart.
 */
package cn.britenor.weixue.library.entity;

public class RecommendDoctor {

    private String headUrl;
    private String realname;
    private String office;
    private String ability;

    public String getHeadUrl() {
        return headUrl;
    }

    public String getRealname() {
        return realname;
    }

    public String getOffice() {
        return office;
    }

    public String getAbility() {
        return ability;
    }
}
