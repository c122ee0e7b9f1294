package cn.britenor.weixue.teacher.adapter;

/**
 * 最近会话列表（CommnicationFragment只声明了字段，未使用）
 */
public class RecetlyListViewAdapter {
}
