package cn.britenor.weixue.teacher.ui;

/**
 * The type Global keeps under get/setOption; nothing calls a member of it.
 */
public interface Option {
}
