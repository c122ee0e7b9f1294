/*
 * Drives the settings, notice and help screens as a user would. Each test starts from a login
 * against the stub server, then checks what the screens show and what reached the server's store
 * or the app's preferences. The private helpers open a screen and wait until its list has loaded,
 * so a test starts on a settled screen. The tests then tap, wait through waitFor or settle for
 * replies, and assert on toasts, rows, preferences and stored JSON. Counts such as three notices
 * or four help rows depend on the data the stub server is seeded with.
 */
package cn.britenor.weixue.teacher;

import static cn.britenor.weixue.teacher.AccountTest.prefs;
import static cn.britenor.weixue.teacher.ProfileTest.row;
import static cn.britenor.weixue.teacher.ProfileTest.rows;
import static cn.britenor.weixue.teacher.WorkstationTest.popupView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.britenor.weixue.library.entity.Commnication;
import cn.britenor.weixue.stubserver.StubServer;
import cn.britenor.weixue.teacher.ui.AboutActivity_;
import cn.britenor.weixue.teacher.ui.BusyFreeActivity_;
import cn.britenor.weixue.teacher.ui.CommnicationActivity_;
import cn.britenor.weixue.teacher.ui.FreeBusyActivity_;
import cn.britenor.weixue.teacher.ui.GeneralActivity_;
import cn.britenor.weixue.teacher.ui.HelpAndFeedbackActivity_;
import cn.britenor.weixue.teacher.ui.LogBackupActivity_;
import cn.britenor.weixue.teacher.ui.LoginActivity_;
import cn.britenor.weixue.teacher.ui.MainActivity_;
import cn.britenor.weixue.teacher.ui.PrivacySettingActivity_;
import cn.britenor.weixue.teacher.ui.SettingActivity_;
import cn.britenor.weixue.teacher.ui.SystemMsgActivity_;
import cn.britenor.weixue.teacher.ui.SystemSettingActivity_;
import cn.britenor.weixue.teacher.utils.Global;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.easemob.chat.EMChatManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** Area 10: settings, notices and help. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends ScreenTestBase {

	/**
	 * Reads only the most recent toast, so each assertion must come right after the action that
	 * should raise it; a later toast hides an earlier one.
	 */
	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Main › Me › ll_setting. */
	private static SettingActivity_ settings() {
		// The Me tab has to be selected first, since the settings row is tapped on that tab.
		MainActivity_ main = login();
		click(main, R.id.tv_tab_mine);
		click(main, R.id.ll_setting);
		return next(main, SettingActivity_.class);
	}

	private static SystemMsgActivity_ notices(int count) {
		MainActivity_ main = login();
		// The notice count is read from the workbench data, so the data must have arrived before
		// the notices screen opens; otherwise readANoticeAndMarkItRead would read null.
		waitFor(() -> Global.getGetWorkBenchData() != null);
		click(main, R.id.iv_msg);
		SystemMsgActivity_ msg = next(main, SystemMsgActivity_.class);
		// Waits for the expected row count rather than for idle, since the list fills only after
		// the notice request's reply is handled.
		waitFor(() -> rows(msg, R.id.lv_system_msg) == count);
		return msg;
	}

	/** + › 意见反馈 on the Me tab. */
	private static HelpAndFeedbackActivity_ helpAndFeedback() {
		MainActivity_ main = login();
		click(main, R.id.tv_tab_mine);
		click(main, R.id.iv_add);
		// The add button opens a popup rather than a screen, so its feedback item is found in the
		// latest popup's content view.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.ll_user_response).performClick();
		HelpAndFeedbackActivity_ help = next(main, HelpAndFeedbackActivity_.class);
		// Four rows is the seeded number of help entries; the caller gets the screen only after
		// they are all listed.
		waitFor(() -> rows(help, R.id.lv_help) == 4);
		return help;
	}

	// --- one test a job ---

	@Test
	public void readANoticeAndMarkItRead() {
		SystemMsgActivity_ msg = notices(3);
		// Three notices are listed but the count is 2: one seeded notice is already read, and its
		// row shows no read button.
		assertEquals(2, Global.getGetWorkBenchData().getNotice());
		View first = row(msg, R.id.lv_system_msg, 0);
		assertEquals("系统升级通知", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(View.GONE, row(msg, R.id.lv_system_msg, 2).findViewById(R.id.btn_read).getVisibility());
		first.findViewById(R.id.btn_read).performClick();
		// Marking a notice read goes to the server, so the test waits for the count to change from
		// 2 before checking the toast and rows.
		waitFor(() -> Global.getGetWorkBenchData().getNotice() != 2);
		assertEquals("操作成功", toast());
		assertEquals(View.GONE, row(msg, R.id.lv_system_msg, 0).findViewById(R.id.btn_read).getVisibility());
		assertEquals(View.VISIBLE, row(msg, R.id.lv_system_msg, 1).findViewById(R.id.btn_read).getVisibility());
		// Checks on the server side too: notice 6001 must now list the teacher's uid 10001 among
		// its readers, and the local count drops to 1.
		JsonArray readBy = StubServer.store().t("notices").stream().filter(o -> o.get("noticeId").getAsInt() == 6001)
				.findFirst().get().getAsJsonArray("readBy");
		assertTrue(readBy.contains(new com.google.gson.JsonPrimitive(10001)));
		assertEquals(1, Global.getGetWorkBenchData().getNotice());
	}

	@Test
	public void ringAndVibrationSwitchesAreKept() {
		SettingActivity_ settings = settings();
		click(settings, R.id.ll_message_reminder);
		SystemSettingActivity_ system = next(settings, SystemSettingActivity_.class);
		CheckBox ring = system.findViewById(R.id.cb_ring), shake = system.findViewById(R.id.cb_shake);
		// Both switches start checked when nothing is stored yet.
		assertTrue(ring.isChecked() && shake.isChecked());
		ring.performClick();
		shake.performClick();
		// The default true in these reads means false can only come from a stored value, so each
		// tap is written at once.
		assertFalse(prefs().getBoolean(Global.RING, true));
		assertFalse(prefs().getBoolean(Global.SHAKE, true));
		click(settings, R.id.ll_message_reminder);
		SystemSettingActivity_ again = next(settings, SystemSettingActivity_.class);
		assertFalse(((CheckBox) again.findViewById(R.id.cb_ring)).isChecked());
		again.findViewById(R.id.cb_shake).performClick();
		// Here the default is false, so true proves the tap on the reopened screen stored the
		// shake setting again.
		assertTrue(prefs().getBoolean(Global.SHAKE, false));
	}

	@Test
	public void notificationChoicesAreNotBuiltYet() {
		SettingActivity_ settings = settings();
		click(settings, R.id.ll_message_reminder);
		SystemSettingActivity_ system = next(settings, SystemSettingActivity_.class);
		// Each of these rows answers with a toast of its own title instead of opening a screen.
		click(system, R.id.ll_friend_requests);
		assertEquals("好友申请", toast());
		click(system, R.id.ll_interactive_info);
		assertEquals("“我的档案”互动信息", toast());
	}

	/**
	 * Sets the picker and confirms. A success toast and a finishing screen together show the time
	 * was accepted.
	 */
	private static void setTime(Activity a, int hour, int minute) {
		TimePicker tp = a.findViewById(R.id.tp_time);
		tp.setCurrentHour(hour);
		tp.setCurrentMinute(minute);
		click(a, R.id.btn_sure);
		assertEquals("设置成功", toast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void busyToFreeAndFreeToBusyTimes() {
		SettingActivity_ settings = settings();
		click(settings, R.id.ll_state_privacy);
		PrivacySettingActivity_ privacy = next(settings, PrivacySettingActivity_.class);
		click(privacy, R.id.ll_busy_free);
		BusyFreeActivity_ busyFree = next(privacy, BusyFreeActivity_.class);
		// The two pickers start at 18 and 8 when no time is stored.
		assertEquals(18, (int) ((TimePicker) busyFree.findViewById(R.id.tp_time)).getCurrentHour());
		setTime(busyFree, 17, 30);
		click(privacy, R.id.ll_free_busy);
		FreeBusyActivity_ freeBusy = next(privacy, FreeBusyActivity_.class);
		assertEquals(8, (int) ((TimePicker) freeBusy.findViewById(R.id.tp_time)).getCurrentHour());
		setTime(freeBusy, 7, 45);
		// Times are stored as zero-padded HH:mm, so 7:45 becomes 07:45.
		assertEquals("17:30", prefs().getString("busy_free_time", ""));
		assertEquals("07:45", prefs().getString("free_busy_time", ""));
		click(privacy, R.id.ll_busy_free);
		TimePicker shown = next(privacy, BusyFreeActivity_.class).findViewById(R.id.tp_time);
		// The reopened picker shows the stored 17:30 rather than the 18 default, which is checked
		// here through its minute of 30.
		assertEquals(30, (int) shown.getCurrentMinute());
	}

	@Test
	public void busyAndFreeTimesTurnTheStatusEachDay() {
		// Makes alarms set through the alarm manager fire as the looper clock is advanced, so the
		// scheduled status changes run inside the test.
		ShadowAlarmManager.setAutoSchedule(true);
		MainActivity_ main = login();
		click(main, R.id.tv_tab_mine);
		click(main, R.id.tv_status);
		popupView(R.id.ll_busy).performClick();
		settle();
		// workStatus 2 on the server matches the 忙碌 shown, and 1 matches 有空.
		assertEquals(2, StubServer.store().user(10001).get("workStatus").getAsInt());
		Calendar now = Calendar.getInstance();
		click(main, R.id.ll_setting);
		SettingActivity_ settings = next(main, SettingActivity_.class);
		click(settings, R.id.ll_state_privacy);
		PrivacySettingActivity_ privacy = next(settings, PrivacySettingActivity_.class);
		click(privacy, R.id.ll_busy_free);
		// The busy-to-free time is one hour ahead at the current minute, with % 24 wrapping 23 to
		// 0. After 30 minutes the status is still busy; after 31 more (61 in all) the switch to
		// free has run.
		setTime(next(privacy, BusyFreeActivity_.class), (now.get(Calendar.HOUR_OF_DAY) + 1) % 24, now.get(Calendar.MINUTE));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
		settle();
		assertEquals("忙碌", text(main, R.id.tv_status));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
		settle();
		assertEquals(1, StubServer.store().user(10001).get("workStatus").getAsInt());
		assertEquals("有空", text(main, R.id.tv_status));
		click(privacy, R.id.ll_free_busy);
		// The free-to-busy time is two hours after the first reading of now. The further 121
		// minutes bring the clock to 182 minutes past it, so that switch has fired too, and it
		// also stores statusId 2.
		setTime(next(privacy, FreeBusyActivity_.class), (now.get(Calendar.HOUR_OF_DAY) + 2) % 24, now.get(Calendar.MINUTE));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(121));
		settle();
		assertEquals(2, StubServer.store().user(10001).get("workStatus").getAsInt());
		assertEquals("忙碌", text(main, R.id.tv_status));
		assertEquals(2, prefs().getInt("statusId", 0));
	}

	@Test
	public void generalClearsTheImageCache() throws Exception {
		SettingActivity_ settings = settings();
		// An empty file dropped into the image loader's disk cache directory shows whether
		// clearing the cache really removes files.
		File cached = new File(ImageLoader.getInstance().getDiskCache().getDirectory(), "12345");
		new FileOutputStream(cached).close();
		click(settings, R.id.ll_general);
		GeneralActivity_ general = next(settings, GeneralActivity_.class);
		click(general, R.id.ll_clear_cache);
		assertEquals("缓存已清除", toast());
		assertFalse(cached.exists());
	}

	@Test
	public void backUpAndRestoreTheChatLog() {
		// the chat stand-in outlives a test: logging out makes this log-in start with no chat
		EMChatManager.getInstance().logout();
		SettingActivity_ settings = settings();
		CommnicationActivity_ talk = ChatTest.chatWith("20004");
		ChatTest.send(talk, "浩然，这周的作业收到了吗");
		// Two messages sent and one received make the three records that the backup and restore
		// toasts count.
		ChatTest.arrives("20004", null, "收到了，周五前交");
		ChatTest.send(talk, "好的");
		click(settings, R.id.ll_log_backup);
		LogBackupActivity_ backup = next(settings, LogBackupActivity_.class);
		assertEquals("尚未备份", text(backup, R.id.tv_backup_time));
		click(backup, R.id.ll_backup);
		assertEquals("已备份3条聊天记录", toast());
		assertFalse(text(backup, R.id.tv_backup_time).equals("尚未备份"));
		// Deleting every local chat row means the restore must bring back all three from the
		// backup, the received one included.
		new Delete().from(Commnication.class).execute();
		click(backup, R.id.ll_sync);
		assertEquals("已恢复3条聊天记录", toast());
		Commnication back = new Select().from(Commnication.class).where("fromId = ?", "20004").executeSingle();
		assertEquals("收到了，周五前交", back.messsage);
		assertEquals(3, new Select().from(Commnication.class).execute().size());
	}

	@Test
	public void aboutShowsTheNameAndVersion() {
		SettingActivity_ settings = settings();
		click(settings, R.id.ll_about);
		AboutActivity_ about = next(settings, AboutActivity_.class);
		assertEquals(about.getString(R.string.app_name), text(about, R.id.tv_app_name));
		assertEquals("版本 1.0", text(about, R.id.tv_version));
	}

	@Test
	public void helpListsTheQuestionsAndAnswers() {
		HelpAndFeedbackActivity_ help = helpAndFeedback();
		assertEquals(View.VISIBLE, help.findViewById(R.id.ll_feedback).getVisibility());
		ListView lv = help.findViewById(R.id.lv_help);
		// Builds the first row straight from the adapter, so the check does not depend on the list
		// having been laid out.
		View first = lv.getAdapter().getView(0, null, lv);
		assertTrue(((TextView) first.findViewById(R.id.tv_title)).getText().toString().contains("教师认证"));
	}

	@Test
	public void feedbackReachesTheServer() {
		HelpAndFeedbackActivity_ help = helpAndFeedback();
		type(help, R.id.et_content, "希望能批量布置作业");
		click(help, R.id.btn_send);
		// The feedback is posted to the server, so the test waits for the thank-you toast before
		// checking that the field is cleared and the entry stored.
		waitFor(() -> "感谢您的反馈".equals(toast()));
		assertEquals("", text(help, R.id.et_content));
		JsonObject fb = StubServer.store().t("feedback").get(0);
		assertEquals("希望能批量布置作业", fb.get("content").getAsString());
		assertEquals(10001, fb.get("uid").getAsInt());
	}

	// --- rules and error paths ---

	@Test
	public void emptyFeedbackIsNotSent() {
		HelpAndFeedbackActivity_ help = helpAndFeedback();
		// Text made only of spaces counts as empty: the user is asked for content and nothing
		// reaches the server.
		type(help, R.id.et_content, "   ");
		click(help, R.id.btn_send);
		assertEquals("请输入内容", toast());
		assertTrue(StubServer.store().t("feedback").isEmpty());
	}

	@Test
	public void noticesPageTenAtATime() {
		// Nine added notices plus the three seeded make 12. Day digits run from 1 to 9, so the
		// time string keeps its form and 通知0 is the earliest.
		for (int k = 0; k < 9; k++) {
			JsonObject n = new JsonObject();
			n.addProperty("noticeId", 6100 + k);
			n.addProperty("uid", 0);
			n.addProperty("title", "通知" + k);
			n.addProperty("contents", "内容" + k);
			n.addProperty("createTime", "2020-01-0" + (k + 1) + " 08:00:00");
			n.add("readBy", new JsonArray());
			StubServer.store().add("notices", n);
		}
		SystemMsgActivity_ msg = notices(10);
		ListView lv = msg.findViewById(R.id.lv_system_msg);
		// The first page holds 10 rows, and tapping the adapter's last item loads the remaining
		// two.
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
		waitFor(() -> rows(msg, R.id.lv_system_msg) == 12);
		assertEquals("通知0", ((TextView) row(msg, R.id.lv_system_msg, 11).findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void pullingTheNoticesDownLoadsThemAgainWithNoOldNoticeLeftToTap() {
		SystemMsgActivity_ msg = notices(3);
		ListView lv = msg.findViewById(R.id.lv_system_msg);
		pullToRefresh(lv);
		// Just after the pull, with no reply handled, no shown row has a read button, so an old
		// notice cannot be tapped while the list reloads.
		assertEquals(0, shownRows(lv, R.id.btn_read));
		settle();
		assertEquals(3, rows(msg, R.id.lv_system_msg));
	}

	@Test
	public void anExpiredLoginOnTheNoticesLeadsToLogin() {
		MainActivity_ main = login();
		waitFor(() -> Global.getGetWorkBenchData() != null);
		// Changing the stored token makes the app's token stale, so the next request is refused as
		// an expired login.
		StubServer.store().user(10001).addProperty("token", "elsewhere");
		click(main, R.id.iv_msg);
		SystemMsgActivity_ msg = next(main, SystemMsgActivity_.class);
		waitFor(msg::isFinishing);
		assertEquals("登录已失效，请重新登录", toast());
		next(msg, LoginActivity_.class);
	}
}
