/*
 * Robolectric tests for the teacher app's messaging: the conversation lists in the main screen's
 * messages tab, one-to-one and group chats, voice clips, quick replies and the pickers that start
 * chats. Messages are put in place through EMChatManager, either sent or imported as received,
 * with a short real-time pause after each so that every message has a later timestamp than the one
 * before it. A chat is reached by following the intent a screen started into the easemob
 * ChatActivity entry, which finishes at once and forwards to CommnicationActivity_, or by building
 * that entry straight from a user id. Server-side effects are read from StubServer's store, and
 * voice tests install an AudioRecord source that the @After hook removes again.
 */
package cn.britenor.weixue.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.Contact;
import cn.britenor.weixue.library.entity.QuickReply;
import cn.britenor.weixue.stubserver.StubServer;
import cn.britenor.weixue.teacher.easemob.activity.ChatActivity;
import cn.britenor.weixue.teacher.ui.AddChatActivity;
import cn.britenor.weixue.teacher.ui.AddGroupActivity;
import cn.britenor.weixue.teacher.ui.AddIllnessActivity_;
import cn.britenor.weixue.teacher.ui.ChatActivity_;
import cn.britenor.weixue.teacher.ui.CommnicationActivity_;
import cn.britenor.weixue.teacher.ui.DeclinedQuickReplyActivity_;
import cn.britenor.weixue.teacher.ui.MainActivity_;
import cn.britenor.weixue.teacher.ui.QuickReplyActivity_;
import cn.britenor.weixue.teacher.ui.QunChatActivity_;
import cn.britenor.weixue.teacher.utils.Emo;

import com.activeandroid.query.Select;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Area 6: messages and chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends ScreenTestBase {

	@Before
	public void freshChat() {
		// the chat stand-in lives as long as the test JVM: logging out makes the next log-in start empty
		EMChatManager.getInstance().logout();
	}

	@After
	public void noMicrophone() {
		// Voice tests install a source through microphone(); clearing it after every test keeps
		// the next test's recorder from reading the previous tone.
		ShadowAudioRecord.clearSource();
	}

	/**
	 * Logs in, then returns only once the Contact table holds 9 rows for user 10001, so the
	 * conversation lists can resolve senders to names.
	 */
	private static MainActivity_ synced() {
		MainActivity_ main = login();
		waitFor(() -> new Select().from(Contact.class).where("userid = ?", "10001").execute().size() == 9);
		return main;
	}

	/**
	 * The view of whichever fragment the main screen currently shows in fl_content; it changes
	 * with each tab click, so callers fetch it again after switching tabs.
	 */
	private static View tab(MainActivity_ main) {
		Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.fl_content);
		return f.getView();
	}

	/**
	 * Strips an XListView's header and footer wrapper so that getCount and getView positions count
	 * data rows only; a plain adapter is returned as it is.
	 */
	static ListAdapter rows(ListView lv) {
		ListAdapter a = lv.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** A message that arrives from another user, or in a group when group is given. */
	static void arrives(String from, String group, String text) {
		// A received text message; without a group it becomes a one-to-one message from the
		// sender, and with a group the receipt is the group id and the chat type is GroupChat, so
		// it lands in the group's conversation.
		EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		m.setFrom(from);
		m.addBody(new TextMessageBody(text));
		if (group != null) {
			m.setReceipt(group);
			m.setChatType(EMMessage.ChatType.GroupChat);
		}
		EMChatManager.getInstance().importMessage(m, true);
		// Without the pause, two messages imported in the same millisecond could sort in either
		// order in the newest-first lists.
		pause();
	}

	/** Lets the real clock move on, so that the next message is newer. */
	private static void pause() {
		try {
			// Five milliseconds of wall-clock time is enough for the next message's timestamp to
			// differ.
			Thread.sleep(5);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Follows the chat entry (easemob ChatActivity) that from started to the chat screen it opens. */
	private static CommnicationActivity_ chat(Activity from) {
		// Consumes the next started intent; it must name the easemob entry activity, which this
		// helper builds and then expects to finish itself after forwarding to
		// CommnicationActivity_.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
		ChatActivity entry = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		assertTrue(entry.isFinishing());
		return next(entry, CommnicationActivity_.class);
	}

	/**
	 * All messages of the conversation with a user or group id, in the order the chat manager
	 * keeps them; for an id with no messages the tests expect an empty list.
	 */
	private static List<EMMessage> messages(String id) {
		return EMChatManager.getInstance().getConversation(id).getAllMessages();
	}

	static void send(CommnicationActivity_ talk, String words) {
		type(talk, R.id.et_content, words);
		click(talk, R.id.btn_send);
	}

	/**
	 * One synthetic touch at (10, 10) inside the view; down and up are sent as separate calls so a
	 * test can wait between them while recording runs.
	 */
	private static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
	}

	/** The microphone hears a 440 Hz tone. */
	private static void microphone() {
		// Replaces the AudioRecord shadow's input for every recorder created afterwards, until
		// noMicrophone clears it.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// Sample counter kept across reads, so each buffer continues the sine wave where the
			// previous one stopped instead of restarting its phase.
			int n;

			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				// Fills 16-bit little-endian samples two bytes at a time; with an odd size the
				// last byte is left untouched. At an 8000 Hz rate a 440 Hz period spans about 18.2
				// samples, with amplitude 8000 out of 32767.
				for (int i = 0; i + 1 < size; i += 2) {
					short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * n++ / 8000.0));
					data[offset + i] = (byte) s;
					data[offset + i + 1] = (byte) (s >> 8);
				}
				// Each read takes 20 ms of real time, so a recording held for 1.2 s reads roughly
				// 60 buffers rather than spinning as fast as the loop allows.
				SystemClock.sleep(20);
				return size;
			}
		});
	}

	/** Opens the chat with a student the way a file or the A–Z picker does. */
	static CommnicationActivity_ chatWith(String uid) {
		// userType 1 is the value the tests use for students; the student chat is the one that
		// shows the homework shortcut.
		Intent intent = new Intent().putExtra("userId", uid).putExtra("userType", 1);
		ChatActivity entry = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		return next(entry, CommnicationActivity_.class);
	}

	private static void speak(CommnicationActivity_ talk) throws InterruptedException {
		// The voice toggle swaps the text box for the press-to-speak button, which must be visible
		// before it can take the touch.
		click(talk, R.id.iv_voice);
		View speak = talk.findViewById(R.id.btn_press_to_speak);
		assertEquals(View.VISIBLE, speak.getVisibility());
		touch(speak, MotionEvent.ACTION_DOWN);
		assertEquals(View.VISIBLE, talk.findViewById(R.id.recording_container).getVisibility());
		// Holds the button for 1.2 s of real time so that a clip of non-trivial length is recorded
		// before the release stops and sends it.
		Thread.sleep(1200);
		touch(speak, MotionEvent.ACTION_UP);
	}

	@Test
	public void recentConversationsInThreeTabsNewestFirstWithUnreadMarks() {
		// Setup order matters: the sent message to 20002 comes first, then the received ones, so
		// 20001's conversation is the newest student conversation and 20002's is second.
		MainActivity_ main = synced();
		EMMessage mine = EMMessage.createSendMessage(EMMessage.Type.TXT);
		mine.addBody(new TextMessageBody("思远，周日见"));
		mine.setReceipt("20002");
		EMChatManager.getInstance().sendMessage(mine);
		pause();
		arrives("20001", null, "老师，第5题我重画了");
		arrives("10002", null, "周末联合教学的时间定了吗");
		// A private group with two student members; its message must appear in the groups list and
		// not among the students.
		EMGroup group = EMGroupManager.getInstance().createPrivateGroup("初二数学", "", new String[]{"20001", "20010"}, true);
		arrives("20010", group.getGroupId(), "作业发群里了");

		click(main, R.id.tv_tab_message);
		View v = tab(main);
		ListView students = v.findViewById(R.id.lv_patients);
		// Two student conversations only: 10002 is a teacher and goes to the teachers list, and
		// the group goes to the groups list.
		assertEquals(2, rows(students).getCount());
		View first = rows(students).getView(0, null, students);
		assertEquals("王子涵", text(first, R.id.tv_realname));
		assertEquals("老师，第5题我重画了", text(first, R.id.tv_message));
		// The received message is unread, so the badge shows 1; the second row's conversation
		// holds only an outgoing message and its badge is hidden.
		assertEquals("1", text(first, R.id.tv_unread));
		assertEquals(View.VISIBLE, first.findViewById(R.id.tv_unread).getVisibility());
		View second = rows(students).getView(1, null, students);
		assertEquals("李思远", text(second, R.id.tv_realname));
		assertEquals(View.GONE, second.findViewById(R.id.tv_unread).getVisibility());
		assertEquals(View.VISIBLE, v.findViewById(R.id.iv_patient).getVisibility());
		assertEquals(View.VISIBLE, v.findViewById(R.id.iv_peer).getVisibility());
		assertEquals(View.VISIBLE, v.findViewById(R.id.iv_group).getVisibility());

		v.findViewById(R.id.ll_peer).performClick();
		ListView teachers = v.findViewById(R.id.lv_doctors);
		assertEquals(View.VISIBLE, teachers.getVisibility());
		assertEquals("张晓燕", text(rows(teachers).getView(0, null, teachers), R.id.tv_realname));
		v.findViewById(R.id.ll_group).performClick();
		ListView groups = v.findViewById(R.id.lv_groupss);
		assertEquals(1, rows(groups).getCount());
		assertEquals("作业发群里了", text(rows(groups).getView(0, null, groups), R.id.tv_message));

		v.findViewById(R.id.ll_patient).performClick();
		// Position 1 on the ListView itself, where the header row comes first, so this is the
		// first data row, whose chat is then checked by name.
		students.performItemClick(null, 1, 1);
		CommnicationActivity_ talk = chat(main);
		assertEquals("王子涵", ((TextView) talk.findViewById(R.id.tv_patient_name)).getText().toString());
		// Opening the chat shows the one received message and marks the conversation read,
		// bringing its unread count to 0.
		assertEquals(1, ((ListView) talk.findViewById(R.id.lv_commnication)).getAdapter().getCount());
		assertEquals(0, EMChatManager.getInstance().getConversation("20001").getUnreadMsgCount());
	}

	@Test
	public void aMessageArrivingWithTheMessagesTabShownIsListedAndCounted() {
		MainActivity_ main = synced();
		// The tab is shown before the message arrives, so the list and the tab badge must refresh
		// from the arrival alone.
		click(main, R.id.tv_tab_message);
		arrives("20003", null, "老师，明天还上课吗");
		settle();
		ListView students = tab(main).findViewById(R.id.lv_patients);
		assertEquals(1, rows(students).getCount());
		assertEquals("老师，明天还上课吗", text(rows(students).getView(0, null, students), R.id.tv_message));
		assertEquals("1", text(main, R.id.tv_count_message));
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_count_message).getVisibility());
	}

	@Test
	public void aMessageArrivingInTheOpenChatShows() {
		synced();
		CommnicationActivity_ talk = chatWith("20002");
		// The sent message is row 0, so the arriving reply has to be appended as row 1 of the open
		// chat's list.
		send(talk, "思远，第3题再看看");
		arrives("20002", null, "好的老师，我改好了");
		settle();
		ListView lv = talk.findViewById(R.id.lv_commnication);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("好的老师，我改好了", text(lv.getAdapter().getView(1, null, lv), R.id.tv_message));
	}

	@Test
	public void chatOneToOneWithTextEmojiAndPhotos() throws Exception {
		MainActivity_ main = synced();
		click(main, R.id.tv_tab_contact);
		View v = tab(main);
		v.findViewById(R.id.ll_peer).performClick();
		((ListView) v.findViewById(R.id.lv_peer)).performItemClick(null, 3, 3);
		Activity file = next(main, cn.britenor.weixue.teacher.ui.DoctorFilesActivity_.class);
		click(file, R.id.btn_send_msg);
		CommnicationActivity_ talk = chat(file);
		assertEquals("张晓燕", ((TextView) talk.findViewById(R.id.tv_patient_name)).getText().toString());
		// The homework shortcut is hidden in a teacher's chat; the voice test checks it is visible
		// in a student's.
		assertEquals(View.GONE, talk.findViewById(R.id.tv_medical_records).getVisibility());

		// Sending with an empty text box must not create a message, checked by the empty
		// conversation right after.
		click(talk, R.id.btn_send);
		assertTrue(messages("10002").isEmpty());
		send(talk, "明天下午三点可以吗");

		click(talk, R.id.iv_emo);
		assertEquals(View.VISIBLE, talk.findViewById(R.id.rl_emo).getVisibility());
		ViewPager pager = talk.findViewById(R.id.vp_emo);
		View decor = talk.getWindow().getDecorView();
		// The ViewPager only creates its emoji pages once measured and laid out, so the decor view
		// is forced to 480 by 800 before the first page is read.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		GridView grid = (GridView) pager.getChildAt(0);
		// Item 1 of the first emoji page inserts its code text into the box; sending then produces
		// a text message holding that code.
		grid.performItemClick(null, 1, 1);
		assertEquals("[撇嘴]", ((EditText) talk.findViewById(R.id.et_content)).getText().toString());
		click(talk, R.id.btn_send);

		click(talk, R.id.iv_takephoto);
		ShadowActivity.IntentForResult camera = shadowOf(talk).getNextStartedActivityForResult();
		Bitmap shot = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		// The camera returns its picture as a Bitmap in the data extra, which the chat sends as
		// the first image message.
		shadowOf(talk).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", shot));

		// the rows hold an iv_pic too: the album button is the one beside the camera button
		((View) talk.findViewById(R.id.iv_takephoto).getParent()).findViewById(R.id.iv_pic).performClick();
		ShadowActivity.IntentForResult album = shadowOf(talk).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A real 30 by 20 PNG is served for the picked content URI, so the chat can open and
		// decode the album picture from the content resolver.
		ImageIO.write(new java.awt.image.BufferedImage(30, 20, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(talk).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));

		// Four messages in send order: the typed text, the emoji code, the camera picture and the
		// album picture.
		List<EMMessage> sent = messages("10002");
		assertEquals(4, sent.size());
		assertEquals("明天下午三点可以吗", ((TextMessageBody) sent.get(0).getBody()).getMessage());
		assertEquals("[撇嘴]", ((TextMessageBody) sent.get(1).getBody()).getMessage());
		assertEquals(EMMessage.Type.IMAGE, sent.get(2).getType());
		assertEquals(EMMessage.Type.IMAGE, sent.get(3).getType());
		assertEquals(4, ((ListView) talk.findViewById(R.id.lv_commnication)).getAdapter().getCount());
	}

	@Test
	public void voiceMessageIsRecordedEncodedUploadedAndPlayedOnTheSpeaker() throws Exception {
		MainActivity_ main = synced();
		microphone();
		CommnicationActivity_ talk = chatWith("20001");
		assertEquals(View.VISIBLE, talk.findViewById(R.id.tv_medical_records).getVisibility());
		// The recording is encoded and uploaded in the background, so the test waits until the
		// conversation holds the message.
		speak(talk);
		waitFor(() -> !messages("20001").isEmpty());

		EMMessage voice = messages("20001").get(0);
		assertEquals(EMMessage.Type.VOICE, voice.getType());
		File mp3 = new File(((VoiceMessageBody) voice.getBody()).getLocalUrl());
		byte[] local = Files.readAllBytes(mp3.toPath());
		assertTrue(local.length > 100);
		byte[] uploaded = null;
		// Scans every stored upload path; if several end in .mp3 the last one met wins, and only
		// its length is compared with the local file.
		for (String path : StubServer.store().files.keySet()) {
			if (path.endsWith(".mp3")) {
				uploaded = StubServer.store().files.get(path);
			}
		}
		assertNotNull(uploaded);
		assertEquals(local.length, uploaded.length);
		// an MP3 frame starts with the 11-bit sync word (after an ID3 tag, if any)
		int start = local[0] == 'I' && local[1] == 'D' && local[2] == '3' ? 10 + (local[9] | local[8] << 7 | local[7] << 14 | local[6] << 21) : 0;
		assertEquals(0xff, local[start] & 0xff);
		// The frame's first byte must be 0xff and the top three bits of the next byte set, which
		// together make the 11 sync bits.
		assertEquals(0xe0, local[start + 1] & 0xe0);

		// The MediaPlayer shadow needs media info for a data source before it can prepare and play
		// it; this declares a 1000 ms clip with no preparation delay.
		org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
				org.robolectric.shadows.util.DataSource.toDataSource(mp3.getAbsolutePath()),
				new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
		ListView lv = talk.findViewById(R.id.lv_commnication);
		View row = lv.getAdapter().getView(0, null, lv);
		row.findViewById(R.id.tv_voice2).performClick();
		// Playing a voice row must switch audio to the speaker, seen through AudioManager's
		// speakerphone flag.
		assertTrue(((AudioManager) talk.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());

		// a student's chat has the homework shortcut
		click(talk, R.id.tv_medical_records);
		// The shortcut starts the homework history screen for the chat partner, passing the
		// student's id as uid.
		Intent homework = shadowOf(talk).getNextStartedActivity();
		assertEquals(cn.britenor.weixue.teacher.ui.CaseHistoryActivity_.class.getName(), homework.getComponent().getClassName());
		assertEquals("20001", homework.getStringExtra("uid"));
	}

	/** Voice clips of these lengths (ms) that 20002 sent, oldest first. */
	private static void clipsFrom20002(int... lengths) throws Exception {
		for (int length : lengths) {
			// Each clip is an empty temporary file; its playback length comes only from the media
			// info registered for its path.
			File clip = File.createTempFile("clip", ".mp3");
			org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
					org.robolectric.shadows.util.DataSource.toDataSource(clip.getAbsolutePath()),
					new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(length, 0));
			EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.VOICE);
			m.setFrom("20002");
			// The body takes whole seconds by integer division, so 2100 ms is recorded as 2 and
			// 1500 ms as 1.
			m.addBody(new VoiceMessageBody(clip, length / 1000));
			EMChatManager.getInstance().importMessage(m, true);
			pause();
		}
	}

	@Test
	public void aShortClipEndingWhileALongerOnePlaysLeavesThatOneToEndAlone() throws Exception {
		synced();
		// The 2100 ms clip is row 0 and the 1500 ms clip row 1, since they are imported oldest
		// first.
		clipsFrom20002(2100, 1500);
		CommnicationActivity_ talk = chatWith("20002");
		ListView lv = talk.findViewById(R.id.lv_commnication);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_voice).performClick();
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_voice).performClick();
		// Three seconds of main-looper time passes both clips' ends, so the shorter clip's
		// completion runs while the longer one's state is still live, and the screen must survive
		// it.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		assertFalse(talk.isFinishing());
	}

	@Test
	public void aClipTappedWhileAnotherPlaysStopsThatOne() throws Exception {
		synced();
		clipsFrom20002(2100, 1500);
		List<MediaPlayer> players = new ArrayList<>();
		// Every MediaPlayer created from here on is recorded, so the test can check the state of
		// the first player after the second tap.
		org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		CommnicationActivity_ talk = chatWith("20002");
		ListView lv = talk.findViewById(R.id.lv_commnication);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_voice).performClick();
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_voice).performClick();
		assertEquals(2, players.size());
		// The first player must no longer be started once the second clip is tapped, while the
		// second one is playing.
		assertNotEquals(org.robolectric.shadows.ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
		assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.STARTED, shadowOf(players.get(1)).getState());
	}

	@Test
	public void voiceWithAnExpiredSessionLeadsBackToLoginAndSendsNothing() throws Exception {
		synced();
		microphone();
		CommnicationActivity_ talk = chatWith("20003");
		// Changing the token stored for user 10001 makes the token the app holds no longer match,
		// so its next authorised request is refused.
		StubServer.store().user(10001).addProperty("token", "renewed-elsewhere");
		speak(talk);
		// The refusal comes from the background upload, so the test waits until the chat screen
		// finishes.
		waitFor(talk::isFinishing);
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		next(talk, cn.britenor.weixue.teacher.ui.LoginActivity_.class);
		assertTrue(messages("20003").isEmpty());
		// No message is added and no mp3 reaches the store when the session has expired.
		assertTrue(StubServer.store().files.keySet().stream().noneMatch(p -> p.endsWith(".mp3")));
	}

	@Test
	public void createAGroupFromContactsThenChatInIt() {
		MainActivity_ main = synced();
		click(main, R.id.tv_tab_message);
		tab(main).findViewById(R.id.iv_add).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_group_chat).performClick();
		AddGroupActivity add = next(main, AddGroupActivity.class);
		// Completing with nobody selected shows a prompt and creates no group.
		click(add, R.id.btn_complete);
		assertEquals("请选择群成员", ShadowToast.getTextOfLatestToast());
		assertTrue(EMGroupManager.getInstance().getAllGroups().isEmpty());

		ListView lv = add.findViewById(R.id.lv_contact);
		int wang = -1, chen = -1;
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// The adapter items are the contacts' display names, so each name is matched by
			// equality to find its row position.
			if ("王子涵".equals(lv.getAdapter().getItem(i))) wang = i;
			if ("陈志强".equals(lv.getAdapter().getItem(i))) chen = i;
		}
		lv.performItemClick(null, wang, wang);
		lv.performItemClick(null, chen, chen);
		click(add, R.id.btn_complete);
		assertEquals("群聊创建成功", ShadowToast.getTextOfLatestToast());
		EMGroup group = EMGroupManager.getInstance().getAllGroups().get(0);
		// The group is named by joining the picked members' names, and its members are the teacher
		// plus the two picked users in the order asserted.
		assertEquals("陈志强、王子涵", group.getGroupName());
		assertEquals(List.of("10001", "10003", "20001"), group.getMembers());
		CommnicationActivity_ talk = next(add, CommnicationActivity_.class);
		assertEquals("陈志强、王子涵", ((TextView) talk.findViewById(R.id.tv_patient_name)).getText().toString());
		send(talk, "大家好，这是本周的答疑群");
		assertEquals(1, messages(group.getGroupId()).size());
		// Finishing the chat before going back to the contacts tab, where the same group must be
		// listed and reopen with its one message.
		talk.finish();

		// the group is in the contacts tab's groups; its row opens the same group chat
		click(main, R.id.tv_tab_contact);
		View v = tab(main);
		v.findViewById(R.id.ll_group).performClick();
		ListView groups = v.findViewById(R.id.lv_groups);
		// The groups list fills asynchronously, so the test waits for an adapter with exactly the
		// one group.
		waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 1);
		groups.performItemClick(null, 0, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(group.getGroupId(), intent.getStringExtra("groupId"));
		ChatActivity entry = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		CommnicationActivity_ again = next(entry, CommnicationActivity_.class);
		assertEquals("陈志强、王子涵", ((TextView) again.findViewById(R.id.tv_patient_name)).getText().toString());
		assertEquals(1, ((ListView) again.findViewById(R.id.lv_commnication)).getAdapter().getCount());
	}

	@Test
	public void startAChatFromTheAtoZPickerByPlusOrByStatus() {
		MainActivity_ main = synced();
		click(main, R.id.tv_tab_message);
		tab(main).findViewById(R.id.iv_add).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_sessionn).performClick();
		AddChatActivity pick = next(main, AddChatActivity.class);
		ListView students = pick.findViewById(R.id.lv_patient);
		// Position 0 of the picker's student list opens that student's chat; the picker finishes
		// itself once the chat is started.
		students.performItemClick(null, 0, 0);
		assertTrue(pick.isFinishing());
		CommnicationActivity_ talk = chat(pick);
		assertEquals("陈欣怡", ((TextView) talk.findViewById(R.id.tv_patient_name)).getText().toString());

		// The status control opens a second popup whose entry starts the same picker, here used
		// for its teachers list.
		tab(main).findViewById(R.id.tv_status).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_main).performClick();
		AddChatActivity again = next(main, AddChatActivity.class);
		again.findViewById(R.id.ll_peer).performClick();
		ListView teachers = again.findViewById(R.id.lv_peer);
		teachers.performItemClick(null, 1, 1);
		assertEquals("刘芳", ((TextView) chat(again).findViewById(R.id.tv_patient_name)).getText().toString());
	}

	@Test
	public void leavingTheAtoZPickerTakesItsLetterWindowAway() {
		MainActivity_ main = synced();
		click(main, R.id.tv_tab_message);
		tab(main).findViewById(R.id.iv_add).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_sessionn).performClick();
		// Driven through an ActivityController so that pause, stop and destroy can be run after
		// the back tap; Robolectric does not run those lifecycle steps just because finish was
		// called.
		ActivityController<AddChatActivity> pick = Robolectric.buildActivity(AddChatActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		click(pick.get(), R.id.tv_back);
		assertTrue(pick.get().isFinishing());
		pick.pause().stop().destroy();
		settle();
		ShadowWindowManagerImpl windows = Shadow.extract(main.getSystemService(Context.WINDOW_SERVICE));
		// Once the picker is destroyed, no TextView may be left attached to the window manager.
		assertTrue(windows.getViews().stream().noneMatch(w -> w instanceof TextView));
	}

	@Test
	public void quickReplyOfMineIsAddedChosenIntoTheChatAndDeleted() {
		login();
		Intent intent = new Intent().putExtra("userId", "20002").putExtra("userType", 1);
		ChatActivity entry = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		CommnicationActivity_ talk = next(entry, CommnicationActivity_.class);
		click(talk, R.id.iv_menu);
		assertEquals(View.VISIBLE, talk.findViewById(R.id.ll_menu).getVisibility());
		click(talk, R.id.iv_quick_reply);
		ShadowActivity.IntentForResult started = shadowOf(talk).getNextStartedActivityForResult();
		QuickReplyActivity_ replies = Robolectric.buildActivity(QuickReplyActivity_.class, started.intent).setup().get();
		ListView lv = replies.findViewById(R.id.lv_reply);
		// The built-in replies come from the reply string array, and the list first shows exactly
		// those.
		int builtIn = talk.getResources().getStringArray(R.array.reply).length;
		assertEquals(builtIn, lv.getAdapter().getCount());

		click(replies, R.id.tv_add);
		ShadowActivity.IntentForResult addStarted = shadowOf(replies).getNextStartedActivityForResult();
		AddIllnessActivity_ add = Robolectric.buildActivity(AddIllnessActivity_.class, addStarted.intent).setup().get();
		click(add, R.id.btn_save);
		// Saving an empty reply is refused with a prompt and the editor stays open.
		assertEquals("回复内容不能为空", ShadowToast.getTextOfLatestToast());
		type(add, R.id.et_reply, "这道题明天课上讲");
		click(add, R.id.btn_save);
		assertTrue(add.isFinishing());
		// The list grows by one even though the result code is RESULT_CANCELED, so the reload does
		// not hinge on the editor's result code.
		shadowOf(replies).receiveResult(addStarted.intent, Activity.RESULT_CANCELED, null);
		assertEquals(builtIn + 1, lv.getAdapter().getCount());

		// The new reply sits right after the built-ins, at position builtIn; choosing it finishes
		// the picker with the reply as its result.
		lv.performItemClick(null, builtIn, builtIn);
		assertTrue(replies.isFinishing());
		// The picker's result is handed back to the chat by hand, which puts the reply into the
		// text box.
		shadowOf(talk).receiveResult(started.intent, shadowOf(replies).getResultCode(), shadowOf(replies).getResultIntent());
		assertEquals("这道题明天课上讲", ((EditText) talk.findViewById(R.id.et_content)).getText().toString());
		click(talk, R.id.btn_send);
		assertEquals("这道题明天课上讲", ((TextMessageBody) messages("20002").get(0).getBody()).getMessage());

		// in edit mode a built-in reply stays and mine is deleted
		QuickReplyActivity_ edit = Robolectric.buildActivity(QuickReplyActivity_.class).setup().get();
		ListView elv = edit.findViewById(R.id.lv_reply);
		click(edit, R.id.btn_edit);
		// Position 0 is a built-in reply; in edit mode tapping it only shows a refusal.
		elv.performItemClick(null, 0, 0);
		assertEquals("系统回复不能删除", ShadowToast.getTextOfLatestToast());
		elv.performItemClick(null, builtIn, builtIn);
		assertEquals(builtIn, elv.getAdapter().getCount());
		// Deleting the teacher's own reply empties the QuickReply table and leaves exactly the
		// built-ins, with the screen still open.
		assertTrue(new Select().from(QuickReply.class).execute().isEmpty());
		assertFalse(edit.isFinishing());
	}

	@Test
	public void declineReasonIsPickedFromBuiltInsAndMine() {
		login();
		// InviteDeclined is its caller (area 7); the picker runs here from its own intent
		DeclinedQuickReplyActivity_ pick = Robolectric.buildActivity(DeclinedQuickReplyActivity_.class).setup().get();
		ListView lv = pick.findViewById(R.id.lv_reply);
		// The built-in decline reasons come from the declined_reply string array.
		String[] builtIn = pick.getResources().getStringArray(R.array.declined_reply);
		assertEquals(builtIn.length, lv.getAdapter().getCount());
		click(pick, R.id.tv_add);
		// The editor is started without a result request here, unlike the quick-reply screen, yet
		// the list still reloads after the result is delivered.
		Intent addIntent = shadowOf(pick).getNextStartedActivity();
		AddIllnessActivity_ add = Robolectric.buildActivity(AddIllnessActivity_.class, addIntent).setup().get();
		type(add, R.id.et_reply, "本周时间已排满");
		click(add, R.id.btn_save);
		assertTrue(add.isFinishing());
		shadowOf(pick).receiveResult(addIntent, Activity.RESULT_CANCELED, null);
		assertEquals(builtIn.length + 1, lv.getAdapter().getCount());

		lv.performItemClick(null, builtIn.length, builtIn.length);
		assertTrue(pick.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		// Choosing the added reason finishes the picker with RESULT_OK and the text in the content
		// extra.
		assertEquals("本周时间已排满", shadowOf(pick).getResultIntent().getStringExtra("content"));
	}

	@Test
	public void groupInfoScreenFromTheChatMenu() {
		login();
		// the stub chat screen ui.Chat is started by nothing: it runs from its own intent
		ChatActivity_ stub = Robolectric.buildActivity(ChatActivity_.class).setup().get();
		click(stub, R.id.iv_menu);
		assertEquals(View.VISIBLE, stub.findViewById(R.id.ll_menu).getVisibility());
		// The menu entry opens the group-info screen; its delete button shows a prompt and closes
		// that screen.
		click(stub, R.id.iv_chat);
		QunChatActivity_ info = next(stub, QunChatActivity_.class);
		click(info, R.id.btn_delete);
		assertEquals("删除并退出", ShadowToast.getTextOfLatestToast());
		assertTrue(info.isFinishing());
	}
}
