/*
 * Adds nothing to ChatHistoryAdapter: it passes the layout and conversation list straight to the
 * parent, so rows look the same.
 */
package cn.britenor.weixue.teacher.adapter;

import android.content.Context;

import com.easemob.chat.EMConversation;

import java.util.List;

/**
 * 老师会话列表
 */
public class ChatHistoryPeerAdapter extends ChatHistoryAdapter {

	public ChatHistoryPeerAdapter(Context context, int itemLayout, List<EMConversation> objects) {
		super(context, itemLayout, objects);
	}
}
