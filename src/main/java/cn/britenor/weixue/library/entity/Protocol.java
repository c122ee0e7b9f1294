/*
 * Holds a single contents string exposed through one read-only getter.
 */
package cn.britenor.weixue.library.entity;

public class Protocol {

    private String contents;

    public String getContents() {
        return contents;
    }
}
