/*
 * Read-only pair of a numeric id and a name string.
 */
package cn.britenor.weixue.library.entity;

public class Job {

    private int id;
    private String name;

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }
}
