/*
 * Read-only pair of a numeric id and an office name.
 */
package cn.britenor.weixue.library.entity;

public class Office {

    private int id;
    private String name;

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }
}
