/*
 * Robolectric tests that drive the teacher app's student screens end to end against StubServer,
 * whose store the tests read and change directly to set up and check server state. Each test first
 * logs in, then opens a screen either through the UI with next(...) or by building the activity
 * straight from its intent. It waits on list counts or toasts, because replies arrive
 * asynchronously and settle() drains them. Small helpers find store rows, unwrap list header
 * adapters, click buttons inside adapter rows, post bulk data over HTTP, and script media players
 * and the microphone through Robolectric shadows.
 */
package cn.britenor.weixue.teacher;

import static cn.britenor.weixue.teacher.ContactsTest.friends;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.Contact;
import cn.britenor.weixue.library.entity.FollowRecord;
import cn.britenor.weixue.library.entity.PatientBookDetail;
import cn.britenor.weixue.library.entity.PatientBookList;
import cn.britenor.weixue.library.entity.RemindPatient;
import cn.britenor.weixue.library.entity.Request;
import cn.britenor.weixue.stubserver.StubServer;
import cn.britenor.weixue.teacher.adapter.BrowseRecordListViewAdapter;
import cn.britenor.weixue.teacher.ui.AddCaseHistoryActivity_;
import cn.britenor.weixue.teacher.ui.AddFollowRecordActivity_;
import cn.britenor.weixue.teacher.ui.BrowseRecordActivity;
import cn.britenor.weixue.teacher.ui.BrowseRecordActivity_;
import cn.britenor.weixue.teacher.ui.CalendarActivity_;
import cn.britenor.weixue.teacher.ui.CaseHistoryActivity_;
import cn.britenor.weixue.teacher.ui.EditCaseHistoryActivity_;
import cn.britenor.weixue.teacher.ui.FollowRecordActivity_;
import cn.britenor.weixue.teacher.ui.LoginActivity_;
import cn.britenor.weixue.teacher.ui.MainActivity_;
import cn.britenor.weixue.teacher.ui.MyPatientActivity_;
import cn.britenor.weixue.teacher.ui.NewPatientActivity_;
import cn.britenor.weixue.teacher.ui.PatientActivity_;
import cn.britenor.weixue.teacher.ui.PatientFilesActivity_;
import cn.britenor.weixue.teacher.ui.PatientRequestActivity_;
import cn.britenor.weixue.teacher.ui.PatientSelectActivity_;
import cn.britenor.weixue.teacher.ui.PeerRecommendPatientActivity_;
import cn.britenor.weixue.teacher.ui.PhotoViewActivity_;
import cn.britenor.weixue.teacher.ui.VIPPatientListActivity_;

import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.nio.charset.StandardCharsets;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

/** Area 4: students. */
@RunWith(RobolectricTestRunner.class)
public class StudentsTest extends ScreenTestBase {

	private static void confirm() {
		// Takes the most recently shown AlertDialog and presses its positive button, so it must
		// run right after the click that opened a confirmation.
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static JsonObject row(String table, String key, int id) {
		// Linear scan of the store table, returning the first row whose key equals id, or null
		// when none does; a row without that key throws on get(key).getAsInt().
		for (JsonObject o : StubServer.store().t(table)) {
			if (o.get(key).getAsInt() == id) {
				return o;
			}
		}
		return null;
	}

	/** Opens the Contacts tab once the contacts are synced and returns its student list. */
	private static ListView students(MainActivity_ main) {
		click(main, R.id.tv_tab_contact);
		ListView lv = main.findViewById(R.id.lv_patient);
		// More than three contacts must be listed before the sync counts as done; positions 0, 1
		// and 2 are clicked elsewhere as fixed entries that open other screens.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 3);
		settle(); // both contact syncs of the start have landed
		return lv;
	}

	/** Waits until loopj runs no request and its replies are handled. */
	private static int position(Adapter a, String realname) {
		// Finds the adapter index of the first Contact with this realname and throws an
		// AssertionError if there is none, so a missing student fails loudly instead of clicking
		// row -1.
		for (int i = 0; i < a.getCount(); i++) {
			if (realname.equals(((Contact) a.getItem(i)).realname)) {
				return i;
			}
		}
		throw new AssertionError(realname + " not listed");
	}

	private static PatientFilesActivity_ openFile(MainActivity_ main, String realname) {
		ListView lv = students(main);
		// A null view and id 0 are enough here because the list's item click listener is given
		// only the position.
		lv.performItemClick(null, position(lv.getAdapter(), realname), 0);
		PatientFilesActivity_ file = next(main, PatientFilesActivity_.class);
		// An empty name field means the file has not loaded yet; waiting for any text keeps later
		// assertions from reading a blank form.
		waitFor(() -> !text(file, R.id.et_realname).isEmpty());
		return file;
	}

	/** The rows an XListView or ListView shows, without its header and footer. */
	private static Adapter rows(ListView lv) {
		Adapter a = lv.getAdapter();
		// Header and footer rows shift positions, so the wrapped adapter is returned to index data
		// rows from 0.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static int count(ListView lv) {
		// -1 means no adapter has been set yet, which lets callers tell "not loaded" apart from
		// "loaded with zero rows"; for example, count(lv) >= 0 waits only for an adapter.
		return lv.getAdapter() == null ? -1 : rows(lv).getCount();
	}

	/** Clicks the view id inside the row at position of the list, as drawn by its adapter. */
	private static void clickInRow(ListView lv, int position, int id) {
		// The row is built fresh with a null convertView, so the click goes to the listener the
		// adapter binds in getView; idling the main looper then runs whatever the click posted.
		rows(lv).getView(position, null, lv).findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int status(String table, String key, int id) {
		// Throws a NullPointerException if the row is absent; tests call it only for ids seeded in
		// the store.
		return row(table, key, id).get("status").getAsInt();
	}

	/** Posts a form to the stub server as the logged-in teacher, for data a test needs in bulk. */
	private static void post(String path, String... kv) throws Exception {
		// The form starts with user 10001's current token, so these posts go through as that user
		// unless a test has replaced the token.
		StringBuilder form = new StringBuilder("token=" + StubServer.store().user(10001).get("token").getAsString());
		// kv alternates field name and value, for example ("itemId", "4102") gives &itemId=4102;
		// only values are URL-encoded, and an odd count throws on kv[k + 1].
		for (int k = 0; k < kv.length; k += 2) {
			form.append('&').append(kv[k]).append('=').append(URLEncoder.encode(kv[k + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(StubServer.BASE + "/api/" + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
		// Reading the reply makes the request actually complete before the method returns; with
		// HttpURLConnection a non-2xx reply throws an IOException here and fails the test.
		c.getInputStream().readAllBytes();
	}

	/**
	 * Removing a student must end the friendship in the store and delete the local Contact row for
	 * uid 20001.
	 */
	@Test
	public void studentFileShowsAndRemovesTheStudent() {
		MainActivity_ main = login();
		PatientFilesActivity_ file = openFile(main, "王子涵");
		assertEquals("王子涵", text(file, R.id.et_realname));
		assertEquals(View.VISIBLE, file.findViewById(R.id.btn_delete).getVisibility());
		click(file, R.id.btn_delete);
		confirm();
		waitFor(file::isFinishing);
		assertFalse(friends(10001, 20001));
		// Contact rows live in the ActiveAndroid database, so the check queries it directly rather
		// than the list.
		assertNull(new Select().from(Contact.class).where("uid=?", "20001").executeSingle());
	}

	@Test
	public void selfRecommendedStudentsAcceptedFromMessagesAndIgnoredFromContacts() {
		MainActivity_ main = login();
		click(main, R.id.tv_tab_message);
		click(main, R.id.ll_patient_request);
		PatientRequestActivity_ fromMessages = next(main, PatientRequestActivity_.class);
		ListView lv = fromMessages.findViewById(R.id.lv_self_patient);
		// Two pending requests are seeded; accepting the first should leave one.
		waitFor(() -> count(lv) == 2);
		assertEquals("黄诗琪", ((Request) rows(lv).getItem(0)).getRealname());
		clickInRow(lv, 0, R.id.btn_pass);
		waitFor(() -> count(lv) == 1);
		assertTrue(friends(10001, 20007));
		// The new friend reaches the local Contact table asynchronously, so the test waits for the
		// row keyed by uid and owning userid.
		waitFor(() -> new Select().from(Contact.class).where("uid=? and userid=?", "20007", "10001").executeSingle() != null);

		ListView contacts = students(main);
		contacts.performItemClick(null, 1, 0);
		NewPatientActivity_ fromContacts = next(main, NewPatientActivity_.class);
		ListView lv2 = fromContacts.findViewById(R.id.lv_self_patient);
		waitFor(() -> count(lv2) == 1);
		clickInRow(lv2, 0, R.id.btn_ignore);
		waitFor(fromContacts::isFinishing);
		// Status 2 is how the store marks an ignored request; the friendship must not be created.
		assertEquals(2, status("requests", "requestId", 9001));
		assertFalse(friends(10001, 20006));
	}

	@Test
	public void recommendedStudentsAcceptedFromContactsAndIgnoredFromMessages() {
		MainActivity_ main = login();
		students(main).performItemClick(null, 0, 0);
		MyPatientActivity_ fromContacts = next(main, MyPatientActivity_.class);
		ListView lv = fromContacts.findViewById(R.id.lv_doctor_patient);
		waitFor(() -> count(lv) == 2);
		assertEquals("吴佳怡", ((Request) rows(lv).getItem(0)).getRealname());
		clickInRow(lv, 0, R.id.btn_pass);
		waitFor(() -> count(lv) == 1);
		assertTrue(friends(10001, 20009));
		waitFor(() -> new Select().from(Contact.class).where("uid=? and userid=?", "20009", "10001").executeSingle() != null);

		click(main, R.id.tv_tab_message);
		click(main, R.id.ll_peer_recommend_patient);
		PeerRecommendPatientActivity_ fromMessages = next(main, PeerRecommendPatientActivity_.class);
		ListView lv2 = fromMessages.findViewById(R.id.lv_doctor_patient);
		waitFor(() -> count(lv2) == 1);
		assertEquals("周子轩", ((Request) rows(lv2).getItem(0)).getRealname());
		clickInRow(lv2, 0, R.id.btn_ignore);
		waitFor(fromMessages::isFinishing);
		// Request 9003 is the one left after the accept above, so ignoring it gives it status 2.
		assertEquals(2, status("requests", "requestId", 9003));
	}

	/**
	 * After a pull-down refresh no stale row carrying an accept button may stay drawn; once the
	 * reload settles, the same two rows return.
	 */
	@Test
	public void studentRequestsPulledDownLeaveNoOldRowToTap() {
		login();
		NewPatientActivity_ self = Robolectric.buildActivity(NewPatientActivity_.class).setup().get();
		ListView lv = self.findViewById(R.id.lv_self_patient);
		waitFor(() -> count(lv) == 2);
		pullToRefresh(lv);
		assertEquals(0, shownRows(lv, R.id.btn_pass));
		settle();
		assertEquals(2, count(lv));

		// The same check for the recommended-requests screen.
		MyPatientActivity_ recommended = Robolectric.buildActivity(MyPatientActivity_.class).setup().get();
		ListView lv2 = recommended.findViewById(R.id.lv_doctor_patient);
		waitFor(() -> count(lv2) == 2);
		pullToRefresh(lv2);
		assertEquals(0, shownRows(lv2, R.id.btn_pass));
		settle();
		assertEquals(2, count(lv2));
	}

	/**
	 * Contacts entry 2 opens the member list; a file opened from there hides the delete button.
	 */
	@Test
	public void memberStudentsOpenTheirFileWithoutDelete() {
		MainActivity_ main = login();
		students(main).performItemClick(null, 2, 0);
		VIPPatientListActivity_ vips = next(main, VIPPatientListActivity_.class);
		ListView lv = vips.findViewById(R.id.lv_vip_patient);
		waitFor(() -> count(lv) == 2);
		lv.performItemClick(null, 1, 0);
		PatientFilesActivity_ file = next(vips, PatientFilesActivity_.class);
		waitFor(() -> !text(file, R.id.et_realname).isEmpty());
		assertEquals("李思远", text(file, R.id.et_realname));
		assertEquals(View.GONE, file.findViewById(R.id.btn_delete).getVisibility());
	}

	/**
	 * Confirms reservation 8001 on its second time slot, then declines reservation 8002 with the
	 * first reason offered.
	 */
	@Test
	public void appointmentConfirmedOnTheChosenSlotAndAnotherDeclined() {
		MainActivity_ main = login();
		click(main, R.id.ll_patient_appointment);
		PatientActivity_ orders = next(main, PatientActivity_.class);
		ListView lv = orders.findViewById(R.id.lv_order);
		waitFor(() -> count(lv) == 2);
		View first = rows(lv).getView(0, null, lv);
		((ViewGroup) first.findViewById(R.id.ll_times)).getChildAt(1).performClick();
		// The row is fetched again after the tap, so the check reads what the adapter now draws
		// for the chosen slot, not the old view.
		TextView chosen = (TextView) ((ViewGroup) rows(lv).getView(0, null, lv).findViewById(R.id.ll_times)).getChildAt(1);
		assertTrue(chosen.getText().toString().endsWith("已选"));
		clickInRow(lv, 0, R.id.btn_sure);
		waitFor(() -> count(lv) == 1);
		assertEquals(1, status("reservations", "reservationId", 8001));
		// Index 1 of the reservation's dates is taken to be the second child tapped in ll_times,
		// so the created schedule must carry that slot's date and section time.
		JsonObject slot = row("reservations", "reservationId", 8001).getAsJsonArray("dates").get(1).getAsJsonObject();
		boolean scheduled = false;
		for (JsonObject o : StubServer.store().t("schedules")) {
			// The OR loop passes if any schedule row matches student 20003 on both date and time
			// section.
			scheduled |= o.get("patientId").getAsInt() == 20003 && o.get("dateTime").getAsString().equals(slot.get("dateTime").getAsString())
					&& o.get("partTime").getAsString().equals(slot.get("sectionTime").getAsString());
		}
		assertTrue(scheduled);
		ListView records = orders.findViewById(R.id.lv_record);
		// The record list then holds four entries, with the newest, a confirmation, at the top.
		waitFor(() -> count(records) == 4);
		assertEquals("预约确认", ((TextView) rows(records).getView(0, null, records).findViewById(R.id.tv_status)).getText().toString());

		clickInRow(lv, 0, R.id.btn_declined);
		// Declining opens a list dialog of reasons; choosing item 0 must store a non-empty
		// rejectNote along with status 2.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		waitFor(() -> count(lv) == 0);
		assertEquals(2, status("reservations", "reservationId", 8002));
		assertFalse(row("reservations", "reservationId", 8002).get("rejectNote").getAsString().isEmpty());
	}

	private static CaseHistoryActivity_ homework(MainActivity_ main, String realname) {
		// Opens the named student's file, then the homework list, and waits only until that list
		// has an adapter (count at least 0).
		PatientFilesActivity_ file = openFile(main, realname);
		click(file, R.id.btn_patientbook);
		CaseHistoryActivity_ books = next(file, CaseHistoryActivity_.class);
		waitFor(() -> count(books.findViewById(R.id.lv_patientbook)) >= 0);
		return books;
	}

	@Test
	public void homeworkListedAndSearched() {
		CaseHistoryActivity_ books = homework(login(), "王子涵");
		ListView lv = books.findViewById(R.id.lv_patientbook);
		// The seeded data gives this student two homework items, and searching "三角形" narrows them
		// to one.
		assertEquals(2, count(lv));
		type(books, R.id.et_search, "三角形");
		click(books, R.id.iv_search);
		waitFor(() -> count(lv) == 1);
		assertEquals("相似三角形证明", ((PatientBookList) rows(lv).getItem(0)).getTitle());
	}

	@Test
	public void homeworkPulledDownOrSearchedLeavesNoOldRowToTap() {
		CaseHistoryActivity_ books = homework(login(), "王子涵");
		ListView lv = books.findViewById(R.id.lv_patientbook);
		pullToRefresh(lv);
		assertEquals(0, shownRows(lv, R.id.tv_title));
		settle();
		assertEquals(2, count(lv));
		type(books, R.id.et_search, "三角形");
		// performClick is called directly and followed by nextFrame, so the check sees the list
		// before the search reply is processed.
		books.findViewById(R.id.iv_search).performClick();
		nextFrame(lv);
		assertEquals(0, shownRows(lv, R.id.tv_title));
		settle();
		assertEquals(1, count(lv));
	}

	@Test
	public void homeworkAssignedToAMember() {
		CaseHistoryActivity_ books = homework(login(), "王子涵");
		click(books, R.id.iv_add);
		// The add screen starts only after an asynchronous check, so the test waits for the start
		// request to appear.
		waitFor(() -> shadowOf(books).peekNextStartedActivity() != null);
		AddCaseHistoryActivity_ add = next(books, AddCaseHistoryActivity_.class);
		type(add, R.id.et_title, "分式方程应用题");
		type(add, R.id.et_contents, "完成学案第20页1-5题");
		click(add, R.id.btn_complete);
		waitFor(add::isFinishing);
		// Robolectric does not deliver results between activities on its own, so the add screen's
		// result code and data are handed back to the list screen by hand.
		shadowOf(books).receiveResult(shadowOf(books).getNextStartedActivityForResult().intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		ListView lv = books.findViewById(R.id.lv_patientbook);
		nextFrame(lv);
		assertEquals(0, shownRows(lv, R.id.tv_title)); // no old row to tap while the list reloads
		// Two seeded items plus the new one make 3, and the new one is listed first.
		waitFor(() -> count(lv) == 3);
		assertEquals("分式方程应用题", ((PatientBookList) rows(lv).getItem(0)).getTitle());
	}

	private static BrowseRecordActivity_ openBook(CaseHistoryActivity_ books, String title) {
		ListView lv = books.findViewById(R.id.lv_patientbook);
		// count(lv) is re-read on each pass; rows(lv) indexes data rows only.
		for (int i = 0; i < count(lv); i++) {
			if (title.equals(((PatientBookList) rows(lv).getItem(i)).getTitle())) {
				// The ListView's positions include a header row ahead of the data, so data index i
				// is clicked at position i + 1.
				lv.performItemClick(null, i + 1, 0);
				BrowseRecordActivity_ b = next(books, BrowseRecordActivity_.class);
				// The detail screen has loaded when its title matches the one clicked.
				waitFor(() -> title.equals(text(b, R.id.tv_title)));
				return b;
			}
		}
		throw new AssertionError(title);
	}

	@Test
	public void homeworkAnswerAndCorrectionRead() {
		BrowseRecordActivity_ b = openBook(homework(login(), "王子涵"), "一次函数图像练习");
		assertEquals("1-6题都做完了，第5题的图像不太确定对不对。", text(b, R.id.tv_content));
		assertEquals(View.VISIBLE, b.findViewById(R.id.iv_picUrl).getVisibility());
		assertEquals(View.VISIBLE, b.findViewById(R.id.ll_student_voice).getVisibility());
		assertEquals(View.VISIBLE, b.findViewById(R.id.ll_my_correct).getVisibility());
		assertEquals(View.GONE, b.findViewById(R.id.btn_edit).getVisibility());
		assertTrue(text(b, R.id.tv_correct_content).startsWith("整体不错"));
		b.findViewById(R.id.iv_picUrl).performClick();
		assertEquals(PhotoViewActivity_.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
		click(b, R.id.btndownload);
		waitFor(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
		// Registers the clip with a 3000 ms duration and no preparation delay so the shadow player
		// can load it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(StubServer.BASE + "/files/voice/hw-3001.mp3"), new ShadowMediaPlayer.MediaInfo(3000, 0));
		click(b, R.id.btnplay);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		Button play = pop.getContentView().findViewById(R.id.btn_play);
		play.performClick();
		assertEquals("暂停", play.getText().toString());
		// Advancing the looper clock by 3 s plays the 3000 ms clip to its end, and the popup then
		// closes itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitFor(() -> !pop.isShowing()); // the clip has ended
	}

	/** Lets a read of the microphone take its time in real time (8 kHz, 16 bit: 16 bytes a millisecond); Robolectric's SystemClock.sleep only moves its own clock. */
	private static void pace(int size) {
		// Example: a 3200-byte read parks the reading thread for 3200 / 16 = 200 ms of real time.
		LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(size / 16));
	}

	/** A voice clip of 3 s at the stub server that takes preparationDelay ms to load (never, if negative). */
	private static String clip(String name, int preparationDelay) {
		String url = StubServer.BASE + "/files/voice/" + name;
		// A negative preparationDelay makes the shadow never finish preparing; callers use it to
		// model a clip that cannot load.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, preparationDelay));
		return url;
	}

	/** The players made from now on, in order. */
	private static List<MediaPlayer> players() {
		List<MediaPlayer> made = new ArrayList<>();
		// Sets one global create listener, replacing any set before; the returned list fills as
		// players are created, so it is read after the actions under test.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> made.add(player));
		return made;
	}

	/** A player as on a device: until its clip has loaded, its duration reads 0. */
	@Implements(MediaPlayer.class)
	public static class ShadowLoadingMediaPlayer extends ShadowMediaPlayer {
		@Implementation
		@Override
		protected int getDuration() {
			// Only the PREPARING state reports 0; every other state defers to ShadowMediaPlayer's
			// duration.
			return getState() == ShadowMediaPlayer.State.PREPARING ? 0 : super.getDuration();
		}
	}

	/**
	 * The clip takes 1000 ms to prepare while this shadow reports duration 0, and the popup must
	 * not treat that 0 as a finished clip.
	 */
	@Test
	@Config(shadows = ShadowLoadingMediaPlayer.class)
	public void playPopupStaysUpWhileItsClipLoads() throws Exception {
		BrowseRecordActivity_ b = openBook(homework(login(), "王子涵"), "一次函数图像练习");
		clip("hw-3001.mp3", 1000);
		click(b, R.id.btnplay);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The ticker runs on its own thread in real time, so a real sleep lets it run a few times
		// before the main looper runs what it posted.
		Thread.sleep(300); // the popup ticks while the clip loads
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(pop.isShowing());
		// One second of looper time completes the 1000 ms preparation before play is pressed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		((Button) pop.getContentView().findViewById(R.id.btn_play)).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitFor(() -> !pop.isShowing()); // the clip has ended
	}

	/** Live threads running the homework screen's code: its play popups' tickers. */
	private static long tickers() {
		// Counts live threads with any stack frame in a nested class of BrowseRecordActivity, the
		// "$" prefix; the test thread is not counted unless it is itself inside such code.
		String screen = BrowseRecordActivity.class.getName() + "$";
		return Thread.getAllStackTraces().values().stream()
				.filter(stack -> Arrays.stream(stack).anyMatch(f -> f.getClassName().startsWith(screen))).count();
	}

	/** Touches the popup's margin, outside its button, as a user closes it. */
	private static void closeByHand(PopupWindow pop) {
		long t = SystemClock.uptimeMillis();
		// An ACTION_DOWN at (1, 1) of the popup's content view lands in its margin; the popup must
		// close at once, as the following assertion requires.
		pop.getContentView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertFalse(pop.isShowing());
	}

	@Test
	public void playPopupClosedByHandStopsTicking() {
		BrowseRecordActivity_ b = openBook(homework(login(), "王子涵"), "一次函数图像练习");
		clip("hw-3001.mp3", 0);
		// Two rounds show that a second popup also starts exactly one ticker and that closing it
		// ends that ticker.
		for (int k = 0; k < 2; k++) {
			click(b, R.id.btnplay);
			PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			((Button) pop.getContentView().findViewById(R.id.btn_play)).performClick();
			waitFor(() -> tickers() == 1);
			closeByHand(pop);
			waitFor(() -> tickers() == 0);
		}
	}

	@Test
	public void playPopupClosedBeforePlayOrWhilePausedReleasesItsPlayer() {
		List<MediaPlayer> made = players();
		BrowseRecordActivity_ b = openBook(homework(login(), "王子涵"), "一次函数图像练习");
		clip("hw-3001.mp3", 0);
		click(b, R.id.btnplay);
		closeByHand(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		// Closing before play must still release the first player, leaving it in the END state.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(made.get(0)).getState());
		click(b, R.id.btnplay);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		Button play = pop.getContentView().findViewById(R.id.btn_play);
		play.performClick();
		// Plays one of the clip's three seconds and then pauses, so the popup is closed with a
		// paused player, which must also end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		play.performClick();
		assertEquals("播放", play.getText().toString()); // paused
		closeByHand(pop);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(made.get(1)).getState());
	}

	/** The answer list's adapter over answers with these clips; its rows use the one layout that holds a row's views. */
	private static BrowseRecordListViewAdapter answers(String... voiceUrls) {
		List<PatientBookDetail> items = new ArrayList<>();
		for (String url : voiceUrls) {
			JsonObject o = new JsonObject();
			o.addProperty("voiceUrl", url);
			// Each answer holds only a voiceUrl, parsed through Gson as the screen's own data
			// would be.
			items.add(new Gson().fromJson(o, PatientBookDetail.class));
		}
		// The adapter is built with the application context and no activity, so these tests reach
		// it only through getView.
		return new BrowseRecordListViewAdapter(RuntimeEnvironment.getApplication(), R.layout.browse_record_list, items);
	}

	private static Button playButton(View row) {
		return row.findViewById(R.id.btn_play);
	}

	@Test
	public void answerClipLoadsWithoutHoldingTheScreenAndPlaysOnceLoaded() {
		List<MediaPlayer> made = players();
		BrowseRecordListViewAdapter a = answers(clip("slow.mp3", 2000), clip("broken.mp3", -1));
		Button slow = playButton(a.getView(0, null, null));
		// Robolectric's uptime only moves when the test moves it, so an unchanged value shows the
		// tap did not wait out the 2000 ms preparation.
		long t = SystemClock.uptimeMillis();
		slow.performClick();
		assertEquals(t, SystemClock.uptimeMillis()); // the tap returned while the clip still loads
		assertEquals("停止", slow.getText().toString());
		// Two seconds of looper time finish preparing the first player, which then plays.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(made.get(0).isPlaying());
		slow.performClick(); // 停止
		// The second tap creates a new player (index 1) that starts loading; the third stops it
		// before loading ends, so after 2 s it is still not playing.
		slow.performClick(); // 播放: it loads again
		slow.performClick(); // 停止 while it loads
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(made.get(1).isPlaying());
		assertEquals("播放", slow.getText().toString());
		Button broken = playButton(a.getView(1, null, null));
		broken.performClick();
		// The broken clip never prepares, so an error is raised on the third player by hand; the
		// button must return to 播放.
		shadowOf(made.get(2)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO); // it cannot be loaded
		assertEquals("播放", broken.getText().toString());
		broken.performClick();
		// Tapping again creates a fourth player, so the error left the row ready to retry rather
		// than treating the tap as a stop.
		assertEquals(4, made.size()); // tried again, not stopped
	}

	@Test
	public void eachAnswerClipPlayedReleasesThePlayerBeforeIt() {
		List<MediaPlayer> made = players();
		BrowseRecordListViewAdapter a = answers(clip("a.mp3", 0), clip("b.mp3", 0), clip("c.mp3", 0));
		// Each row is built once and kept, so later taps reach the same button views.
		View[] rows = {a.getView(0, null, null), a.getView(1, null, null), a.getView(2, null, null)};
		playButton(rows[0]).performClick();
		// Four seconds pass the 3000 ms clip's end, and the row's button must reset to 播放 on
		// completion.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // played to its end
		assertEquals("播放", playButton(rows[0]).getText().toString());
		playButton(rows[1]).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		playButton(rows[2]).performClick(); // while the second plays
		shadowOf(Looper.getMainLooper()).idle();
		// One player per tap: the finished one and the interrupted one both end, and only the
		// third plays.
		assertEquals(3, made.size());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(made.get(0)).getState());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(made.get(1)).getState());
		assertTrue(made.get(2).isPlaying());
	}

	@Test
	public void recycledAnswerRowPlaysItsOwnClip() {
		List<MediaPlayer> made = players();
		String second = clip("b.mp3", 0);
		BrowseRecordListViewAdapter a = answers(clip("a.mp3", 0), second);
		View row = a.getView(0, null, null);
		playButton(row).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("停止", playButton(row).getText().toString());
		// Passing row as convertView makes the adapter rebind it to answer 1, as a scrolling
		// ListView would.
		assertSame(row, a.getView(1, row, null)); // scrolled: the row now shows the second answer
		assertEquals("播放", playButton(row).getText().toString());
		playButton(row).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, made.size());
		// The second player was made from the second clip's URL, so the recycled row plays the
		// answer it now shows, not the one it played before.
		assertEquals(DataSource.toDataSource(second), shadowOf(made.get(1)).getDataSource());
		assertTrue(made.get(1).isPlaying());
		// A fresh view for answer 0 shows 播放, because the first player's state did not stay with
		// the row once it was rebound.
		assertEquals("播放", playButton(a.getView(0, null, null)).getText().toString()); // the first, scrolled back
	}

	@Test
	public void homeworkCorrectedWithTextAndVoice() {
		// Fills each microphone read with a ramp of (k * 7) wrapped to a byte, paced to real time
		// so the recording thread produces data at the recorder's rate.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				for (int k = 0; k < size; k++) {
					data[offset + k] = (byte) (k * 7);
				}
				pace(size);
				return size;
			}
		});
		BrowseRecordActivity_ b = openBook(homework(login(), "王子涵"), "相似三角形证明");
		assertEquals(View.VISIBLE, b.findViewById(R.id.btn_edit).getVisibility());
		click(b, R.id.btn_edit);
		EditCaseHistoryActivity_ edit = next(b, EditCaseHistoryActivity_.class);
		click(edit, R.id.btnStart);
		// Moves Robolectric's clock 300 ms between start and stop; the paced reads keep the
		// recording thread running in real time meanwhile.
		SystemClock.sleep(300);
		click(edit, R.id.btnStart);
		// Stopping converts the recording in the background; the upload button is enabled only
		// once that is done.
		waitFor(() -> edit.findViewById(R.id.btnUpload).isEnabled());
		click(edit, R.id.btnUpload);
		confirm();
		waitFor(() -> "录音上传成功".equals(ShadowToast.getTextOfLatestToast()));
		type(edit, R.id.et_correct_content, "两种方法都对，第二种更简洁。");
		click(edit, R.id.btn_complete);
		waitFor(edit::isFinishing);
		JsonObject book = row("patientbooks", "patientBookId", 3002);
		assertTrue(book.get("hasCheck").getAsBoolean());
		assertEquals("两种方法都对，第二种更简洁。", book.get("checkContents").getAsString());
		String voice = book.get("checkVoiceUrl").getAsString();
		// The stored voice file is looked up by the URL's path from "/files/" on; a non-empty byte
		// array shows the upload carried data.
		assertTrue(StubServer.store().files.get(voice.substring(voice.indexOf("/files/"))).length > 0);
		// The edit screen's result code is passed back with null data, and the detail screen must
		// then reload and show the new correction with its play button.
		shadowOf(b).receiveResult(shadowOf(b).getNextStartedActivityForResult().intent, shadowOf(edit).getResultCode(), null);
		waitFor(() -> b.findViewById(R.id.ll_my_correct).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, b.findViewById(R.id.btn_correct_play).getVisibility());
	}

	private static EditCaseHistoryActivity_ correct(int patientBookId) {
		// Builds the correction screen for one homework id straight from its generated intent
		// builder, without going through the lists.
		return Robolectric.buildActivity(EditCaseHistoryActivity_.class,
				EditCaseHistoryActivity_.intent(RuntimeEnvironment.getApplication()).patientBookId(patientBookId).get()).setup().get();
	}

	@Test
	public void aStoppedRecordingShowsItIsConvertingUntilItCanBeUploaded() throws Exception {
		AtomicBoolean hold = new AtomicBoolean();
		// held signals that a read is blocked; release lets it finish, so the test controls when
		// conversion can end.
		CountDownLatch held = new CountDownLatch(1), release = new CountDownLatch(1);
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				// hold is set only after recording starts, so the first reads return at once and a
				// later read blocks.
				if (hold.get()) { // a read the microphone is still filling when the recording is stopped
					held.countDown();
					try {
						// The 3 s timeout keeps a read from staying blocked forever if the test
						// fails before it releases the read.
						release.await(3, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						throw new RuntimeException(e);
					}
				}
				pace(size);
				return size;
			}
		});
		login();
		EditCaseHistoryActivity_ edit = correct(3002);
		click(edit, R.id.btnStart);
		hold.set(true);
		// Stop is pressed only once a read is known to be blocked, so the stop arrives while the
		// microphone read is unfinished.
		assertTrue(held.await(5, TimeUnit.SECONDS));
		click(edit, R.id.btnStart);
		ProgressDialog converting = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("正在转换", shadowOf(converting).getMessage().toString());
		assertTrue(converting.isShowing());
		// Once the held read returns, conversion can finish, the upload button becomes enabled and
		// the progress dialog must close.
		release.countDown();
		waitFor(() -> edit.findViewById(R.id.btnUpload).isEnabled());
		assertFalse(converting.isShowing());
	}

	private static FollowRecordActivity_ records(MainActivity_ main) {
		PatientFilesActivity_ file = openFile(main, "王子涵");
		click(file, R.id.btn_follow_record);
		FollowRecordActivity_ f = next(file, FollowRecordActivity_.class);
		// Student 20001 has two seeded follow records; every caller starts from those two.
		waitFor(() -> count(f.findViewById(R.id.lv_follow_record)) == 2);
		return f;
	}

	@Test
	public void followRecordsListedWithTheirDatesAndOneDeleted() {
		FollowRecordActivity_ f = records(login());
		ListView lv = f.findViewById(R.id.lv_follow_record);
		View first = rows(lv).getView(0, null, lv);
		// Only the first 10 characters of createTime, the date part, are shown; row 0 is record
		// 4102.
		assertEquals(row("visits", "itemId", 4102).get("createTime").getAsString().substring(0, 10),
				((TextView) first.findViewById(R.id.tv_createTime)).getText().toString());
		clickInRow(lv, 0, R.id.btn_delete);
		confirm();
		waitFor(() -> count(lv) == 1);
		assertNull(row("visits", "itemId", 4102));
	}

	/**
	 * After a pull-down no delete button may stay drawn; after settle() the two records return.
	 */
	@Test
	public void followRecordsPulledDownLeaveNoOldRowToTap() {
		FollowRecordActivity_ f = records(login());
		ListView lv = f.findViewById(R.id.lv_follow_record);
		pullToRefresh(lv);
		assertEquals(0, shownRows(lv, R.id.btn_delete));
		settle();
		assertEquals(2, count(lv));
	}

	@Test
	public void followRecordDeletedWhileAnotherDeleteIsAnsweredGoesToo() throws Exception {
		FollowRecordActivity_ f = records(login());
		ListView lv = f.findViewById(R.id.lv_follow_record);
		View first = rows(lv).getView(0, null, lv), second = rows(lv).getView(1, null, lv);
		// Both ids are read before any delete, because the rows shift as records go.
		int a = ((FollowRecord) rows(lv).getItem(0)).getItemId(), b = ((FollowRecord) rows(lv).getItem(1)).getItemId();
		first.findViewById(R.id.btn_delete).performClick();
		confirm();
		// Runs just the task the confirm click posted, so the first delete request is sent without
		// its reply being handled yet.
		shadowOf(Looper.getMainLooper()).runOneTask(); // the confirm's click: the delete is asked
		repliesPosted();
		second.findViewById(R.id.btn_delete).performClick(); // its dialog is open when the first reply comes
		confirm();
		// settle() handles both replies; the list must end empty, with both records gone from the
		// store.
		settle();
		assertEquals(0, count(lv));
		assertNull(row("visits", "itemId", a));
		assertNull(row("visits", "itemId", b));
	}

	/** Picks a 40x30 photo from the album in the screen's picture box and crops it; waits for its upload. */
	private static void pickPhoto(Activity a) throws Exception {
		click(a, R.id.iv_picUrl);
		// Item 1 of the picture-source dialog is the one that starts an ACTION_PICK, as the next
		// assertion checks.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picked = new File(a.getCacheDir(), "picked.png");
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picked));
		// Returns the 40x30 PNG as the picked image, after which the screen asks for a crop.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Plays the crop app's part by writing the image to the output URI the crop intent names.
		Files.copy(picked.toPath(), new File(out.getPath()).toPath());
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
		// The latest dialog is the upload's progress dialog, and its closing marks the upload's
		// end, whether it worked or failed.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void followRecordAddedWithTextAndAPhoto() throws Exception {
		FollowRecordActivity_ f = records(login());
		click(f, R.id.iv_add);
		AddFollowRecordActivity_ add = next(f, AddFollowRecordActivity_.class);
		pickPhoto(add);
		// A width of 40 shows the picture box holds the picked image rather than a placeholder.
		assertEquals(40, ((BitmapDrawable) ((ImageView) add.findViewById(R.id.iv_picUrl)).getDrawable()).getBitmap().getWidth());
		type(add, R.id.et_contents, "家访：书桌整理得很好，作业本按科目分类。");
		click(add, R.id.btn_complete);
		waitFor(add::isFinishing);
		shadowOf(f).receiveResult(shadowOf(f).getNextStartedActivityForResult().intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		ListView lv = f.findViewById(R.id.lv_follow_record);
		nextFrame(lv);
		assertEquals(0, shownRows(lv, R.id.btn_delete)); // no old row to tap while the list reloads
		// Two seeded records plus the new one make 3, and the new record is listed first with a
		// picture stored under /files/up/.
		waitFor(() -> count(lv) == 3);
		FollowRecord made = (FollowRecord) rows(lv).getItem(0);
		assertEquals("家访：书桌整理得很好，作业本按科目分类。", made.getContents());
		assertTrue(made.getPicUrl().contains("/files/up/"));
	}

	/** Picks the student in PatientSelect opened from the calendar; returns the uid it hands back. */
	private static int pickStudent(CalendarActivity_ calendar, String realname) {
		click(calendar, R.id.ll_patient_select);
		PatientSelectActivity_ pick = next(calendar, PatientSelectActivity_.class);
		ListView lv = pick.findViewById(R.id.lv_patient_select);
		waitFor(() -> count(lv) > 0);
		int at = 0;
		// Scans from index 0 until the realname matches; callers pass names known to be listed.
		while (!realname.equals(((RemindPatient) rows(lv).getItem(at)).getRealname())) {
			at++;
		}
		lv.performItemClick(null, at, 0);
		click(pick, R.id.btn_sure);
		shadowOf(calendar).receiveResult(shadowOf(calendar).getNextStartedActivityForResult().intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		// The picker answers with result code 2, and its intent carries linkmanUid: the chosen
		// student's uid, or -1 when the choice was cleared.
		assertEquals(2, shadowOf(pick).getResultCode());
		return shadowOf(pick).getResultIntent().getIntExtra("linkmanUid", 0);
	}

	@Test
	public void studentPickedAndAgainTappedIsUnpicked() {
		MainActivity_ main = login();
		click(main, R.id.iv_schedule_add);
		CalendarActivity_ calendar = next(main, CalendarActivity_.class);
		assertEquals(20002, pickStudent(calendar, "李思远"));
		assertEquals("李思远", text(calendar, R.id.tv_realname));
		// the picker opens with 李思远 ticked; tapping the tick again clears the choice
		assertEquals(-1, pickStudent(calendar, "李思远"));
		assertEquals("请选择学生", text(calendar, R.id.tv_realname));
	}

	// Rules and error paths

	@Test
	public void homeworkTitleAndContentAreChecked() {
		// Counts rows before the screen opens, so each refused submission can be shown to leave
		// the table unchanged.
		int books = StubServer.store().t("patientbooks").size();
		login();
		AddCaseHistoryActivity_ add = Robolectric.buildActivity(AddCaseHistoryActivity_.class,
				AddCaseHistoryActivity_.intent(RuntimeEnvironment.getApplication()).patientUid("20001").get()).setup().get();
		click(add, R.id.btn_complete);
		assertEquals("请输入作业标题", ShadowToast.getTextOfLatestToast());
		// A 21-character title is refused; the 20-character title below is accepted.
		type(add, R.id.et_title, "一二三四五六七八九十一二三四五六七八九十一");
		type(add, R.id.et_contents, "内容");
		click(add, R.id.btn_complete);
		assertEquals("作业标题字数不能超过20个字", ShadowToast.getTextOfLatestToast());
		type(add, R.id.et_title, "一二三四五六七八九十一二三四五六七八九十");
		// Content made only of spaces counts as empty.
		type(add, R.id.et_contents, "  ");
		click(add, R.id.btn_complete);
		assertEquals("请输入作业内容", ShadowToast.getTextOfLatestToast());
		assertEquals(books, StubServer.store().t("patientbooks").size());
		type(add, R.id.et_contents, "内容");
		click(add, R.id.btn_complete);
		waitFor(add::isFinishing);
		assertEquals(books + 1, StubServer.store().t("patientbooks").size());
	}

	@Test
	public void homeworkForANonMemberIsRefused() {
		login();
		CaseHistoryActivity_ books = Robolectric.buildActivity(CaseHistoryActivity_.class,
				CaseHistoryActivity_.intent(RuntimeEnvironment.getApplication()).uid("20003").get()).setup().get();
		click(books, R.id.iv_add);
		waitFor(() -> "该学生不是您的会员，无法为他布置作业".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(books).getNextStartedActivity());
	}

	@Test
	public void homeworkListPagesByTen() throws Exception {
		login();
		// Adds 12 items for student 20002, who already has one; 13 in all give a first page of 10
		// and a second page of 3.
		for (int k = 1; k <= 12; k++) {
			post("patientbook/savePatientBook", "patientUid", "20002", "title", "练习" + k, "contents", "第" + k + "页");
		}
		CaseHistoryActivity_ books = Robolectric.buildActivity(CaseHistoryActivity_.class,
				CaseHistoryActivity_.intent(RuntimeEnvironment.getApplication()).uid("20002").get()).setup().get();
		ListView lv = books.findViewById(R.id.lv_patientbook);
		waitFor(() -> count(lv) == 10);
		// The last view of the full adapter, footer included, is the load-more footer; clicking it
		// fetches the next page.
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
		waitFor(() -> count(lv) == 13);
		// The seeded item is the oldest, so it is last, at index 12.
		assertEquals("二次根式化简", ((PatientBookList) rows(lv).getItem(12)).getTitle());
	}

	@Test
	public void homeworkWithoutAnAnswerCannotBeCorrected() throws Exception {
		login();
		post("patientbook/savePatientBook", "patientUid", "20001", "title", "新作业", "contents", "明天交");
		// Takes the id of the table's last row, the item just posted, which has no answer yet.
		int id = StubServer.store().t("patientbooks").get(StubServer.store().t("patientbooks").size() - 1).get("patientBookId").getAsInt();
		BrowseRecordActivity_ b = Robolectric.buildActivity(BrowseRecordActivity_.class,
				BrowseRecordActivity_.intent(RuntimeEnvironment.getApplication()).patientBookId(id).get()).setup().get();
		waitFor(() -> "新作业".equals(text(b, R.id.tv_title)));
		// Without an answer the screen shows its no-data view and hides the answer and correction
		// sections, including both voice controls.
		assertEquals(View.VISIBLE, b.findViewById(R.id.tv_no_data).getVisibility());
		assertEquals(View.GONE, b.findViewById(R.id.ll_have_data).getVisibility());
		assertEquals(View.GONE, b.findViewById(R.id.ll_my_correct).getVisibility());
		assertEquals(View.GONE, b.findViewById(R.id.btn_correct_play).getVisibility()); // no voice correction to play
		assertEquals(View.GONE, b.findViewById(R.id.tv_teacher_voice).getVisibility());
		click(b, R.id.btn_edit);
		assertEquals("改学生还没解答作业，无法批改", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(b).getNextStartedActivity());
	}
	@Test
	public void appointmentConfirmNeedsASlotAndShowsTheServersRefusal() {
		login();
		PatientActivity_ orders = Robolectric.buildActivity(PatientActivity_.class).setup().get();
		ListView lv = orders.findViewById(R.id.lv_order);
		waitFor(() -> count(lv) == 2);
		// Row 1 has no time chosen, so confirming is refused locally and the reservation stays at
		// status 0.
		clickInRow(lv, 1, R.id.btn_sure);
		assertEquals("请选择一个时间", ShadowToast.getTextOfLatestToast());
		assertEquals(0, status("reservations", "reservationId", 8002));
		// The store row is changed behind the app's back, so the next confirm reaches the server
		// and is refused; both rows stay listed.
		row("reservations", "reservationId", 8002).addProperty("status", 4); // the student cancelled meanwhile
		((ViewGroup) rows(lv).getView(1, null, lv).findViewById(R.id.ll_times)).getChildAt(0).performClick();
		clickInRow(lv, 1, R.id.btn_sure);
		waitFor(() -> "该预约已处理".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, count(lv));
	}

	@Test
	public void removingAStudentKeepsAnotherAccountsContactRow() {
		// A Contact owned by account 10002 shares uid 20001; removing the student as 10001 must
		// delete only 10001's row.
		Contact other = new Contact();
		other.uid = "20001";
		other.userid = "10002";
		other.userType = 1;
		other.realname = "王子涵";
		other.save();
		PatientFilesActivity_ file = openFile(login(), "王子涵");
		click(file, R.id.btn_delete);
		confirm();
		waitFor(file::isFinishing);
		assertNull(new Select().from(Contact.class).where("uid=? and userid=?", "20001", "10001").executeSingle());
		assertNotNull(new Select().from(Contact.class).where("uid=? and userid=?", "20001", "10002").executeSingle());
	}

	@Test
	public void followRecordNeedsTextOrAPhoto() {
		login();
		int visits = StubServer.store().t("visits").size();
		AddFollowRecordActivity_ add = Robolectric.buildActivity(AddFollowRecordActivity_.class,
				AddFollowRecordActivity_.intent(RuntimeEnvironment.getApplication()).uid("20001").get()).setup().get();
		// Whitespace-only text with no photo is refused before any request; the screen stays open
		// and no visit is added.
		type(add, R.id.et_contents, "   ");
		click(add, R.id.btn_complete);
		assertEquals("请选择随访照片或填写随访记录", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		assertEquals(visits, StubServer.store().t("visits").size());
	}

	@Test
	public void followRecordPhotoThatFailsToUploadSaysSo() throws Exception {
		login();
		AddFollowRecordActivity_ add = Robolectric.buildActivity(AddFollowRecordActivity_.class,
				AddFollowRecordActivity_.intent(RuntimeEnvironment.getApplication()).uid("20001").get()).setup().get();
		// Replacing the stored token makes the server reject the app's requests, which still send
		// the old token, so the photo upload fails.
		StubServer.store().user(10001).addProperty("token", "signed-in-elsewhere");
		pickPhoto(add);
		assertEquals("图片上传失败，请重试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void correctionPhotoAndVoiceThatFailToUploadSaySo() throws Exception {
		login();
		EditCaseHistoryActivity_ edit = correct(3002);
		// The same token change makes both the photo upload and the voice upload below fail, each
		// with its own toast.
		StubServer.store().user(10001).addProperty("token", "signed-in-elsewhere");
		pickPhoto(edit);
		assertEquals("图片上传失败，请重试", ShadowToast.getTextOfLatestToast());
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				pace(size);
				return size;
			}
		});
		click(edit, R.id.btnStart);
		click(edit, R.id.btnStart);
		waitFor(() -> edit.findViewById(R.id.btnUpload).isEnabled());
		click(edit, R.id.btnUpload);
		confirm();
		waitFor(() -> "录音上传失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void deletingAFollowRecordGoneMeanwhileShowsTheServersMessage() throws Exception {
		FollowRecordActivity_ f = records(login());
		// Record 4102 is removed on the server first; it is row 0, so the app's delete of it meets
		// a missing record and the list keeps both rows.
		post("patientvisit/remove", "itemId", "4102");
		ListView lv = f.findViewById(R.id.lv_follow_record);
		clickInRow(lv, 0, R.id.btn_delete);
		confirm();
		waitFor(() -> "记录不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, count(lv));
	}

	@Test
	public void expiredSessionLeadsBackToLogin() {
		login();
		// With the token replaced, the first request the new screen makes is rejected, so the
		// screen closes and starts the login screen.
		StubServer.store().user(10001).addProperty("token", "signed-in-elsewhere");
		NewPatientActivity_ requests = Robolectric.buildActivity(NewPatientActivity_.class).setup().get();
		waitFor(requests::isFinishing);
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity_.class.getName(), shadowOf(requests).getNextStartedActivity().getComponent().getClassName());
	}

}
