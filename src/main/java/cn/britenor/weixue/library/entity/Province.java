package cn.britenor.weixue.library.entity;

public class Province {

    private String proName;

    public String getProName() {
        return proName;
    }
}
