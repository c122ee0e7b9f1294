/*
 * Fills each conversation row. The title comes from a local Contact whose uid is the
 * conversation's user name, else from a chat group with that id, else from the id itself. The last
 * message gives the preview text and time, and the unread count is shown only when above zero. Row
 * views are cached in an itemView tag so recycled rows are reused.
 */
package cn.britenor.weixue.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.Contact;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.teacher.R;

import com.activeandroid.query.Select;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 会话列表：对方（或群）名称、最后一条消息与时间、未读数
 */
public class ChatHistoryAdapter extends ArrayAdapter<EMConversation> {
	private int itemLayout;
	private LayoutInflater inflater;
	private SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");

	public ChatHistoryAdapter(Context context, int itemLayout, List<EMConversation> objects) {
		super(context, itemLayout, objects);
		this.itemLayout = itemLayout;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EMConversation conversation = getItem(position);
		itemView view;
		if (convertView == null) {
			convertView = inflater.inflate(itemLayout, null);
			view = new itemView();
			view.iv_headurl = (ImageView) convertView.findViewById(R.id.iv_headurl);
			view.tv_realname = (TextView) convertView.findViewById(R.id.tv_realname);
			view.tv_message = (TextView) convertView.findViewById(R.id.tv_message);
			view.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			view.tv_unread = (TextView) convertView.findViewById(R.id.tv_unread);
			convertView.setTag(view);
		} else {
			view = (itemView) convertView.getTag();
		}

		String id = conversation.getUserName();
		String name = id;
		String headUrl = null;
		// A contact gives both name and avatar; a group gives only a name, so headUrl stays null
		// for it.
		Contact contact = new Select().from(Contact.class).where("uid = ?", id).executeSingle();
		if (contact != null) {
			name = contact.realname;
			headUrl = contact.headUrl;
		} else {
			for (EMGroup group : EMGroupManager.getInstance().getAllGroups()) {
				if (id.equals(group.getGroupId())) {
					name = group.getGroupName();
				}
			}
		}
		Tools.setImageRound(headUrl, view.iv_headurl);
		view.tv_realname.setText(name);

		EMMessage message = conversation.getLastMessage();
		// Image and voice messages show a tag; every other type is read as a text body.
		if (message.getType() == EMMessage.Type.IMAGE) {
			view.tv_message.setText("[图片]");
		} else if (message.getType() == EMMessage.Type.VOICE) {
			view.tv_message.setText("[语音]");
		} else {
			view.tv_message.setText(((TextMessageBody) message.getBody()).getMessage());
		}
		// getMsgTime is in milliseconds and is shown as month-day hour:minute.
		view.tv_time.setText(format.format(new Date(message.getMsgTime())));

		int unread = conversation.getUnreadMsgCount();
		view.tv_unread.setText(unread + "");
		// Visibility is set on every call because a recycled row keeps its last state; GONE also
		// frees the badge's space.
		view.tv_unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
		return convertView;
	}

	/**
	 * Holds the row's child views so recycled rows skip findViewById.
	 */
	static class itemView {
		ImageView iv_headurl;
		TextView tv_realname;
		TextView tv_message;
		TextView tv_time;
		TextView tv_unread;
	}
}
