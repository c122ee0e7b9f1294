/*
 * Chat screen for one conversation, single or group, keyed by uid. init sets the header and wires
 * the list, the hold-to-talk button and the emoji pager. While the screen is resumed, a receiver
 * for the chat SDK's new-message broadcast calls refresh. refresh rebuilds the shown rows from the
 * whole conversation and stores any row not yet in the local Commnication table. Text, images and
 * voice all leave through send, which refreshes afterwards; voice is first uploaded so its message
 * can carry the server's URL.
 */
package cn.britenor.weixue.teacher.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.Commnication;
import cn.britenor.weixue.library.entity.Contact;
import cn.britenor.weixue.library.http.HttpUtil;
import cn.britenor.weixue.library.result.UploadFileResult;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.adapter.CommnicationListViewAdapter;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;
import cn.britenor.weixue.teacher.utils.AudioRecorder2Mp3Util;
import cn.britenor.weixue.teacher.utils.Emo;
import cn.britenor.weixue.teacher.utils.Global;

import com.activeandroid.query.Select;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天（单聊或群聊），消息经com.easemob.chat收发（视图、点击与extra由CommnicationActivity_绑定）
 */
public class CommnicationActivity extends BaseActivity {

	RelativeLayout rl_emo, recordingContainer;
	ImageView iv_pic, mic_image, iv_takephoto, iv_voice, iv_menu, iv_quick_reply;
	LinearLayout ll_emo_point, btn_press_to_speak, ll_menu;
	Button btn_send;
	ViewPager vp_emo;
	EditText et_content;
	ListView lv_commnication;
	TextView tv_medical_records, tv_back, tv_patient_name;

	/**
	 * uid is the partner's id in a single chat and the group id in a group chat; init, refresh and
	 * send all read these.
	 */
	String groupName, uid;
	boolean isGroup;

	public static final int QUICK_REPLY = 1;
	public static final int ALBUM = 2;
	public static final int CAMERA = 3;
	/**
	 * Emoji per pager page, filling seven columns by two rows.
	 */
	private static final int EMO_PAGE_SIZE = 14;

	private List<Commnication> list = new ArrayList<Commnication>();
	private CommnicationListViewAdapter adapter = null;
	private AudioRecorder2Mp3Util recorder = null;
	/**
	 * Paths and start time of the recording in progress, kept from the touch-down to the touch-up
	 * that sends it; recorder is null when nothing is recording.
	 */
	private String voicePath = null;
	private long recordStart = 0;

	private final BroadcastReceiver newMessage = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	void init() {
		if (isGroup) {
			// With no name passed in, the name comes from the group manager's group whose id
			// equals uid; if none matches, the header is left empty.
			if (groupName == null) {
				for (EMGroup group : EMGroupManager.getInstance().getAllGroups()) {
					if (group.getGroupId().equals(uid)) {
						groupName = group.getGroupName();
					}
				}
			}
			tv_patient_name.setText(groupName);
			tv_medical_records.setVisibility(View.GONE);
		} else {
			Contact contact = getContact(uid);
			tv_patient_name.setText(contact == null ? uid : contact.realname);
			// The medical-records link is shown only for a known contact with userType 1; its
			// listener is set either way.
			if (contact == null || contact.userType != 1) {
				tv_medical_records.setVisibility(View.GONE);
			}
			tv_medical_records.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CaseHistoryActivity_.intent(CommnicationActivity.this).uid(uid).start();
				}
			});
		}
		adapter = new CommnicationListViewAdapter(this, R.layout.commnication_list_item, list);
		lv_commnication.setAdapter(adapter);
		btn_press_to_speak.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Both files share a timestamp name: the recorder is given a .raw path and
						// an .mp3 path, and the .mp3 one is what gets uploaded.
						String name = Global.audioPath + System.currentTimeMillis();
						voicePath = name + ".mp3";
						recorder = new AudioRecorder2Mp3Util(CommnicationActivity.this, name + ".raw", voicePath);
						recorder.startRecording();
						recordStart = System.currentTimeMillis();
						recordingContainer.setVisibility(View.VISIBLE);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						// The null check ignores an up or cancel that has no matching down. Length
						// is whole seconds by integer division, so a 2.9 s press is sent as 2.
						if (recorder != null) {
							recordingContainer.setVisibility(View.GONE);
							recorder.stopRecordingAndConvertFile();
							recorder.close();
							recorder = null;
							uploadVoice(voicePath, (int) ((System.currentTimeMillis() - recordStart) / 1000));
						}
						break;
				}
				// Consuming every event keeps the up event coming to this listener.
				return true;
			}
		});
		initEmo();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause so the pair stays balanced; refresh then
		// catches messages that arrived while paused.
		registerReceiver(newMessage, new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction()),
				Context.RECEIVER_NOT_EXPORTED);
		refresh();
	}

	@Override
	public void onPause() {
		unregisterReceiver(newMessage);
		super.onPause();
	}

	void click(View view) {
		switch (view.getId()) {
			case R.id.tv_back:
				finish();
				break;
			case R.id.iv_menu:
				toggle(ll_menu);
				break;
			case R.id.iv_quick_reply:
				QuickReplyActivity_.intent(this).startForResult(QUICK_REPLY);
				break;
			case R.id.iv_pic:
				startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), ALBUM);
				break;
			case R.id.iv_takephoto:
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA);
				break;
			case R.id.btn_send:
				String content = et_content.getText().toString().trim();
				if (!TextUtils.isEmpty(content)) {
					send(EMMessage.Type.TXT, new TextMessageBody(content));
					et_content.setText("");
				}
				break;
			case R.id.iv_emo:
				toggle(rl_emo);
				break;
			case R.id.iv_voice:
				boolean speak = btn_press_to_speak.getVisibility() != View.VISIBLE;
				btn_press_to_speak.setVisibility(speak ? View.VISIBLE : View.GONE);
				et_content.setVisibility(speak ? View.GONE : View.VISIBLE);
				break;
		}
	}

	private void toggle(View view) {
		view.setVisibility(view.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	/**
	 * Looks up a contact in the local ActiveAndroid table; returns null when none has that uid.
	 */
	private Contact getContact(String id) {
		return new Select().from(Contact.class).where("uid = ?", id).executeSingle();
	}

	private void refresh() {
		EMConversation conversation = EMChatManager.getInstance().getConversation(uid);
		// Opening the conversation marks all of it as read.
		conversation.resetUnreadMsgCount();
		String me = getUid() + "";
		// The list is rebuilt from scratch each time, so it mirrors the SDK's conversation rather
		// than growing.
		list.clear();
		for (EMMessage message : conversation.getAllMessages()) {
			Commnication row = new Commnication();
			row.isMine = me.equals(message.getFrom());
			if (row.isMine) {
				row.headUrl = getHeadUrl();
			} else {
				Contact contact = getContact(message.getFrom());
				row.headUrl = contact == null ? null : contact.headUrl;
			}
			if (message.getType() == EMMessage.Type.IMAGE) {
				row.type = 2;
				row.imageFlag = 1;
				row.bitmapLocal = ((ImageMessageBody) message.getBody()).getLocalUrl();
			} else if (message.getType() == EMMessage.Type.VOICE) {
				row.type = 3;
				row.voiceLocal = ((VoiceMessageBody) message.getBody()).getLocalUrl();
			} else {
				row.type = 1;
				row.messsage = ((TextMessageBody) message.getBody()).getMessage();
			}
			row.MsgId = message.getMsgId();
			row.uid = me;
			row.fromId = message.getFrom();
			// toId is the conversation id for own and group messages, and this user otherwise: an
			// incoming single-chat message from uid 42 gets the own uid as toId.
			row.toId = row.isMine || isGroup ? uid : me;
			row.isRead = true;
			// Saves only rows whose MsgId is not stored yet, so repeated refreshes never store a
			// message twice.
			if (new Select().from(Commnication.class).where("MsgId = ?", row.MsgId).executeSingle() == null) {
				row.save();
			}
			list.add(row);
		}
		adapter.notifyDataSetChanged();
		// Scrolls to the newest message.
		lv_commnication.setSelection(list.size() - 1);
	}

	private void send(EMMessage.Type type, MessageBody body) {
		EMMessage message = EMMessage.createSendMessage(type);
		message.addBody(body);
		// setReceipt sets the recipient, the partner or the group id. Group mode also switches the
		// chat type, and the refresh runs even after a failed send.
		message.setReceipt(uid);
		if (isGroup) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		try {
			EMChatManager.getInstance().sendMessage(message);
		} catch (Exception e) {
			showMessage("发送失败");
		}
		refresh();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results and results without data are dropped for all three requests.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		switch (requestCode) {
			case QUICK_REPLY:
				et_content.append(data.getStringExtra("content"));
				break;
			case CAMERA:
				// The camera returns a Bitmap in the data extra; the album returns a content URI
				// that is decoded below, where a decode failure only prints a stack trace.
				sendImage((Bitmap) data.getExtras().get("data"));
				break;
			case ALBUM:
				try {
					sendImage(BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData())));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}

	private void sendImage(Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		// Stored as a timestamp-named JPEG at quality 90, creating the folder if needed; if
		// writing fails, nothing is sent.
		File file = new File(Global.photoPath + System.currentTimeMillis() + ".jpg");
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			showMessage("图片保存失败");
			return;
		}
		send(EMMessage.Type.IMAGE, new ImageMessageBody(file));
	}

	private void uploadVoice(final String path, final int length) {
		final String url = "http://203.0.113.10:7959/api/image/uploadVoice";
		Tools.print(url);
		new AsyncTask<Void, Void, UploadFileResult>() {
			@Override
			protected void onPreExecute() {
				showProgress("正在发送语音");
			}

			@Override
			protected UploadFileResult doInBackground(Void... params) {
				try {
					// Runs off the UI thread; any failure becomes null, which onPostExecute
					// reports as a failed request.
					String json = new HttpUtil().uploadFiles(url, new File[]{new File(path)}, getToken());
					Tools.print(json);
					return Tools.getGson().fromJson(json, UploadFileResult.class);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(UploadFileResult result) {
				dismissProgress();
				if (result == null) {
					showMessage("请求失败，请重试");
				} else if (result.getCode() == 0) {
					// On code 0 the voice message keeps the local file and length and carries the
					// uploaded file's URL from the response.
					VoiceMessageBody body = new VoiceMessageBody(new File(path), length);
					body.setRemoteUrl(result.getData().getVoiceUrl());
					send(EMMessage.Type.VOICE, body);
				} else if (result.getCode() == 40001) {
					showExit();
				} else {
					showMessage(result.getMsg());
				}
			}
		}.execute();
	}

	private void initEmo() {
		final String[] images = Emo.getExpressionIMG();
		// Rounds up: with 100 emoji, (100 + 13) / 14 = 8 pages, the last holding 2.
		final int pages = (Emo.emoText.length + EMO_PAGE_SIZE - 1) / EMO_PAGE_SIZE;
		vp_emo.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page object is its own GridView, because instantiateItem returns the grid
				// itself.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int page) {
				// Page p covers indexes p*14 through the next 14, cut at the end of images. A tap
				// appends emoText at the same index, so the two arrays must line up.
				final int start = page * EMO_PAGE_SIZE;
				List<CharSequence> items = new ArrayList<CharSequence>();
				for (int i = start; i < Math.min(start + EMO_PAGE_SIZE, images.length); i++) {
					items.add(Html.fromHtml(images[i], Emo.getImagegetter(CommnicationActivity.this), null));
				}
				GridView grid = new GridView(CommnicationActivity.this);
				grid.setNumColumns(7);
				grid.setAdapter(new ArrayAdapter<CharSequence>(CommnicationActivity.this, android.R.layout.simple_list_item_1, items));
				grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						et_content.append(Emo.emoText[start + position]);
					}
				});
				container.addView(grid);
				return grid;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removes the page view that instantiateItem added.
				container.removeView((View) object);
			}
		});
		// One dot per page; showPoint colours the current one in the theme colour and the rest
		// light gray, starting with page 0.
		for (int i = 0; i < pages; i++) {
			TextView point = new TextView(this);
			point.setText("●");
			point.setPadding(4, 0, 4, 0);
			ll_emo_point.addView(point);
		}
		vp_emo.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPoint(position);
			}
		});
		showPoint(0);
	}

	private void showPoint(int page) {
		for (int i = 0; i < ll_emo_point.getChildCount(); i++) {
			((TextView) ll_emo_point.getChildAt(i)).setTextColor(i == page ? getResources().getColor(R.color.theme_title_bg) : Color.LTGRAY);
		}
	}
}
