/*
 * Holds only a hospital name string behind a single getter.
 */
package cn.britenor.weixue.library.entity;

public class Hospital {

    private String name;

    public String getName() {
        return name;
    }
}
