package cn.britenor.weixue.library.entity;

public class Job {

    private String name;

    public String getName() {
        return name;
    }
}
