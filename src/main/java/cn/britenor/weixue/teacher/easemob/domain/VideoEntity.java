/*
 * Plain mutable holder for one video's ID, title, duration, size and file path.
 */
package cn.britenor.weixue.teacher.easemob.domain;

public class VideoEntity {
	public int ID;
	public String title;
	public int duration;
	public int size;
	public String filePath;
}
