/*
 * Robolectric tests for the contacts side of the teacher app: the contacts tab's student, teacher
 * and group lists with their letter bars and badges, friend requests, teacher files, adding
 * friends by id, mobile number or QR code, recommending a teacher for an appointment and the
 * business-card picker. Most tests log in, wait for the synced Contact rows and then drive screens
 * by clicking views and following the intents they start. Outcomes are checked against
 * StubServer's store tables (friends, requests, attentions, reservations) and against the local
 * Contact table, which can hold rows for several logged-in users, keyed by userid.
 */
package cn.britenor.weixue.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.Contact;
import cn.britenor.weixue.stubserver.StubServer;
import cn.britenor.weixue.teacher.ui.AddFriendActivity_;
import cn.britenor.weixue.teacher.ui.AfterBarCodeActivity_;
import cn.britenor.weixue.teacher.ui.BarCodeActivity_;
import cn.britenor.weixue.teacher.ui.ChooseBusinessCardActivity_;
import cn.britenor.weixue.teacher.ui.CommnicationActivity_;
import cn.britenor.weixue.teacher.ui.DoctorFilesActivity_;
import cn.britenor.weixue.teacher.ui.LoginActivity_;
import cn.britenor.weixue.teacher.ui.MainActivity_;
import cn.britenor.weixue.teacher.ui.MyQRCodeActivity_;
import cn.britenor.weixue.teacher.ui.NewPeerActivity_;
import cn.britenor.weixue.teacher.ui.PatientActivity_;
import cn.britenor.weixue.teacher.ui.PeerRequestActivity_;
import cn.britenor.weixue.teacher.ui.RecommendDoctorListActivity_;

import com.activeandroid.query.Select;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Area 5: fellow teachers and contacts. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest extends ScreenTestBase {

	/** Logs in, waits until the contacts are synced into the Contact table and opens the contacts tab. */
	private static MainActivity_ contacts() {
		// Nine Contact rows for user 10001 signal that the sync after login is done; without the
		// wait the tab would show partial lists.
		MainActivity_ main = login();
		waitFor(() -> new Select().from(Contact.class).where("userid = ?", "10001").execute().size() == 9);
		click(main, R.id.tv_tab_contact);
		return main;
	}

	private static View tab(MainActivity_ main) {
		Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.fl_content);
		return f.getView();
	}

	private static String rowName(ListView lv, int position) {
		Contact c = (Contact) lv.getAdapter().getItem(position);
		return c.realname;
	}

	/** Taps one entry of the "+" popup of the shown tab and returns the screen it started. */
	static Intent plus(MainActivity_ main, int item) {
		// The popup is the latest one the application shadow has seen, so each call must open it
		// again before tapping an entry.
		tab(main).findViewById(R.id.iv_add).performClick();
		View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		content.findViewById(item).performClick();
		// Peeks instead of consuming, so a later next(main, ...) can still take the started intent
		// and build that screen.
		return shadowOf(main).peekNextStartedActivity();
	}

	/** Opens a teacher's file from the contacts tab's teacher list. */
	private static DoctorFilesActivity_ teacherFile(MainActivity_ main, String name) {
		View v = tab(main);
		v.findViewById(R.id.ll_peer).performClick();
		ListView lv = v.findViewById(R.id.lv_peer);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Compares the realname of the Contact behind each row; a name that is not listed
			// fails the test with an AssertionError.
			if (name.equals(rowName(lv, i))) {
				lv.performItemClick(null, i, i);
				DoctorFilesActivity_ file = next(main, DoctorFilesActivity_.class);
				// The file screen loads its details asynchronously, so it is returned only once
				// the name field is filled.
				waitFor(() -> ((TextView) file.findViewById(R.id.tv_realname)).getText().length() > 0);
				return file;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	/** The rows of a list, without an XListView's header and footer. */
	static android.widget.ListAdapter rows(ListView lv) {
		android.widget.ListAdapter a = lv.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static void touchLetter(View bar, int index) {
		// Lays the bar out as 27 slots of 20 px on a 540 px height; touching at 20 * index + 10
		// hits the middle of slot index, so index 26 lands at y = 530 and index 12 at y = 250.
		bar.layout(0, 0, 24, 27 * 20);
		float y = 20 * index + 10;
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, y, 0));
	}

	static boolean friends(int a, int b) {
		for (JsonObject f : StubServer.store().t("friends")) {
			int x = f.get("a").getAsInt(), y = f.get("b").getAsInt();
			// Friendships are stored once per pair, in either order, so both orders are checked.
			if (x == a && y == b || x == b && y == a) {
				return true;
			}
		}
		return false;
	}

	private static JsonObject request(int from, int to) {
		for (JsonObject o : StubServer.store().t("requests")) {
			// Requests are directed: only a record from the given sender to the given receiver
			// matches, else null is returned.
			if (o.get("fromUid").getAsInt() == from && o.get("toUid").getAsInt() == to) {
				return o;
			}
		}
		return null;
	}

	private static void confirm() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The positive button's work is posted to the main looper, so it is idled for the outcome
		// to be visible to the next assertion.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void contactsBadgeShowsRightAfterLogin() {
		MainActivity_ main = login();
		// The contacts badge is already set once login returns, before the contacts sync is waited
		// for.
		assertEquals("6", text(main, R.id.tv_count_contact));
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_count_contact).getVisibility());
	}

	@Test
	public void contactsTabListsStudentsAndTeachersAtoZWithBadges() {
		MainActivity_ main = contacts();
		View v = tab(main);
		ListView students = v.findViewById(R.id.lv_patient);
		waitFor(() -> students.getAdapter() != null && students.getAdapter().getCount() == 9);
		// The student list has 9 rows, with entries before the students themselves, and the
		// students begin at position 3.
		assertEquals("新的学生(老师推荐)", rowName(students, 0));
		assertEquals("学生会员", rowName(students, 2));
		assertEquals("陈欣怡", rowName(students, 3));
		assertEquals("张雨桐", rowName(students, 8));
		waitFor(() -> "6".equals(((TextView) main.findViewById(R.id.tv_count_contact)).getText().toString()));
		assertEquals(View.VISIBLE, v.findViewById(R.id.iv_patient).getVisibility());

		v.findViewById(R.id.ll_peer).performClick();
		assertEquals(View.VISIBLE, v.findViewById(R.id.ll_peer_list).getVisibility());
		ListView teachers = v.findViewById(R.id.lv_peer);
		// Four teacher rows: the requests entry at 0, then three teachers ordered by name.
		assertEquals(4, teachers.getAdapter().getCount());
		assertEquals("新的老师", rowName(teachers, 0));
		assertEquals("陈志强", rowName(teachers, 1));
		assertEquals("刘芳", rowName(teachers, 2));
		assertEquals("张晓燕", rowName(teachers, 3));
		assertEquals(View.VISIBLE, v.findViewById(R.id.iv_peer).getVisibility());
		// The last letter slot selects the last teacher row, and slot 12 selects row 2.
		touchLetter(v.findViewById(R.id.mlv_peer), 26);
		assertEquals(3, teachers.getSelectedItemPosition());
		touchLetter(v.findViewById(R.id.mlv_peer), 12);
		assertEquals(2, teachers.getSelectedItemPosition());

		v.findViewById(R.id.ll_group).performClick();
		assertEquals(View.VISIBLE, v.findViewById(R.id.lv_groups).getVisibility());
		// Switching to groups hides the teacher list again.
		assertEquals(View.GONE, v.findViewById(R.id.ll_peer_list).getVisibility());
	}

	@Test
	public void aFriendMadeAfterLoginIsListedOnceMainIsBackInFront() {
		MainActivity_ main = contacts();
		JsonObject friend = new JsonObject();
		friend.addProperty("a", 20011);
		friend.addProperty("b", 10001);
		// The friendship is written straight into the store after login, so only a later refresh
		// can bring it into the list.
		StubServer.store().add("friends", friend);
		plus(main, R.id.ll_add_friend);
		// Pauses and resumes the main screen through the hidden Activity methods, as when it comes
		// back to the front; the add-friend intent is only peeked and never built.
		ReflectionHelpers.callInstanceMethod(Activity.class, main, "performPause");
		ReflectionHelpers.callInstanceMethod(Activity.class, main, "performResume", from(boolean.class, false), from(String.class, "back"));
		settle();
		ListView students = tab(main).findViewById(R.id.lv_patient);
		// The new friend raises the list to 10 rows and is sorted in at position 6.
		assertEquals(10, students.getAdapter().getCount());
		assertEquals("孙宇航", rowName(students, 6));
	}

	@Test
	public void newTeacherRequestsAreAcceptedOrIgnored() {
		MainActivity_ main = contacts();
		// the messages tab opens the same list
		click(main, R.id.tv_tab_message);
		// The messages tab's request entry starts the peer-request screen; that intent is consumed
		// here and not opened.
		tab(main).findViewById(R.id.ll_peer_request).performClick();
		assertEquals(PeerRequestActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		click(main, R.id.tv_tab_contact);
		View v = tab(main);
		v.findViewById(R.id.ll_peer).performClick();
		ListView teachers = v.findViewById(R.id.lv_peer);
		teachers.performItemClick(null, 0, 0);
		NewPeerActivity_ peers = next(main, NewPeerActivity_.class);
		ListView lv = peers.findViewById(R.id.lv_new_peer);
		waitFor(() -> lv.getAdapter() != null && rows(lv).getCount() == 2);
		View first = rows(lv).getView(0, null, lv);
		assertEquals("孙丽", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
		first.findViewById(R.id.btn_pass).performClick();
		// Accepting saves the requester as a local Contact, makes them friends, sets the request
		// status to 1 and removes the row.
		waitFor(() -> new Select().from(Contact.class).where("uid = ?", "10006").executeSingle() != null);
		assertTrue(friends(10001, 10006));
		assertEquals(1, request(10006, 10001).get("status").getAsInt());
		assertEquals(1, rows(lv).getCount());

		rows(lv).getView(0, null, lv).findViewById(R.id.btn_ignore).performClick();
		// Ignoring sets status 2 without making a friendship, and the row leaves the list.
		waitFor(() -> request(10005, 10001).get("status").getAsInt() == 2);
		assertFalse(friends(10001, 10005));
		waitFor(() -> rows(lv).getCount() == 0);

	}

	@Test
	public void teacherFileShowsAndFollowsThenUnfollows() {
		MainActivity_ main = contacts();
		DoctorFilesActivity_ file = teacherFile(main, "陈志强");
		assertEquals("10003", text(file, R.id.tv_uid));
		assertEquals("物理", text(file, R.id.tv_office));
		assertEquals("中学一级教师", text(file, R.id.tv_job));
		assertEquals("初高中物理力学、电学专题，物理竞赛入门", text(file, R.id.tv_ability));
		assertEquals("（已认证）", text(file, R.id.tv_checkstatus));
		assertEquals("关注", text(file, R.id.btn_attention));

		click(file, R.id.btn_attention);
		// Following flips the button text and adds an attentions record from 10001 to 10003; the
		// second tap removes it again.
		waitFor(() -> "取消关注".equals(text(file, R.id.btn_attention)));
		assertNotNull(StubServer.store().t("attentions").stream()
				.filter(a -> a.get("uid").getAsInt() == 10001 && a.get("target").getAsInt() == 10003).findFirst().orElse(null));
		click(file, R.id.btn_attention);
		waitFor(() -> "关注".equals(text(file, R.id.btn_attention)));
		assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
		assertNull(StubServer.store().t("attentions").stream()
				.filter(a -> a.get("uid").getAsInt() == 10001 && a.get("target").getAsInt() == 10003).findFirst().orElse(null));

		click(file, R.id.btn_remark);
		assertEquals("备注", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void removingATeacherDropsOnlyMyCachedRow() {
		MainActivity_ main = contacts();
		// another teacher who used this phone has 刘芳 cached too, stored first
		Contact other = new Contact();
		other.uid = "10004";
		other.userid = "10002";
		other.realname = "刘芳";
		other.userType = 2;
		other.save();
		DoctorFilesActivity_ file = teacherFile(main, "刘芳");
		click(file, R.id.btn_delete);
		confirm();
		waitFor(file::isFinishing);
		assertEquals("删除好友成功", ShadowToast.getTextOfLatestToast());
		assertFalse(friends(10001, 10004));
		assertNull(new Select().from(Contact.class).where("uid = ? and userid = ?", "10004", "10001").executeSingle());
		assertNotNull(new Select().from(Contact.class).where("uid = ? and userid = ?", "10004", "10002").executeSingle());
	}

	@Test
	public void findAUserByIdAndSendAFriendRequest() {
		MainActivity_ main = contacts();
		plus(main, R.id.ll_add_friend);
		AddFriendActivity_ add = next(main, AddFriendActivity_.class);
		click(add, R.id.btn_search);
		assertEquals("请输入手机号或ID", ShadowToast.getTextOfLatestToast());
		// An empty search shows a prompt and starts no screen.
		assertNull(shadowOf(add).getNextStartedActivity());

		type(add, R.id.et_search, "20011");
		click(add, R.id.btn_search);
		AfterBarCodeActivity_ card = next(add, AfterBarCodeActivity_.class);
		waitFor(() -> "孙宇航".equals(text(card, R.id.tv_realname)));
		assertEquals("（男）", text(card, R.id.tv_sex));
		click(card, R.id.btn_add_friend);
		waitFor(card::isFinishing);
		assertEquals("添加成功，请等待对方回复", ShadowToast.getTextOfLatestToast());
		// The request waits with status 0 until the other side answers.
		JsonObject r = request(10001, 20011);
		assertEquals(0, r.get("status").getAsInt());
		// a teacher's own request is kept as one from a new teacher
		assertEquals(3, r.get("ftype").getAsInt());
	}

	@Test
	public void friendFoundByMobileOpensTheChatWithTheUid() {
		MainActivity_ main = contacts();
		plus(main, R.id.ll_add_friend);
		AddFriendActivity_ add = next(main, AddFriendActivity_.class);
		type(add, R.id.et_search, "13911112222");
		click(add, R.id.btn_search);
		AfterBarCodeActivity_ card = next(add, AfterBarCodeActivity_.class);
		// For an existing friend found by mobile number the card's button reads send message, and
		// it starts the chat with the uid, not the number.
		waitFor(() -> "发送消息".equals(text(card, R.id.btn_add_friend)));
		assertEquals("10002", text(card, R.id.tv_uid));
		click(card, R.id.btn_add_friend);
		Intent chat = shadowOf(card).getNextStartedActivity();
		assertEquals("10002", chat.getStringExtra("userId"));
		Activity forward = Robolectric.buildActivity(cn.britenor.weixue.teacher.easemob.activity.ChatActivity.class, chat).setup().get();
		CommnicationActivity_ talk = next(forward, CommnicationActivity_.class);
		assertEquals("张晓燕", text(talk, R.id.tv_patient_name));
	}

	@Test
	public void unknownNumberIsInvitedBySms() {
		MainActivity_ main = contacts();
		plus(main, R.id.ll_add_friend);
		AddFriendActivity_ add = next(main, AddFriendActivity_.class);
		type(add, R.id.et_search, "13700001111");
		click(add, R.id.btn_search);
		AfterBarCodeActivity_ card = next(add, AfterBarCodeActivity_.class);
		// The card shows a dialog for a number with no account; confirming it starts an SMS to
		// that number with the teacher's id in the text.
		waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
		confirm();
		Intent sms = shadowOf(card).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13700001111", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("10001"));
		assertTrue(card.isFinishing());
	}

	@Test
	public void myQrCardScannedShowsMyCardAndTheServerRefusesAddingMyself() {
		MainActivity_ main = login();
		click(main, R.id.tv_tab_mine);
		tab(main).findViewById(R.id.iv_qr_code).performClick();
		MyQRCodeActivity_ qr = next(main, MyQRCodeActivity_.class);
		assertEquals("李明华", text(qr, R.id.tv_realname));
		assertEquals("ID:10001", text(qr, R.id.tv_uid));
		// The QR bitmap of the teacher's own card is kept to serve later as the camera frame.
		Bitmap frame = ((BitmapDrawable) ((android.widget.ImageView) qr.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap();

		click(main, R.id.tv_tab_contact);
		plus(main, R.id.ll_sweep);
		BarCodeActivity_ scan = next(main, BarCodeActivity_.class);
		ShadowActivity.IntentForResult camera = shadowOf(scan).getNextStartedActivityForResult();
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// Feeding that frame to the scanner decodes the teacher's own uid and opens the card for
		// it.
		shadowOf(scan).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", frame));
		AfterBarCodeActivity_ card = next(scan, AfterBarCodeActivity_.class);
		assertEquals("10001", card.getIntent().getStringExtra("uid"));
		waitFor(() -> "李明华".equals(text(card, R.id.tv_realname)));
		click(card, R.id.btn_add_friend);
		waitFor(card::isFinishing);
		// Adding oneself is refused by the server, and no request record is stored.
		assertEquals("不能添加自己为好友", ShadowToast.getTextOfLatestToast());
		assertNull(request(10001, 10001));
	}

	@Test
	public void aFrameWithoutAQrCodeIsNotRead() {
		BarCodeActivity_ scan = Robolectric.buildActivity(BarCodeActivity_.class).setup().get();
		Intent camera = shadowOf(scan).getNextStartedActivity();
		Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		// An all-white frame holds no QR code, so the scanner shows a retry prompt, starts nothing
		// and stays open.
		blank.eraseColor(0xffffffff);
		shadowOf(scan).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", blank));
		assertEquals("未识别到二维码，请重试", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(scan).getNextStartedActivity());
		assertFalse(scan.isFinishing());
	}

	@Test
	public void recommendAFellowTeacherForAnAppointment() {
		MainActivity_ main = login();
		tab(main).findViewById(R.id.ll_patient_appointment).performClick();
		PatientActivity_ orders = next(main, PatientActivity_.class);
		ListView lv = orders.findViewById(R.id.lv_order);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		int count = lv.getAdapter().getCount();
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.ll_recommend_teacher).performClick();
		ShadowActivity.IntentForResult started = shadowOf(orders).getNextStartedActivityForResult();
		RecommendDoctorListActivity_ pick = Robolectric.buildActivity(RecommendDoctorListActivity_.class, started.intent).setup().get();
		ListView teachers = pick.findViewById(R.id.lv_recommend_doctor);
		// Three teachers are offered; confirming with none selected only shows a prompt.
		waitFor(() -> teachers.getAdapter() != null && teachers.getAdapter().getCount() == 3);
		click(pick, R.id.btn_sure);
		assertEquals("请选择一个老师", ShadowToast.getTextOfLatestToast());

		teachers.performItemClick(null, 2, 2);
		assertFalse(pick.isFinishing());
		click(pick, R.id.btn_sure);
		waitFor(pick::isFinishing);
		// The picker finishes with result code 4 after the reservation is given to the chosen
		// teacher with 10001 as the recommender.
		assertEquals(4, shadowOf(pick).getResultCode());
		int reservationId = started.intent.getIntExtra("reservationId", 0);
		JsonObject r = StubServer.store().t("reservations").stream()
				.filter(o -> o.get("reservationId").getAsInt() == reservationId).findFirst().get();
		assertEquals(10004, r.get("teacherUid").getAsInt());
		assertEquals(10001, r.get("recommenderUid").getAsInt());
		// Handing result code 4 back to the appointment list removes the recommended appointment,
		// one row fewer.
		shadowOf(orders).receiveResult(started.intent, 4, shadowOf(pick).getResultIntent());
		assertEquals(count - 1, lv.getAdapter().getCount());
	}

	@Test
	public void chooseABusinessCardReturnsTheTeacher() {
		contacts();
		// nothing in the code starts this picker: it runs from its own intent
		ChooseBusinessCardActivity_ pick = Robolectric.buildActivity(ChooseBusinessCardActivity_.class).setup().get();
		ListView lv = pick.findViewById(R.id.lv_peer);
		// The picker lists three teachers, and row 1 returns that teacher's uid, name and avatar
		// URL with RESULT_OK.
		assertEquals(3, lv.getAdapter().getCount());
		lv.performItemClick(null, 1, 1);
		assertTrue(pick.isFinishing());
		Intent result = shadowOf(pick).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		assertEquals("10004", result.getStringExtra("uid"));
		assertEquals("刘芳", result.getStringExtra("realname"));
		assertEquals("http://127.0.0.1:7959/files/avatar/10004.png", result.getStringExtra("headUrl"));
	}

	@Test
	public void anExpiredSessionOnATeachersFileLeadsBackToLogin() {
		MainActivity_ main = contacts();
		// The token is changed before the file is opened, so the file's first request is refused
		// and the screen goes back to login.
		StubServer.store().user(10001).addProperty("token", "renewed-elsewhere");
		View v = tab(main);
		v.findViewById(R.id.ll_peer).performClick();
		((ListView) v.findViewById(R.id.lv_peer)).performItemClick(null, 1, 1);
		DoctorFilesActivity_ file = next(main, DoctorFilesActivity_.class);
		waitFor(file::isFinishing);
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		next(file, LoginActivity_.class);
	}
}
