/*
 * Holds three pending counts that start at 0. getCount adds them, so doctorCount 2, selfCount 1
 * and recommendCount 3 give 6.
 */
package cn.britenor.weixue.library.entity;

/**
 * 待处理数量
 */
public class WaitCount {
    public int doctorCount = 0;//自动推荐的
    public int selfCount = 0;
    public int recommendCount = 0;//主动推荐的

    public int getCount() {
        return doctorCount + selfCount + recommendCount;
    }
}
