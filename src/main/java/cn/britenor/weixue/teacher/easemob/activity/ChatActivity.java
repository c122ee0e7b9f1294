/*
 * Forwards the launching intent to CommnicationActivity_ and then closes itself. chatType 2 opens
 * groupId as a group chat; any other value, including a missing one that defaults to 1, opens
 * userId as a single chat.
 */
package cn.britenor.weixue.teacher.easemob.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.britenor.weixue.teacher.ui.CommnicationActivity_;

/**
 * 聊天入口：单聊(userId, userType)或群聊(groupId, chatType=2)都交给CommnicationActivity_
 */
public class ChatActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent.getIntExtra("chatType", 1) == 2) {
			CommnicationActivity_.intent(this).uid(intent.getStringExtra("groupId")).isGroup(true).start();
		} else {
			CommnicationActivity_.intent(this).uid(intent.getStringExtra("userId")).isGroup(false).start();
		}
		finish();
	}
}
