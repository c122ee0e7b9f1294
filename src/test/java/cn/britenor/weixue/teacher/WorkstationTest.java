/*
 * Drives the teacher app's main screen and schedule screens under Robolectric against a stub
 * server whose in-memory store the tests read as the expected data. Expected values are rebuilt
 * from the store's rows relative to today. These cover the workbench counts, the day's agenda, the
 * month calendar's per-day counts and a date search. They also cover a schedule item's details and
 * cancellation, adding an item for a student, refused and expired requests, and chat
 * notifications. Calendar checks capture the text a view draws through a recording Canvas, keep
 * the smallest-size texts as day counts, and compare them with counts built from the store.
 * Several tests check a list between a reload starting and finishing, then again after settle(),
 * so that stale rows are caught.
 */
package cn.britenor.weixue.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.GetWorkBenchData;
import cn.britenor.weixue.library.entity.Schedule;
import cn.britenor.weixue.library.widget.CalendarView;
import cn.britenor.weixue.stubserver.StubServer;
import cn.britenor.weixue.teacher.service.MyService;
import cn.britenor.weixue.teacher.ui.CalendarActivity_;
import cn.britenor.weixue.teacher.ui.LoginActivity_;
import cn.britenor.weixue.teacher.ui.MainActivity_;
import cn.britenor.weixue.teacher.ui.PatientSelectActivity_;
import cn.britenor.weixue.teacher.ui.ScheduleActivity_;
import cn.britenor.weixue.teacher.ui.ScheduleDetailActivity_;
import cn.britenor.weixue.teacher.ui.SearchDateActivity_;
import cn.britenor.weixue.teacher.utils.Global;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** Area 2: main screen, workstation and schedule. */
@RunWith(RobolectricTestRunner.class)
public class WorkstationTest extends ScreenTestBase {
	/**
	 * Fixed once when the class loads; every expected date below is built from it.
	 */
	private static final LocalDate TODAY = LocalDate.now();

	/** The titles a schedule list shows. */
	private static List<String> titles(Object from, int id) {
		// Accepts either a View or an Activity to search for the list. A list with no adapter yet
		// gives an empty list, so waits comparing against it simply keep waiting.
		ListAdapter a = ((ListView) (from instanceof View ? ((View) from).findViewById(id)
				: ((android.app.Activity) from).findViewById(id))).getAdapter();
		List<String> l = new ArrayList<>();
		for (int k = 0; a != null && k < a.getCount(); k++) l.add(((Schedule) a.getItem(k)).getTitle());
		return l;
	}

	/** The titles of my schedule items on a date, as the store keeps them, in time order. */
	private static List<String> stored(LocalDate d) {
		// Keeps teacher 10001's rows whose dateTime equals the ISO form that LocalDate.toString
		// gives, such as yyyy-MM-dd. It sorts them by the partTime string, the order the screens
		// are expected to list them in.
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject o : StubServer.store().t("schedules"))
			if (o.get("ownerUid").getAsInt() == 10001 && o.get("dateTime").getAsString().equals(d.toString())) rows.add(o);
		rows.sort((x, y) -> x.get("partTime").getAsString().compareTo(y.get("partTime").getAsString()));
		List<String> l = new ArrayList<>();
		for (JsonObject o : rows) l.add(o.get("title").getAsString());
		return l;
	}

	static View popupView(int id) {
		// Uses the popup window the application showed last, so it must follow the click that
		// opens the popup.
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return p.getContentView().findViewById(id);
	}

	private static void tap(View v, float x, float y) {
		// Sends only an ACTION_UP with equal down and event times and no ACTION_DOWN before it;
		// the tests rely on the calendar acting on that single event.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The day counts a calendar draws: the texts in its smallest type. */
	private static List<String> drawnCounts(View v) {
		List<String> texts = new ArrayList<>();
		List<Float> sizes = new ArrayList<>();
		// Drawing into a bitmap the view's own size through a Canvas whose drawText records each
		// string and its text size replaces looking at pixels.
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String s, float x, float y, Paint paint) {
				texts.add(s);
				sizes.add(paint.getTextSize());
			}
		});
		// With no text drawn, min is 0 and the loop adds nothing.
		float min = sizes.stream().min(Float::compare).orElse(0f);
		List<String> counts = new ArrayList<>();
		// Keeps the texts drawn at the smallest size, but only when the first text drawn is
		// larger. For sizes 40, 40, 20, 40, 20 it keeps the third and fifth texts. If everything
		// shares one size, as when a month has no counts, the result is empty, which matches
		// storedCounts for a month with no items.
		for (int k = 0; k < texts.size(); k++) if (sizes.get(k) == min && sizes.get(0) != min) counts.add(texts.get(k));
		return counts;
	}

	/** The counts of my items on each day of a month that has any, as the store keeps them. */
	private static List<String> storedCounts(LocalDate month) {
		List<String> l = new ArrayList<>();
		// Walks the month day by day and adds a count for each day that has items. The list is
		// compared in order with drawnCounts, so the calendar must draw its counts in day order
		// for the checks to pass.
		for (LocalDate d = month.withDayOfMonth(1); d.getMonth() == month.getMonth(); d = d.plusDays(1))
			if (!stored(d).isEmpty()) l.add(stored(d).size() + "");
		return l;
	}

	@Test
	public void workstationShowsTheWorkbenchCountsAndBadges() {
		MainActivity_ main = login();
		waitFor(() -> Global.getGetWorkBenchData() != null && !text(main, R.id.tv_integral).isEmpty());
		GetWorkBenchData w = Global.getGetWorkBenchData();
		// The work badge is expected to show the sum of the five workbench counts.
		int total = w.getReservationCount() + w.getInviteCount() + w.getTipsPatientCount() + w.getNotice() + w.getVipApplyCount();
		assertTrue(total > 0);
		assertEquals(total + "", text(main, R.id.tv_count_work));
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_count_work).getVisibility());
		assertEquals(w.getIntegral() + "", text(main, R.id.tv_integral));
		assertEquals("+" + w.getIntegralAdd(), text(main, R.id.tv_integral_add));
		assertEquals(w.getNotice() > 0 ? View.VISIBLE : View.GONE, main.findViewById(R.id.iv_point).getVisibility());
		// the counts are the server's: an appointment settled elsewhere leaves the badge when the tab shows again
		StubServer.store().t("reservations").stream().filter(o -> o.get("teacherUid").getAsInt() == 10001
				&& o.get("status").getAsInt() == 0).findFirst().get().addProperty("status", 1);
		click(main, R.id.tv_tab_message);
		click(main, R.id.tv_tab_work);
		waitFor(() -> text(main, R.id.tv_count_work).equals(total - 1 + ""));
	}

	@Test
	public void workStatusIsSentAndShown() {
		MainActivity_ main = login();
		click(main, R.id.tv_status);
		// Each status in the popup is sent to the server, which stores 2 for busy and 3 for
		// vacation; the label follows.
		popupView(R.id.ll_busy).performClick();
		settle();
		assertEquals(2, StubServer.store().user(10001).get("workStatus").getAsInt());
		assertEquals("忙碌", text(main, R.id.tv_status));
		click(main, R.id.tv_status);
		popupView(R.id.ll_vacation).performClick();
		settle();
		assertEquals(3, StubServer.store().user(10001).get("workStatus").getAsInt());
		assertEquals("休假中", text(main, R.id.tv_status));
	}

	@Test
	public void agendaStepsToThePreviousAndNextDay() {
		MainActivity_ main = login();
		waitFor(() -> titles(main, R.id.lv_schedule).equals(stored(TODAY)) && !stored(TODAY).isEmpty());
		click(main, R.id.iv_nextday);
		waitFor(() -> titles(main, R.id.lv_schedule).equals(stored(TODAY.plusDays(1))));
		// The header shows year, zero-padded month and zero-padded day with their Chinese unit
		// marks.
		assertEquals(String.format("%d年%02d月%02d日", TODAY.plusDays(1).getYear(), TODAY.plusDays(1).getMonthValue(),
				TODAY.plusDays(1).getDayOfMonth()), text(main, R.id.tv_dateTime));
		// Two steps back from tomorrow land on yesterday.
		click(main, R.id.iv_lastday);
		click(main, R.id.iv_lastday);
		waitFor(() -> titles(main, R.id.lv_schedule).equals(stored(TODAY.minusDays(1))));
	}

	@Test
	public void theNextDayLeavesNoItemOfTodayToTap() {
		MainActivity_ main = login();
		ListView lv = main.findViewById(R.id.lv_schedule);
		waitFor(() -> titles(main, R.id.lv_schedule).equals(stored(TODAY)) && !stored(TODAY).isEmpty());
		// performClick directly, then one frame, checks that the old day's rows are gone before
		// the new day's data arrives; settle() then lets the load finish.
		main.findViewById(R.id.iv_nextday).performClick();
		nextFrame(lv);
		assertEquals(0, shownRows(lv, R.id.tv_title));
		settle();
		assertEquals(stored(TODAY.plusDays(1)), titles(main, R.id.lv_schedule));
	}

	@Test
	public void calendarShowsMonthCountsOtherMonthsAndADaysItems() {
		MainActivity_ main = login();
		click(main, R.id.iv_schedule);
		ScheduleActivity_ schedule = next(main, ScheduleActivity_.class);
		CalendarView cv = schedule.findViewById(R.id.cv_data);
		// The calendar has to draw the same per-day counts the store holds for this month, and
		// today's items must list; the non-empty check makes the seed prove something.
		waitFor(() -> drawnCounts(cv).equals(storedCounts(TODAY)) && !storedCounts(TODAY).isEmpty());
		waitFor(() -> titles(schedule, R.id.lv_schedule).equals(stored(TODAY)));
		// the next month and back
		LocalDate nextMonth = TODAY.plusMonths(1);
		click(schedule, R.id.btn_right);
		assertEquals(String.format("%d年%02d月", nextMonth.getYear(), nextMonth.getMonthValue()), text(schedule, R.id.tv_title));
		waitFor(() -> drawnCounts(cv).equals(storedCounts(nextMonth)));
		click(schedule, R.id.btn_left);
		waitFor(() -> drawnCounts(cv).equals(storedCounts(TODAY)));
		// tap another day of this month that has items
		LocalDate day = java.util.stream.Stream.of(TODAY.plusDays(1), TODAY.minusDays(2), TODAY.plusDays(3), TODAY.minusDays(3))
				.filter(d -> d.getMonth() == TODAY.getMonth() && !stored(d).isEmpty()).findFirst().get();
		// DayOfWeek runs from Monday 1 to Sunday 7, so % 7 puts Sunday in column 0, and cell is
		// that first-day offset plus the day's index. For a month starting on Wednesday (3), day
		// 10 gives cell 12: column 5, week row 1.
		int cell = TODAY.withDayOfMonth(1).getDayOfWeek().getValue() % 7 + day.getDayOfMonth() - 1;
		// The view is split into 7 columns and 7 rows with the top row skipped, so +1.5 aims at
		// the middle of the week row below it. Cell 12 becomes x = width/7 × 5.5 and y = height/7
		// × 2.5.
		tap(cv, cv.getWidth() / 7f * (cell % 7 + 0.5f), cv.getHeight() / 7f * (cell / 7 + 1.5f));
		waitFor(() -> titles(schedule, R.id.lv_schedule).equals(stored(day)));
	}

	@Test
	public void theCalendarsItemsReloadWithNoOldItemLeftToTap() {
		MainActivity_ main = login();
		click(main, R.id.iv_schedule);
		ScheduleActivity_ schedule = next(main, ScheduleActivity_.class);
		CalendarView cv = schedule.findViewById(R.id.cv_data);
		ListView lv = schedule.findViewById(R.id.lv_schedule);
		waitFor(() -> titles(schedule, R.id.lv_schedule).equals(stored(TODAY)) && !stored(TODAY).isEmpty());
		// back from one of the items
		lv.performItemClick(null, 0, 0);
		next(schedule, ScheduleDetailActivity_.class);
		// Pausing and resuming the schedule screen by hand stands in for coming back from the
		// detail screen; the resume reloads the list, and the next frame must show no old rows.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(schedule);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(schedule);
		nextFrame(lv);
		assertEquals(0, shownRows(lv, R.id.tv_title));
		settle();
		assertEquals(stored(TODAY), titles(schedule, R.id.lv_schedule));
		// another day
		LocalDate day = TODAY.getDayOfMonth() == 1 ? TODAY.plusDays(1) : TODAY.minusDays(1);
		int cell = TODAY.withDayOfMonth(1).getDayOfWeek().getValue() % 7 + day.getDayOfMonth() - 1;
		tap(cv, cv.getWidth() / 7f * (cell % 7 + 0.5f), cv.getHeight() / 7f * (cell / 7 + 1.5f));
		nextFrame(lv);
		assertEquals(0, shownRows(lv, R.id.tv_title));
		settle();
		assertEquals(stored(day), titles(schedule, R.id.lv_schedule));
	}

	@Test
	public void searchByDateListsThatDay() {
		MainActivity_ main = login();
		click(main, R.id.iv_schedule);
		ScheduleActivity_ schedule = next(main, ScheduleActivity_.class);
		click(schedule, R.id.iv_search);
		LocalDate d = TODAY.plusDays(1);
		((DatePicker) popupView(R.id.datepicker)).updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
		popupView(R.id.btn_sure).performClick();
		SearchDateActivity_ search = next(schedule, SearchDateActivity_.class);
		// The search screen's title is the ISO date followed by a fixed suffix.
		assertEquals(d + "日程安排", text(search, R.id.tv_back));
		waitFor(() -> !stored(d).isEmpty() && titles(search, R.id.lv_search_date).equals(stored(d)));
	}

	@Test
	public void agendaRowOpensTheDetailAndCancelsIt() {
		MainActivity_ main = login();
		ListView lv = main.findViewById(R.id.lv_schedule);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		Schedule first = (Schedule) lv.getAdapter().getItem(0);
		lv.performItemClick(null, 0, 0);
		ScheduleDetailActivity_ detail = next(main, ScheduleDetailActivity_.class);
		waitFor(() -> text(detail, R.id.tv_title).equals(first.getTitle()));
		JsonObject row = StubServer.store().t("schedules").stream()
				.filter(o -> o.get("scheduleId").getAsInt() == first.getScheduleId()).findFirst().get();
		assertEquals(row.get("partTime").getAsString(), text(detail, R.id.tv_partTime));
		assertEquals(TODAY.toString(), text(detail, R.id.tv_dateTime));
		// Weekday labels are indexed by DayOfWeek value minus one, Monday first.
		assertEquals(new String[]{"周一", "周二", "周三", "周四", "周五", "周六", "周日"}[TODAY.getDayOfWeek().getValue() - 1],
				text(detail, R.id.tv_week));
		assertEquals(StubServer.store().user(row.get("patientId").getAsInt()).get("realname").getAsString(), text(detail, R.id.tv_patient));
		// The remind flag appears as a yes or no label.
		assertEquals(row.get("remind").getAsBoolean() ? "是" : "否", text(detail, R.id.tv_remind));
		click(detail, R.id.btn_cancel);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(detail::isFinishing);
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
		// Cancelling removes the row from the store; this check assumes no other item that day
		// shares the title.
		assertFalse(stored(TODAY).contains(first.getTitle()));
	}

	@Test
	public void addAScheduleForAStudentShowsInTheAgendaAndCalendar() {
		MainActivity_ main = login();
		click(main, R.id.iv_schedule_add);
		CalendarActivity_ add = next(main, CalendarActivity_.class);
		int before = StubServer.store().t("schedules").size();
		// forgetting the title sends nothing
		click(add, R.id.btn_complete);
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		assertEquals(before, StubServer.store().t("schedules").size());
		// pick the student
		click(add, R.id.ll_patient_select);
		// The request intent is kept so each picker's result can be fed back through
		// receiveResult, since the result is delivered to the form by hand here.
		Intent pick = shadowOf(add).peekNextStartedActivityForResult().intent;
		PatientSelectActivity_ select = next(add, PatientSelectActivity_.class);
		ListView lv = select.findViewById(R.id.lv_patient_select);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 1);
		// Picks the list's second entry, which the wait above ensures exists.
		lv.performItemClick(null, 1, 1);
		click(select, R.id.btn_sure);
		assertTrue(select.isFinishing());
		shadowOf(add).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		String student = text(add, R.id.tv_realname);
		// opened again and confirmed at once, the picker keeps that student
		click(add, R.id.ll_patient_select);
		PatientSelectActivity_ again = next(add, PatientSelectActivity_.class);
		waitFor(() -> ((ListView) again.findViewById(R.id.lv_patient_select)).getAdapter() != null);
		click(again, R.id.btn_sure);
		shadowOf(add).receiveResult(pick, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
		assertEquals(student, text(add, R.id.tv_realname));
		// The expected patientId is the uid of the first user with the shown name.
		JsonObject chosen = StubServer.store().t("users").stream()
				.filter(u -> u.get("realname").getAsString().equals(student)).findFirst().get();
		// title, date, part of the day, remind me, remark
		click(add, R.id.iv_add_title);
		AlertDialog titleDialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(titleDialog).getView()).setText("  分式方程答疑 ");
		titleDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		LocalDate d = TODAY.plusDays(2);
		click(add, R.id.tv_dateTime);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(add, R.id.tv_partTime);
		// The second part-of-day item is stored as its label, checked below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		click(add, R.id.cb_selector);
		type(add, R.id.et_remark, "带上练习册");
		click(add, R.id.btn_complete);
		waitFor(add::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		// The new row is expected at index before, that is, appended to the end of the table.
		JsonObject saved = StubServer.store().t("schedules").get(before);
		assertEquals("分式方程答疑", saved.get("title").getAsString());
		assertEquals(d.toString(), saved.get("dateTime").getAsString());
		assertEquals("下午", saved.get("partTime").getAsString());
		assertEquals("带上练习册", saved.get("remark").getAsString());
		assertTrue(saved.get("remind").getAsBoolean());
		assertEquals(chosen.get("uid").getAsInt(), saved.get("patientId").getAsInt());
		// in the agenda two days on, and in the calendar's counts
		click(main, R.id.iv_nextday);
		click(main, R.id.iv_nextday);
		waitFor(() -> titles(main, R.id.lv_schedule).contains("分式方程答疑"));
		click(main, R.id.iv_schedule);
		ScheduleActivity_ schedule = next(main, ScheduleActivity_.class);
		// Today plus two can fall in the next month; the calendar then has to move forward once
		// before counts are compared.
		if (d.getMonth() != TODAY.getMonth()) click(schedule, R.id.btn_right);
		waitFor(() -> drawnCounts(schedule.findViewById(R.id.cv_data)).equals(storedCounts(d)));
	}

	@Test
	public void refusedAndExpiredRequestsOnTheSchedule() {
		MainActivity_ main = login();
		// a refused save shows the server's message and keeps the form
		click(main, R.id.iv_schedule_add);
		CalendarActivity_ add = next(main, CalendarActivity_.class);
		// the student picked has left the service meanwhile
		click(add, R.id.ll_patient_select);
		Intent pick = shadowOf(add).peekNextStartedActivityForResult().intent;
		// Result code 2 with a linkmanUid that has no user in the store selects a student the
		// server rejects with its not-found message. The form must stay open and add no row.
		shadowOf(add).receiveResult(pick, 2, new Intent().putExtra("realname", "赵同学").putExtra("linkmanUid", 29999));
		click(add, R.id.iv_add_title);
		AlertDialog titleDialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(titleDialog).getView()).setText("答疑");
		titleDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(add, R.id.tv_dateTime);
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(add, R.id.tv_partTime);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		int before = StubServer.store().t("schedules").size();
		click(add, R.id.btn_complete);
		waitFor(() -> "学生不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(add.isFinishing());
		assertEquals(before, StubServer.store().t("schedules").size());
		// an expired session (the teacher logged in elsewhere) leads back to login
		StubServer.store().user(10001).addProperty("token", "elsewhere");
		click(add, R.id.btn_complete);
		waitFor(add::isFinishing);
		next(add, LoginActivity_.class);
	}

	@Test
	public void chatMessageNotifiesAsTheRingAndShakeSettingsSay() {
		MainActivity_ main = login();
		// Signing in starts MyService; building and starting it here lets it handle the incoming
		// messages.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(MyService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(MyService.class, started).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
		// ring off, shake on
		main.getSharedPreferences(cn.britenor.weixue.teacher.utils.Settings.preferencesName, Context.MODE_PRIVATE).edit()
				.putBoolean(Global.RING, false).putBoolean(Global.SHAKE, true).commit();
		EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		m.setFrom("20001");
		m.addBody(new TextMessageBody("老师，明天几点上课？"));
		EMChatManager.getInstance().importMessage(m, true);
		waitFor(() -> shadowOf(nm).size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("老师，明天几点上课？", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Sound is checked on the notification's channel rather than on the notification itself,
		// so the ring setting has to be reflected in which channel is used.
		assertNull(nm.getNotificationChannel(n.getChannelId()).getSound());
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
		// ring on, shake off
		nm.cancelAll();
		// Resetting the vibrator shadow makes the zero-millisecond check below apply to the second
		// message alone.
		org.robolectric.shadows.ShadowVibrator.reset();
		main.getSharedPreferences(cn.britenor.weixue.teacher.utils.Settings.preferencesName, Context.MODE_PRIVATE).edit()
				.putBoolean(Global.RING, true).putBoolean(Global.SHAKE, false).commit();
		EMMessage voice = EMMessage.createReceiveMessage(EMMessage.Type.VOICE);
		voice.setFrom("20002");
		EMChatManager.getInstance().importMessage(voice, true);
		waitFor(() -> shadowOf(nm).size() == 1);
		n = shadowOf(nm).getAllNotifications().get(0);
		// A voice message has no text body, so the notification shows a bracketed placeholder
		// label instead.
		assertEquals("[语音]", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue(nm.getNotificationChannel(n.getChannelId()).getSound() != null);
		assertEquals(0, shadowOf(vibrator).getMilliseconds());
		// the main screen, shown again, counts both as unread on the messages tab
		MainActivity_ again = Robolectric.buildActivity(MainActivity_.class).setup().get();
		assertEquals("2", text(again, R.id.tv_count_message));
	}
}
