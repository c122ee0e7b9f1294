/*
 * Robolectric tests drive the teacher app's reminder screens against StubServer and check what
 * they show and send against the reminder records kept in StubServer.store(). The helpers walk the
 * chain from the workstation to the reminded students, the add-student list, one student's
 * reminders, a reminder's detail, the editor and the phrase picker, and they wait on list contents
 * because the screens load asynchronously. A screen started for a result is handled by hand: the
 * request intent is peeked before the started screen is taken, and the finished screen's result
 * code and intent are later passed to its caller through receiveResult. post() changes the store
 * over HTTP while a screen is open, so tests can check how a screen reacts to data that changed
 * beneath it.
 */
package cn.britenor.weixue.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.RemindMatter;
import cn.britenor.weixue.library.entity.RemindPatient;
import cn.britenor.weixue.library.entity.RemindQuickReply;
import cn.britenor.weixue.stubserver.StubServer;
import cn.britenor.weixue.teacher.ui.AddIllnessActivity_;
import cn.britenor.weixue.teacher.ui.AddRemindPatientActivity_;
import cn.britenor.weixue.teacher.ui.DailyReminderActivity_;
import cn.britenor.weixue.teacher.ui.EditTextMatterActivity_;
import cn.britenor.weixue.teacher.ui.LoginActivity_;
import cn.britenor.weixue.teacher.ui.MainActivity_;
import cn.britenor.weixue.teacher.ui.MatterDetailActivity_;
import cn.britenor.weixue.teacher.ui.PatientMatterActivity_;
import cn.britenor.weixue.teacher.ui.RemindMatterActivity_;
import cn.britenor.weixue.teacher.ui.RemindPatientActivity_;
import cn.britenor.weixue.teacher.ui.RemindQuickReplyActivity_;
import cn.britenor.weixue.teacher.ui.SettingActivity_;
import cn.britenor.weixue.teacher.ui.SystemSettingActivity_;

import com.google.gson.JsonObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Area 3: reminders. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest extends ScreenTestBase {

	/** The rows of a list, without an XListView's header and footer. */
	@SuppressWarnings("unchecked")
	private static <T> List<T> rows(Activity a, int id) {
		// The list may wear a HeaderViewListAdapter, whose positions count the header and footer
		// views, so items are read from the wrapped adapter instead.
		ListAdapter ad = ((ListView) a.findViewById(id)).getAdapter();
		// Once unwrapped, index k is the k-th data row, so the returned list matches the data and
		// not the on-screen positions.
		if (ad instanceof HeaderViewListAdapter) ad = ((HeaderViewListAdapter) ad).getWrappedAdapter();
		List<T> l = new ArrayList<>();
		// A list with no adapter yet gives an empty list rather than failing, which lets waitFor
		// poll a screen that is still building.
		for (int k = 0; ad != null && k < ad.getCount(); k++) l.add((T) ad.getItem(k));
		return l;
	}

	/** My reminders for a student as the store keeps them. */
	private static List<JsonObject> tips(int student) {
		// Only records owned by uid 10001 are counted, the same user whose token post() sends.
		// This keeps the expected counts limited to that user's reminders.
		return StubServer.store().t("tips").stream().filter(o -> o.get("ownerUid").getAsInt() == 10001
				&& o.get("patientId").getAsInt() == student).collect(Collectors.toList());
	}

	private static List<String> remarks(Activity a) {
		// Remarks are the text the tests use to find rows, since the row order is not fixed by the
		// store.
		return RemindersTest.<RemindMatter>rows(a, R.id.lv_remind_matter).stream().map(RemindMatter::getRemark).collect(Collectors.toList());
	}

	/** Sends a request to the server as another of my devices would. */
	private static void post(String path, String... kv) throws Exception {
		// The body is form-encoded and always starts with the current token of user 10001. A test
		// that replaces that token in the store also changes what later posts send.
		StringBuilder body = new StringBuilder("token=" + StubServer.store().user(10001).get("token").getAsString());
		// kv holds alternating keys and values, so it must have an even length. Only the values
		// are URL-encoded, which is needed for the Chinese titles and the dates; the keys go in as
		// given.
		for (int k = 0; k < kv.length; k += 2) body.append('&').append(kv[k]).append('=').append(URLEncoder.encode(kv[k + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:7959/api/" + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// Reading the whole response waits for the server to finish handling the request before
		// the test goes on. An HTTP error status makes getInputStream throw, so a refused post
		// fails the test.
		c.getInputStream().readAllBytes();
	}

	private static RemindPatientActivity_ remindPatients(MainActivity_ main) {
		// The reminded-students list is reached from the workstation tab that is open after login.
		click(main, R.id.ll_remind_patient);
		RemindPatientActivity_ a = next(main, RemindPatientActivity_.class);
		// Rows arrive asynchronously, so the helper returns only when at least one is shown. It
		// therefore expects the user to have at least one reminded student.
		waitFor(() -> !rows(a, R.id.lv_remind_patient).isEmpty());
		return a;
	}

	/** Workstation › ll_remind_patient › btn_add › the student: their reminders, with an add button. */
	private static RemindMatterActivity_ chooseStudent(MainActivity_ main, int uid) {
		// The add-student flow starts from the reminded-students screen, so that screen is opened
		// and loaded first.
		RemindPatientActivity_ patients = remindPatients(main);
		click(patients, R.id.btn_add);
		AddRemindPatientActivity_ choose = next(patients, AddRemindPatientActivity_.class);
		// The list to choose from loads asynchronously, so the helper waits for rows before
		// looking up uid.
		waitFor(() -> !rows(choose, R.id.lv_add_remind_patient).isEmpty());
		List<RemindPatient> friends = rows(choose, R.id.lv_add_remind_patient);
		// The position is taken from the data rows. uid must be in the list, because indexOf gives
		// -1 otherwise. This list has no header offset, so the same index is used as the position.
		int at = friends.stream().map(RemindPatient::getUid).collect(Collectors.toList()).indexOf(uid);
		((ListView) choose.findViewById(R.id.lv_add_remind_patient)).performItemClick(null, at, at);
		RemindMatterActivity_ matters = next(choose, RemindMatterActivity_.class);
		// The student's reminders are ready once the row count equals the store's count. For a
		// student with no reminders that holds at once.
		waitFor(() -> rows(matters, R.id.lv_remind_matter).size() == tips(uid).size());
		return matters;
	}

	/** Opens the reminder at a row of a student's list and waits for its detail. */
	private static MatterDetailActivity_ open(Activity list, int row) {
		((ListView) list.findViewById(R.id.lv_remind_matter)).performItemClick(null, row + 1, row);
		// Position is row + 1 because position 0 of this list is its header, while the id passed
		// is the data row itself.
		MatterDetailActivity_ detail = next(list, MatterDetailActivity_.class);
		// tv_status is filled only after the detail has loaded from the server, so an empty status
		// means the fetch is still running.
		waitFor(() -> !text(detail, R.id.tv_status).isEmpty());
		return detail;
	}

	/** Picks a phrase in RemindQuickReply, started for a result from the editor, and hands it back. */
	private static void pickPhrase(EditTextMatterActivity_ edit, int clickId, String phrase) {
		click(edit, clickId);
		// The request is peeked without being removed and kept so it can be matched in
		// receiveResult once the picker finishes.
		Intent request = shadowOf(edit).peekNextStartedActivityForResult().intent;
		RemindQuickReplyActivity_ replies = next(edit, RemindQuickReplyActivity_.class);
		List<RemindQuickReply> l = rows(replies, R.id.lv_reply);
		// Phrases are found by their messsage field. phrase must be one of the listed phrases.
		int at = l.stream().map(r -> r.messsage).collect(Collectors.toList()).indexOf(phrase);
		((ListView) replies.findViewById(R.id.lv_reply)).performItemClick(null, at, at);
		// Tapping a phrase must close the picker right away, or no result would be set yet.
		assertTrue(replies.isFinishing());
		// Passing the picker's result to the editor fills the field that clickId stands for (title
		// or remark).
		shadowOf(edit).receiveResult(request, shadowOf(replies).getResultCode(), shadowOf(replies).getResultIntent());
	}

	/** Finishes the editor and hands its result back to the screen that started it. */
	private static void complete(EditTextMatterActivity_ edit, Activity caller, Intent request) {
		// The save runs through the server, so the editor finishes only after the request
		// succeeds, and the test waits for that.
		click(edit, R.id.btn_complete);
		waitFor(edit::isFinishing);
		// The caller then handles the editor's result the way it would when the editor closes.
		shadowOf(caller).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
	}

	@Test
	public void remindedStudentsAndOneStudentsRemindersReadOnly() {
		// Shared login step. Later steps assume the user whose token post() sends is the one
		// signed in.
		MainActivity_ main = login();
		RemindPatientActivity_ patients = remindPatients(main);
		List<RemindPatient> l = rows(patients, R.id.lv_remind_patient);
		// The expected students are the distinct patients among this user's reminders. For
		// example, reminders for patients 20001, 20001 and 20002 give two students.
		List<Integer> students = StubServer.store().t("tips").stream().filter(o -> o.get("ownerUid").getAsInt() == 10001)
				.map(o -> o.get("patientId").getAsInt()).distinct().collect(Collectors.toList());
		assertEquals(students.size(), l.size());
		assertEquals(students.size() + "", text(patients, R.id.tv_totalCount));
		RemindPatient first = l.get(0);
		// The tip count shown for the first row must match that student's reminders in the store.
		assertEquals(tips(first.getLinkmanUid()).size(), first.getTipCount());
		((ListView) patients.findViewById(R.id.lv_remind_patient)).performItemClick(null, 1, 0);
		// Position 1 with id 0 taps the first data row past the header.
		RemindMatterActivity_ matters = next(patients, RemindMatterActivity_.class);
		// Reached from a reminded student rather than through the add flow, the reminder list
		// hides its add button.
		assertEquals(View.GONE, matters.findViewById(R.id.btn_add).getVisibility());
		waitFor(() -> remarks(matters).size() == tips(first.getLinkmanUid()).size());
		// The test compares contents and not order, because the shown order may differ from the
		// store's order.
		assertTrue(remarks(matters).containsAll(tips(first.getLinkmanUid()).stream().map(o -> o.get("remark").getAsString())
				.collect(Collectors.toList())));
		// the detail of a row is read-only here: no edit icon
		MatterDetailActivity_ detail = open(matters, 0);
		// From this route the detail offers no edit icon. chooseStudent's route shows it, as the
		// later tests rely on.
		assertEquals(View.GONE, detail.findViewById(R.id.iv_add_remind_matter).getVisibility());
	}

	@Test
	public void pullingTheRemindedStudentsDownLeavesNoOldStudentToTap() {
		MainActivity_ main = login();
		RemindPatientActivity_ patients = remindPatients(main);
		ListView lv = patients.findViewById(R.id.lv_remind_patient);
		// Straight after the pull, no row with a tip count is shown, so old rows cannot be tapped
		// while the reload runs.
		pullToRefresh(lv);
		assertEquals(0, shownRows(lv, R.id.tv_tipCount));
		settle();
		// After the reload the total label and the row count agree again.
		assertEquals(text(patients, R.id.tv_totalCount), rows(patients, R.id.lv_remind_patient).size() + "");
	}

	@Test
	public void createAReminderForAChosenStudentWithACannedTitle() {
		MainActivity_ main = login();
		RemindMatterActivity_ matters = chooseStudent(main, 20004);
		// Going through the add-student flow shows the add button that the read-only route hides.
		assertEquals(View.VISIBLE, matters.findViewById(R.id.btn_add).getVisibility());
		click(matters, R.id.btn_add);
		// The request intent is kept for complete(), which returns the editor's result to matters.
		Intent request = shadowOf(matters).peekNextStartedActivityForResult().intent;
		EditTextMatterActivity_ edit = next(matters, EditTextMatterActivity_.class);
		// no title yet: nothing is sent
		click(edit, R.id.btn_complete);
		// Saving with no title shows a toast and stores nothing, as the following check confirms.
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		assertTrue(tips(20004).isEmpty());
		pickPhrase(edit, R.id.ll_title, "医疗定期提醒");
		assertEquals("医疗定期提醒", text(edit, R.id.tv_title));
		// The date is five days from today, so the test does not depend on a fixed calendar day.
		LocalDate d = LocalDate.now().plusDays(5);
		click(edit, R.id.ll_dateTime);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so getMonthValue() - 1 is used. For example, a date in
		// March sets month 2.
		picker.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(edit, R.id.ll_partTime);
		// Item 2 of the time-of-day list is stored as "晚上", as checked below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		click(edit, R.id.ll_week);
		// Item 2 of the period list is stored as periodType 2.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		type(edit, R.id.et_times, "12");
		pickPhrase(edit, R.id.btn_reply, "请按时完成作业");
		// Ticking cb_selector sets the stored remind flag to true.
		click(edit, R.id.cb_selector);
		complete(edit, matters, request);
		// Exactly one record appears because 20004 had none before, as the toast check above
		// confirmed.
		assertEquals(1, tips(20004).size());
		JsonObject t = tips(20004).get(0);
		assertEquals("医疗定期提醒", t.get("title").getAsString());
		assertEquals(d.toString(), t.get("dateTime").getAsString());
		assertEquals("晚上", t.get("partTime").getAsString());
		assertEquals(2, t.get("periodType").getAsInt());
		assertEquals(12, t.get("times").getAsInt());
		assertEquals("请按时完成作业", t.get("remark").getAsString());
		assertTrue(t.get("remind").getAsBoolean());
		// The list reloads once the result arrives and then holds only the new reminder.
		waitFor(() -> remarks(matters).equals(List.of("请按时完成作业")));
	}

	@Test
	public void periodAndTimesBelongToThePeriodicTitleAloneAndTimesHoldFourDigits() {
		MainActivity_ main = login();
		RemindMatterActivity_ matters = chooseStudent(main, 20005);
		click(matters, R.id.btn_add);
		Intent request = shadowOf(matters).peekNextStartedActivityForResult().intent;
		EditTextMatterActivity_ edit = next(matters, EditTextMatterActivity_.class);
		// Before a title is chosen the times row is hidden.
		assertEquals(View.GONE, edit.findViewById(R.id.ll_times).getVisibility());
		pickPhrase(edit, R.id.ll_title, "医疗定期提醒");
		// The periodic title shows the period and times rows.
		assertEquals(View.VISIBLE, edit.findViewById(R.id.ll_week).getVisibility());
		assertEquals(View.VISIBLE, edit.findViewById(R.id.ll_times).getVisibility());
		click(edit, R.id.ll_week);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		type(edit, R.id.et_times, "12345678901");
		// The field keeps at most four characters, so eleven typed digits become "1234".
		assertEquals("1234", text(edit, R.id.et_times));
		// another title: the rows go, and neither is stored
		pickPhrase(edit, R.id.ll_title, "明天上课记得带课本");
		// Picking a non-periodic title hides both rows again.
		assertEquals(View.GONE, edit.findViewById(R.id.ll_week).getVisibility());
		assertEquals(View.GONE, edit.findViewById(R.id.ll_times).getVisibility());
		click(edit, R.id.ll_dateTime);
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(edit, R.id.ll_partTime);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		complete(edit, matters, request);
		// get(0) is the reminder just saved, assuming 20005 started with no reminders.
		JsonObject t = tips(20005).get(0);
		assertEquals("明天上课记得带课本", t.get("title").getAsString());
		// Even though a period and times were entered earlier, the non-periodic title is stored
		// with periodType 0 and times 0.
		assertEquals(0, t.get("periodType").getAsInt());
		assertEquals(0, t.get("times").getAsInt());
	}

	@Test
	public void seeEditAndCancelAReminder() {
		MainActivity_ main = login();
		RemindMatterActivity_ matters = chooseStudent(main, 20001);
		int row = remarks(matters).indexOf("每天完成一页数学练习册并拍照上传");
		MatterDetailActivity_ detail = open(matters, row);
		// The record behind the opened row is found by scheduleId 2001 so its stored fields can be
		// compared with the screen.
		JsonObject t = StubServer.store().t("tips").stream().filter(o -> o.get("scheduleId").getAsInt() == 2001).findFirst().get();
		assertEquals("医疗定期提醒", text(detail, R.id.tv_title));
		assertEquals(t.get("dateTime").getAsString(), text(detail, R.id.tv_dateTime));
		LocalDate d = LocalDate.parse(t.get("dateTime").getAsString());
		// getDayOfWeek().getValue() runs from Monday = 1 to Sunday = 7, so it is lowered by one to
		// index the labels. A Wednesday gives 3, index 2, "周三".
		assertEquals("(" + new String[]{"周一", "周二", "周三", "周四", "周五", "周六", "周日"}[d.getDayOfWeek().getValue() - 1] + ")",
				text(detail, R.id.tv_dateweek));
		assertEquals("晚上", text(detail, R.id.tv_partTime));
		assertEquals("已知悉", text(detail, R.id.tv_status));
		assertEquals("每日", text(detail, R.id.tv_date_type));
		assertEquals("30", text(detail, R.id.tv_times));
		// edit: the form comes filled in; fewer times and another remark
		assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_add_remind_matter).getVisibility());
		click(detail, R.id.iv_add_remind_matter);
		Intent request = shadowOf(detail).peekNextStartedActivityForResult().intent;
		EditTextMatterActivity_ edit = next(detail, EditTextMatterActivity_.class);
		assertEquals("医疗定期提醒", text(edit, R.id.tv_title));
		// The editor opens filled with the reminder's values, including the period label and the
		// times.
		assertEquals("每日", text(edit, R.id.tv_date_type));
		assertEquals("30", text(edit, R.id.et_times));
		type(edit, R.id.et_times, "20");
		type(edit, R.id.et_remark, "每天完成两页练习册");
		complete(edit, detail, request);
		// After a successful edit the detail also finishes and passes result code 2 back to the
		// list.
		assertTrue(detail.isFinishing());
		assertEquals(2, shadowOf(detail).getResultCode());
		// The record is read again because the save changed it in the store.
		t = StubServer.store().t("tips").stream().filter(o -> o.get("scheduleId").getAsInt() == 2001).findFirst().get();
		assertEquals(20, t.get("times").getAsInt());
		assertEquals("每天完成两页练习册", t.get("remark").getAsString());
		// Fields the edit did not touch keep their stored values, and period "每日" is stored as
		// periodType 1.
		assertEquals("晚上", t.get("partTime").getAsString());
		assertEquals(1, t.get("periodType").getAsInt());
		// The detail was started for a result by the list, so its result is passed back on the
		// list's request to make the list reload.
		Intent detailRequest = shadowOf(matters).peekNextStartedActivityForResult().intent;
		shadowOf(matters).receiveResult(detailRequest, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		waitFor(() -> remarks(matters).contains("每天完成两页练习册"));
		// cancel the other one
		int other = remarks(matters).indexOf("周六上午带齐期中试卷来答疑");
		MatterDetailActivity_ second = open(matters, other);
		// Cancelling asks for confirmation, and only the positive button removes the reminder.
		click(second, R.id.btn_cancel);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(second::isFinishing);
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
		// One of the student's two reminders is left in the store.
		assertEquals(1, tips(20001).size());
		shadowOf(matters).receiveResult(shadowOf(matters).peekNextStartedActivityForResult().intent,
				shadowOf(second).getResultCode(), shadowOf(second).getResultIntent());
		// After the cancel result the list reloads and shows only the edited reminder.
		waitFor(() -> remarks(matters).equals(List.of("每天完成两页练习册")));
	}

	@Test
	public void aStudentsRemindersReloadWithNoOldReminderLeftToTap() {
		MainActivity_ main = login();
		RemindMatterActivity_ matters = chooseStudent(main, 20001);
		ListView lv = matters.findViewById(R.id.lv_remind_matter);
		// pulled down
		pullToRefresh(lv);
		// Straight after the pull no old row is shown, so none can be tapped during the reload.
		assertEquals(0, shownRows(lv, R.id.iv_read));
		settle();
		assertEquals(tips(20001).size(), remarks(matters).size());
		// back from an edit
		MatterDetailActivity_ detail = open(matters, 0);
		click(detail, R.id.iv_add_remind_matter);
		EditTextMatterActivity_ edit = next(detail, EditTextMatterActivity_.class);
		// The editor is saved unchanged. It still returns a result, which is enough to make the
		// detail and then the list reload.
		complete(edit, detail, shadowOf(detail).peekNextStartedActivityForResult().intent);
		shadowOf(matters).receiveResult(shadowOf(matters).peekNextStartedActivityForResult().intent,
				shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		// One frame is drawn so the check sees the list as it is shown after the result, before
		// the reload completes.
		nextFrame(lv);
		assertEquals(0, shownRows(lv, R.id.iv_read));
		settle();
		assertEquals(tips(20001).size(), remarks(matters).size());
		// back from a cancel
		MatterDetailActivity_ second = open(matters, 0);
		click(second, R.id.btn_cancel);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(second::isFinishing);
		shadowOf(matters).receiveResult(shadowOf(matters).peekNextStartedActivityForResult().intent,
				shadowOf(second).getResultCode(), shadowOf(second).getResultIntent());
		nextFrame(lv);
		assertEquals(0, shownRows(lv, R.id.iv_read));
		settle();
		assertEquals(1, remarks(matters).size());
	}

	@Test
	public void theEditIconOfAReminderThatCouldNotLoadDoesNothing() throws Exception {
		MainActivity_ main = login();
		RemindMatterActivity_ matters = chooseStudent(main, 20002);
		// cancelled meanwhile from another device: the detail is refused
		post("schedule/removeTips", "scheduleId", "2003");
		((ListView) matters.findViewById(R.id.lv_remind_matter)).performItemClick(null, 1, 0);
		MatterDetailActivity_ detail = next(matters, MatterDetailActivity_.class);
		// settle lets the failed detail fetch complete and show the server's message.
		settle();
		assertEquals("提醒不存在", ShadowToast.getTextOfLatestToast());
		click(detail, R.id.iv_add_remind_matter);
		// With no reminder loaded, the edit icon starts nothing and the detail stays open.
		assertEquals(null, shadowOf(detail).getNextStartedActivity());
		assertFalse(detail.isFinishing());
	}

	@Test
	public void cannedPhrasesAreBuiltInAndMineToAddAndDelete() {
		MainActivity_ main = login();
		RemindMatterActivity_ matters = chooseStudent(main, 20004);
		click(matters, R.id.btn_add);
		EditTextMatterActivity_ edit = next(matters, EditTextMatterActivity_.class);
		click(edit, R.id.ll_title);
		RemindQuickReplyActivity_ replies = next(edit, RemindQuickReplyActivity_.class);
		// The built-in phrases come first, so their count is the index where a user-added phrase
		// appears.
		int builtIn = rows(replies, R.id.lv_reply).size();
		// add my own, once forgetting the text
		click(replies, R.id.tv_add);
		Intent request = shadowOf(replies).peekNextStartedActivityForResult().intent;
		AddIllnessActivity_ add = next(replies, AddIllnessActivity_.class);
		click(add, R.id.btn_save);
		assertEquals("回复内容不能为空", ShadowToast.getTextOfLatestToast());
		// An empty reply is refused with a toast, and the add screen stays open.
		assertFalse(add.isFinishing());
		type(add, R.id.et_reply, "周末记得预习下一章");
		click(add, R.id.btn_save);
		assertTrue(add.isFinishing());
		shadowOf(replies).receiveResult(request, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		List<RemindQuickReply> l = rows(replies, R.id.lv_reply);
		assertEquals(builtIn + 1, l.size());
		// The new phrase is added after the built-in phrases.
		assertEquals("周末记得预习下一章", l.get(builtIn).messsage);
		// in edit mode a built-in phrase stays, mine goes
		ListView lv = replies.findViewById(R.id.lv_reply);
		click(replies, R.id.btn_edit);
		// In edit mode, tapping a built-in phrase only shows a refusal toast.
		lv.performItemClick(null, 0, 0);
		assertEquals("系统回复不能删除", ShadowToast.getTextOfLatestToast());
		// Tapping the user's own phrase deletes it, which brings the count back to builtIn.
		lv.performItemClick(null, builtIn, builtIn);
		assertEquals(builtIn, rows(replies, R.id.lv_reply).size());
		// a new screen reads them again from the database: mine is gone there too
		RemindQuickReplyActivity_ again = Robolectric.buildActivity(RemindQuickReplyActivity_.class).setup().get();
		assertEquals(builtIn, rows(again, R.id.lv_reply).size());
	}

	@Test
	public void aStudentsRemindersReadOnlyFromTheirOwnIntent() {
		login();
		// nothing in the app starts this screen: it runs as Android would start it, with the student's uid
		PatientMatterActivity_ a = Robolectric.buildActivity(PatientMatterActivity_.class,
				PatientMatterActivity_.intent(org.robolectric.RuntimeEnvironment.getApplication()).uid(20001).get()).setup().get();
		// The non-empty check keeps the wait from passing at once when both counts are still 0.
		waitFor(() -> remarks(a).size() == tips(20001).size() && !remarks(a).isEmpty());
		((ListView) a.findViewById(R.id.lv_remind_matter)).performItemClick(null, 1, 0);
		// This screen is read-only: tapping a row starts no detail.
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void pullingAStudentsOwnRemindersDownLeavesNoOldReminderShown() {
		login();
		PatientMatterActivity_ a = Robolectric.buildActivity(PatientMatterActivity_.class,
				PatientMatterActivity_.intent(org.robolectric.RuntimeEnvironment.getApplication()).uid(20001).get()).setup().get();
		waitFor(() -> remarks(a).size() == tips(20001).size() && !remarks(a).isEmpty());
		ListView lv = a.findViewById(R.id.lv_remind_matter);
		pullToRefresh(lv);
		// The student's own list also clears its rows straight after the pull.
		assertEquals(0, shownRows(lv, R.id.iv_read));
		settle();
		assertEquals(tips(20001).size(), remarks(a).size());
	}

	@Test
	public void dailyReminderPageFromTheSettings() {
		MainActivity_ main = login();
		// The settings are reached from the mine tab, then the settings and message-reminder
		// screens.
		click(main, R.id.tv_tab_mine);
		click(main, R.id.ll_setting);
		SettingActivity_ setting = next(main, SettingActivity_.class);
		click(setting, R.id.ll_message_reminder);
		SystemSettingActivity_ system = next(setting, SystemSettingActivity_.class);
		click(system, R.id.ll_daily_reminder);
		DailyReminderActivity_ daily = next(system, DailyReminderActivity_.class);
		assertTrue(text(daily, R.id.tv_daily_reminder).contains("日程提醒"));
		click(daily, R.id.tv_daily_reminder);
		// Tapping the reminder text closes the page.
		assertTrue(daily.isFinishing());
	}

	@Test
	public void theCountIsTheServersTotalAndMoreRowsLoadOnRequest() throws Exception {
		MainActivity_ main = login();
		// The students are every user with userType 1, and more than ten are needed so the list
		// fills more than one page.
		List<Integer> students = StubServer.store().t("users").stream().filter(u -> u.get("userType").getAsInt() == 1)
				.map(u -> u.get("uid").getAsInt()).collect(Collectors.toList());
		assertTrue(students.size() > 10);
		for (int uid : students)
			if (tips(uid).isEmpty()) post("schedule/saveTips", "patientId", uid + "", "title", "某一医疗事项",
					"date", LocalDate.now().toString(), "partTime", "上午");
		RemindPatientActivity_ patients = remindPatients(main);
		// The first load shows ten rows while the label shows the server's full total.
		assertEquals(10, rows(patients, R.id.lv_remind_patient).size());
		assertEquals(students.size() + "", text(patients, R.id.tv_totalCount));
		ListView lv = patients.findViewById(R.id.lv_remind_patient);
		// The full adapter counts the header and footer views, so its last view is the footer.
		// Clicking it asks for the next page.
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
		waitFor(() -> rows(patients, R.id.lv_remind_patient).size() == students.size());
	}

	@Test
	public void refusedAndExpiredReminderRequests() throws Exception {
		MainActivity_ main = login();
		RemindMatterActivity_ matters = chooseStudent(main, 20002);
		MatterDetailActivity_ detail = open(matters, 0);
		click(detail, R.id.iv_add_remind_matter);
		EditTextMatterActivity_ edit = next(detail, EditTextMatterActivity_.class);
		// cancelled meanwhile from another device: the edit is refused with the server's message
		post("schedule/removeTips", "scheduleId", "2003");
		click(edit, R.id.btn_complete);
		// The server's refusal message is shown as a toast, and the editor stays open.
		waitFor(() -> "提醒不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(edit.isFinishing());
		// The store check shows the removal stands and the edit did not create a new reminder.
		assertTrue(tips(20002).isEmpty());
		// the session expired: back to login
		StubServer.store().user(10001).addProperty("token", "elsewhere");
		click(edit, R.id.btn_complete);
		waitFor(edit::isFinishing);
		// The expired session closes the editor and opens the login screen.
		next(edit, LoginActivity_.class);
	}
}
