/*
 * Groups a video's id, title, size, duration and file path in public fields.
 */
package cn.britenor.weixue.library.entity;

public class VideoEntity {
    public int ID;
    public String title;
    public int size;
    public int duration;
    public String filePath;
}
