package cn.britenor.weixue.library.entity;

public class Office {

    private String name;

    public String getName() {
        return name;
    }
}
