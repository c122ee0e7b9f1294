/*
 * onCreate registers this instance in Global and listens for the chat library's new-message
 * broadcast, and onDestroy undoes both in reverse order. Each broadcast's msgid extra is looked up
 * and turned into a notification through notifyMessage. notifyMessage reads the ring and shake
 * preferences on each call, so a change takes effect with the next message.
 */
package cn.britenor.weixue.teacher.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.Vibrator;

import cn.britenor.weixue.teacher.utils.Global;
import cn.britenor.weixue.teacher.utils.Settings;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

/**
 * The app's background service, started by the main screen: registers itself with Global while it runs and
 * shows a notification for each chat message that arrives, with sound and vibration as the tip_ring and
 * tip_shake settings say.
 */
public class MyService extends Service {

	private final BroadcastReceiver newMessage = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			EMMessage message = EMChatManager.getInstance().getMessage(intent.getStringExtra("msgid"));
			if (message != null) {
				// A message that is not text is labelled as an image when its type is IMAGE and as
				// voice for any other type.
				notifyMessage("新消息", message.getBody() instanceof TextMessageBody
						? ((TextMessageBody) message.getBody()).getMessage()
						: message.getType() == EMMessage.Type.IMAGE ? "[图片]" : "[语音]");
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		Global.setMyService(this);
		// RECEIVER_NOT_EXPORTED keeps other apps from delivering this broadcast to the receiver.
		registerReceiver(newMessage, new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction()),
				Context.RECEIVER_NOT_EXPORTED);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(newMessage);
		Global.setMyService(null);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void notifyMessage(String title, String text) {
		SharedPreferences preferences = getSharedPreferences(Settings.preferencesName, Context.MODE_PRIVATE);
		boolean ring = preferences.getBoolean(Global.RING, true);
		// Two channel ids are used because a channel's sound can't be changed once it has been
		// created; the silent one has its sound cleared before it is created.
		NotificationChannel channel = new NotificationChannel(ring ? "message" : "message_silent", "消息",
				NotificationManager.IMPORTANCE_DEFAULT);
		if (!ring) {
			channel.setSound(null, null);
		}
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.createNotificationChannel(channel);
		// The fixed id 1 makes each new message replace the previous notification.
		manager.notify(1, new Notification.Builder(this, channel.getId()).setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(title).setContentText(text).setAutoCancel(true).build());
		// Both settings default to true when they have never been saved.
		if (preferences.getBoolean(Global.SHAKE, true)) {
			((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);
		}
	}
}
