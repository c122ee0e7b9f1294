/*
 * Drives the teacher app's "me" tab and the screens it opens, under Robolectric against a stub
 * server whose store holds user 10001, articles, points records and uploaded files. The tests
 * cover profile viewing and editing with province, city, subject and title pickers, avatar and
 * certificate upload through faked gallery, camera and crop answers, and the certificate's pinch
 * zoom. They also cover points history and exchange, pennants, the article circle, sharing and the
 * download page, then validation, failed-network and expired-login paths. State shared with the
 * app is the store and the "MOVINGDOCTOR" preferences, where the app keeps the token and cached
 * profile fields. Helpers hand results to activities started for a result and idle the main looper
 * so their callbacks run before the next assertion.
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
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.GetWorkBenchData;
import cn.britenor.weixue.stubserver.StubServer;
import cn.britenor.weixue.teacher.ui.AppDownloadActivity_;
import cn.britenor.weixue.teacher.ui.ChooseCityActivity_;
import cn.britenor.weixue.teacher.ui.ChooseJobActivity_;
import cn.britenor.weixue.teacher.ui.ChooseOfficesActivity_;
import cn.britenor.weixue.teacher.ui.ChooseProvinceActivity_;
import cn.britenor.weixue.teacher.ui.HealthCircleActivity_;
import cn.britenor.weixue.teacher.ui.IntegralExchangeActivity_;
import cn.britenor.weixue.teacher.ui.IntegralRuleActivity_;
import cn.britenor.weixue.teacher.ui.LoginActivity_;
import cn.britenor.weixue.teacher.ui.MainActivity_;
import cn.britenor.weixue.teacher.ui.MyFilesActivity_;
import cn.britenor.weixue.teacher.ui.MyFilesEditActivity_;
import cn.britenor.weixue.teacher.ui.MyIntegralActivity_;
import cn.britenor.weixue.teacher.ui.MyPennantActivity_;
import cn.britenor.weixue.teacher.ui.PersonalDataActivity_;
import cn.britenor.weixue.teacher.ui.PhotoViewActivity_;
import cn.britenor.weixue.teacher.ui.PublishArticleActivity_;
import cn.britenor.weixue.teacher.ui.SelectPopupWindowActivity_;
import cn.britenor.weixue.teacher.utils.Global;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Area 9: me and profile. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends ScreenTestBase {

	/**
	 * Each call taps the me tab first, so the view is read with that tab showing.
	 */
	private static View mine(MainActivity_ main, int id) {
		click(main, R.id.tv_tab_mine);
		return main.findViewById(id);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The rows of a list, headers and footers left out. */
	static int rows(Activity a, int id) {
		// Counts through the wrapped adapter so header and footer rows are left out, and returns
		// -1 while no adapter is set.
		ListView lv = a.findViewById(id);
		if (lv.getAdapter() == null) return -1;
		return lv.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount() : lv.getAdapter().getCount();
	}

	static View row(Activity a, int listId, int position) {
		ListView lv = a.findViewById(listId);
		// Only works for lists wrapped in HeaderViewListAdapter; the position is a data position
		// with headers already skipped.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(position, null, lv);
	}

	/** Taps a row of a plain ListView, as @ItemClick hears it. */
	private static void pickRow(Activity a, int listId, int position) {
		ListView lv = a.findViewById(listId);
		// For a plain ListView the position and the row id are both the data position.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
	}

	/** Hands the finished picker's result back to the screen that started it. */
	private static void returnTo(Activity caller, Activity picker) {
		assertTrue(picker.isFinishing());
		shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// Idling the main looper runs any work the caller posted while handling the result.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** The activity started for a result answers RESULT_OK with data, as the camera, gallery and crop apps do. */
	private static Intent answer(Activity caller, Intent data) {
		// getNextStartedActivity consumes the intent, so successive calls answer the camera or
		// gallery first and then the crop app started after it.
		Intent asked = shadowOf(caller).getNextStartedActivity();
		assertNotNull(asked);
		shadowOf(caller).receiveResult(asked, Activity.RESULT_OK, data);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return asked;
	}

	private static JsonObject me() {
		return StubServer.store().user(10001);
	}

	private static Bitmap picture(int color) {
		// A small 40 by 30 bitmap in one colour, enough for the app to compress and upload.
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	private static void chooseItem(int index) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// A missing dialog, a progress dialog or a hidden one fails here, since none of them
		// offers a choice to tap.
		assertFalse("no choice shown", d == null || d instanceof android.app.ProgressDialog || !d.isShowing());
		shadowOf(d).clickOnItem(index);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	// --- one test a job ---

	@Test
	public void meTabShowsMeAndTheNewArticleDot() {
		MainActivity_ main = login();
		// The dot on the me tab marks a new article in the circle; it shows once the workbench
		// data has loaded.
		View dot = mine(main, R.id.iv_notices);
		waitFor(() -> dot.getVisibility() == View.VISIBLE);
		assertEquals("李明华", text(main, R.id.tv_realname));
		assertEquals("10001", text(main, R.id.tv_id));
		assertEquals("（已认证）", text(main, R.id.tv_sure));
	}

	@Test
	public void myProfileShowsTheServersFile() {
		MainActivity_ main = login();
		mine(main, R.id.ll_person_files).performClick();
		MyFilesActivity_ files = next(main, MyFilesActivity_.class);
		waitFor(() -> text(files, R.id.tv_name).equals("李明华"));
		assertEquals("10001", text(files, R.id.tv_uid));
		assertEquals("1", text(files, R.id.tv_publish));
		assertEquals("185", text(files, R.id.tv_integral));
		assertEquals("4", text(files, R.id.tv_banner));
		assertEquals("数学", text(files, R.id.tv_office));
		assertTrue(text(files, R.id.tv_honor).contains("优秀教师"));
		assertEquals("（已认证）", text(files, R.id.tv_sure));
	}

	@Test
	public void editMyProfileFromMeWithThePickers() {
		MainActivity_ main = login();
		mine(main, R.id.ll_my_files).performClick();
		MyFilesEditActivity_ edit = next(main, MyFilesEditActivity_.class);
		waitFor(() -> text(edit, R.id.et_realname).equals("李明华"));
		// The name field stays disabled until edit mode, where the button reads 完成.
		assertFalse(edit.findViewById(R.id.et_realname).isEnabled());
		click(edit, R.id.btn_edit);
		assertEquals("完成", text(edit, R.id.btn_edit));
		type(edit, R.id.et_realname, "李明");
		click(edit, R.id.et_sex);
		// Item 1 of the sex choice is 女, which the store later saves as sex 0.
		chooseItem(1);
		assertEquals("女", text(edit, R.id.et_sex));

		click(edit, R.id.tv_city);
		ChooseProvinceActivity_ province = next(edit, ChooseProvinceActivity_.class);
		// Province row 1 opens the city list. The first city's name is read before the tap so it
		// can be compared after saving.
		pickRow(province, R.id.lv_province, 1);
		ChooseCityActivity_ city = next(province, ChooseCityActivity_.class);
		String cityName = ((TextView) ((ListView) city.findViewById(R.id.lv_city)).getAdapter().getView(0, null, null)
				.findViewById(R.id.tv_city)).getText().toString();
		pickRow(city, R.id.lv_city, 0);
		// Results go back in start order: the city answers the province screen, which then answers
		// the editor.
		returnTo(province, city);
		returnTo(edit, province);
		assertEquals(cityName, text(edit, R.id.tv_city));

		click(edit, R.id.et_office);
		ChooseOfficesActivity_ offices = next(edit, ChooseOfficesActivity_.class);
		// The subject list loads from the server, so more than one row means it has arrived.
		waitFor(() -> rows(offices, R.id.lv_office) > 1);
		pickRow(offices, R.id.lv_office, 2);
		returnTo(edit, offices);
		String office = text(edit, R.id.et_office);
		assertEquals("英语", office);

		click(edit, R.id.et_jobtitle);
		ChooseJobActivity_ job = next(edit, ChooseJobActivity_.class);
		waitFor(() -> rows(job, R.id.lv_job) > 1);
		pickRow(job, R.id.lv_job, 1);
		returnTo(edit, job);
		String title = text(edit, R.id.et_jobtitle);
		assertEquals("中学高级教师", title);

		// Tapping 完成 saves every changed field at once; the button switches back to 编辑 once the
		// reply arrives.
		click(edit, R.id.btn_edit);
		waitFor(() -> "编辑".equals(text(edit, R.id.btn_edit)));
		assertEquals("更新成功", toast());
		assertEquals("李明", me().get("realname").getAsString());
		assertEquals(0, me().get("sex").getAsInt());
		assertEquals(cityName, me().get("city").getAsString());
		assertEquals(office, me().get("office").getAsString());
		assertEquals(title, me().get("jobTitle").getAsString());
	}

	@Test
	public void editFromMyFilesUploadsAvatarAndCertificate() throws Exception {
		MainActivity_ main = login();
		mine(main, R.id.ll_person_files).performClick();
		MyFilesActivity_ files = next(main, MyFilesActivity_.class);
		click(files, R.id.btn_edit);
		MyFilesEditActivity_ edit = next(files, MyFilesEditActivity_.class);
		waitFor(() -> text(edit, R.id.et_realname).equals("李明华"));
		assertEquals("完成", text(edit, R.id.btn_edit));

		// avatar: gallery, then the crop app hands back a small bitmap
		click(edit, R.id.iv_headurl);
		// Item 1 is the gallery. Its answer is a content URI, and the crop app then returns a
		// bitmap in the data extra.
		chooseItem(1);
		Intent gallery = answer(edit, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		answer(edit, new Intent().putExtra("data", picture(0xff3366cc)));
		waitFor(() -> "头像上传成功".equals(toast()));

		// certificate: camera, then the crop app writes its picture to the file asked for
		click(edit, R.id.iv_practisingpic);
		// Item 0 is the camera, answered with no data. The crop intent is peeked, not consumed, so
		// its EXTRA_OUTPUT file can be written before the crop is answered.
		chooseItem(0);
		Intent camera = answer(edit, null);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Intent crop = shadowOf(edit).peekNextStartedActivity();
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream o = new FileOutputStream(out.getPath())) {
			picture(0xffcc9933).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		answer(edit, new Intent());
		waitFor(() -> "医师执业证上传成功".equals(toast()));

		click(edit, R.id.btn_edit);
		waitFor(edit::isFinishing);
		String head = me().get("headUrl").getAsString(), pic = me().get("practisingPic").getAsString();
		assertTrue(head, head.contains("/files/up/"));
		assertTrue(pic, pic.contains("/files/up/"));
		// Each uploaded picture's URL points at a file the stub server stored under its path from
		// /files/ on.
		assertNotNull(StubServer.store().files.get(pic.substring(pic.indexOf("/files/"))));
		// The new avatar URL is also cached in the preferences.
		assertEquals(head, edit.getSharedPreferences("MOVINGDOCTOR", 0).getString("headUrl", ""));
	}

	@Test
	public void personalDataSavesAbilityAndHonorThenMain() {
		PersonalDataActivity_ data = Robolectric.buildActivity(PersonalDataActivity_.class).setup().get();
		// The activity is built without logging in, so a token is saved before the save tap needs
		// it.
		data.getSharedPreferences("MOVINGDOCTOR", 0).edit().putString("token", "seed-token-10001").commit();
		type(data, R.id.et_ability, "高中物理力学专题");
		type(data, R.id.et_honor, "2023年市级优秀班主任");
		click(data, R.id.btn_save);
		waitFor(data::isFinishing);
		assertEquals("高中物理力学专题", me().get("ability").getAsString());
		assertEquals("2023年市级优秀班主任", me().get("honor").getAsString());
		assertEquals("保存成功", toast());
		// A successful save leads on to the main screen.
		assertEquals(MainActivity_.class.getName(), shadowOf(data).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void certificatePictureOpensFullScreenAndPinchZooms() {
		MainActivity_ main = login();
		mine(main, R.id.ll_my_files).performClick();
		MyFilesEditActivity_ edit = next(main, MyFilesEditActivity_.class);
		waitFor(() -> text(edit, R.id.et_realname).equals("李明华"));
		// a finger's tap, which unlike performClick needs the picture to be clickable
		View certificate = edit.findViewById(R.id.iv_practisingpic);
		long t = SystemClock.uptimeMillis();
		// A down and up pair at point 1,1 makes a real tap, which only reaches a clickable view.
		certificate.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		certificate.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		settle();
		PhotoViewActivity_ photo = next(edit, PhotoViewActivity_.class);
		assertEquals(me().get("practisingPic").getAsString(), photo.getIntent().getStringExtra("url"));
		ImageView pic = photo.findViewById(R.id.iv_pic);
		// Zooming needs the matrix scale type and a laid-out view, so both are awaited before the
		// starting scale is read.
		waitFor(() -> pic.getScaleType() == ImageView.ScaleType.MATRIX && pic.getWidth() > 0);
		float before = scale(pic);
		pinch(pic, 100, 250);
		// Fingers going from 100 to 250 pixels off centre must raise the scale by more than half.
		assertTrue(scale(pic) > before * 1.5f);
	}

	private static float scale(ImageView v) {
		float[] m = new float[9];
		v.getImageMatrix().getValues(m);
		// Reads the horizontal scale factor from the image matrix.
		return m[Matrix.MSCALE_X];
	}

	/** Two fingers that start gap apart about the view's centre and end wider apart. */
	private static void pinch(View v, int gap, int wide) {
		// Both fingers stay on the centre line, at cx minus d and cx plus d.
		float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[2];
		for (int k = 0; k < 2; k++) {
			pp[k] = new MotionEvent.PointerProperties();
			pp[k].id = k;
			pp[k].toolType = MotionEvent.TOOL_TYPE_FINGER;
		}
		// The first finger goes down alone at the starting gap.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx - gap, cy, 0));
		for (int step = 0; step <= 10; step++) {
			// d grows linearly over ten steps; with gap 100 and wide 250, step 4 gives 100 + 150 *
			// 4 / 10 = 160.
			float d = gap + (wide - gap) * step / 10f;
			MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[2];
			for (int k = 0; k < 2; k++) {
				pc[k] = new MotionEvent.PointerCoords();
				pc[k].x = k == 0 ? cx - d : cx + d;
				pc[k].y = cy;
				pc[k].pressure = 1;
				pc[k].size = 1;
			}
			// Step 0 puts the second pointer down, with pointer index 1 shifted into the action;
			// each later step is a move 20 ms after the one before.
			int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * step, action, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
		}
	}

	@Test
	public void pointsHistoryAndRulesFromTheWorkstation() {
		// The seed gives a balance of 185 and six records, the fourth of them a spend of 100.
		MyIntegralActivity_ points = points();
		assertEquals("185", text(points, R.id.tv_now_integral));
		assertEquals("作业批改获好评", ((TextView) row(points, R.id.lv_my_integral, 0).findViewById(R.id.tv_title)).getText().toString());
		assertEquals("-100", ((TextView) row(points, R.id.lv_my_integral, 3).findViewById(R.id.tv_integral_number)).getText().toString());
		click(points, R.id.tv_integral_rule);
		next(points, IntegralRuleActivity_.class);
	}

	private static MyIntegralActivity_ points() {
		MainActivity_ main = login();
		// A non-empty cached banner count shows the workbench data has loaded before the points
		// screen opens.
		waitFor(() -> !main.getSharedPreferences("MOVINGDOCTOR", 0).getString("banner", "").isEmpty());
		click(main, R.id.ll_my_integral);
		MyIntegralActivity_ points = next(main, MyIntegralActivity_.class);
		waitFor(() -> rows(points, R.id.lv_my_integral) == 6);
		return points;
	}

	@Test
	public void exchangePointsReloadsTheHistory() {
		MyIntegralActivity_ points = points();
		click(points, R.id.tv_exchange);
		IntegralExchangeActivity_ exchange = next(points, IntegralExchangeActivity_.class);
		assertEquals("185", text(exchange, R.id.tv_now_integral));
		type(exchange, R.id.et_integral, "50");
		click(exchange, R.id.btn_sure);
		waitFor(exchange::isFinishing);
		assertEquals("兑换成功", toast());
		returnTo(points, exchange);
		// Exchanging 50 adds one record, making 7, and the cached balance becomes 185 - 50 = 135.
		waitFor(() -> rows(points, R.id.lv_my_integral) == 7);
		boolean listed = false;// the seed's records of today may come later in the day than now
		for (int k = 0; k < 7; k++) {
			listed |= "-50".equals(((TextView) row(points, R.id.lv_my_integral, k).findViewById(R.id.tv_integral_number)).getText().toString());
		}
		assertTrue(listed);
		assertEquals("135", points.getSharedPreferences("MOVINGDOCTOR", 0).getString("integral", ""));
	}

	@Test
	public void myPennantsListWhoGaveThem() {
		MainActivity_ main = login();
		waitFor(() -> !main.getSharedPreferences("MOVINGDOCTOR", 0).getString("banner", "").isEmpty());
		// Built directly after login, so it uses the token that login saved.
		MyPennantActivity_ pennants = Robolectric.buildActivity(MyPennantActivity_.class).setup().get();
		waitFor(() -> rows(pennants, R.id.lv_my_pennant) == 3);
		assertEquals("4", text(pennants, R.id.tv_now_banner));
		View first = row(pennants, R.id.lv_my_pennant, 0);
		assertEquals("王子涵", ((TextView) first.findViewById(R.id.tv_realname)).getText().toString());
		assertEquals("2", ((TextView) row(pennants, R.id.lv_my_pennant, 1).findViewById(R.id.tv_number)).getText().toString());
	}

	private static HealthCircleActivity_ circle(MainActivity_ main, int count) {
		mine(main, R.id.ll_health_circle).performClick();
		HealthCircleActivity_ circle = next(main, HealthCircleActivity_.class);
		waitFor(() -> rows(circle, R.id.lv_health_circle) == count);
		return circle;
	}

	@Test
	public void healthCircleListsArticlesAndDeletesMyOwn() {
		HealthCircleActivity_ circle = circle(login(), 3);
		// Row 0 is someone else's article and has no delete button; row 1 is this teacher's own.
		assertEquals(View.GONE, row(circle, R.id.lv_health_circle, 0).findViewById(R.id.btn_delete).getVisibility());
		View mine = row(circle, R.id.lv_health_circle, 1);
		assertEquals("初二数学函数入门的三个关键点", ((TextView) mine.findViewById(R.id.tv_title)).getText().toString());
		mine.findViewById(R.id.btn_delete).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> rows(circle, R.id.lv_health_circle) == 2);
		assertEquals("删除成功", toast());
		// No article with id 7002 may remain in the store.
		for (JsonObject o : StubServer.store().t("articles")) assertNotEquals(7002, o.get("healthArticleId").getAsInt());
	}

	@Test
	public void publishAnArticleFromTheHealthCircle() {
		HealthCircleActivity_ circle = circle(login(), 3);
		click(circle, R.id.tv_publish);
		PublishArticleActivity_ publish = next(circle, PublishArticleActivity_.class);
		type(publish, R.id.et_title, "错题本的正确用法");
		type(publish, R.id.et_content, "每周整理一次，写清错因和正确思路。");
		click(publish, R.id.btn_send);
		waitFor(publish::isFinishing);
		returnTo(circle, publish);
		waitFor(() -> rows(circle, R.id.lv_health_circle) == 4);
		View first = row(circle, R.id.lv_health_circle, 0);
		assertEquals("错题本的正确用法", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.btn_delete).getVisibility());
	}

	@Test
	public void shareTheAppBySmsOrWeChat() {
		MainActivity_ main = login();
		mine(main, R.id.ll_share).performClick();
		SelectPopupWindowActivity_ share = next(main, SelectPopupWindowActivity_.class);
		click(share, R.id.ll_message);
		Intent sms = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getData().toString());
		assertEquals(share.getString(R.string.share_content_msg), sms.getStringExtra("sms_body"));
		assertTrue(share.isFinishing());

		mine(main, R.id.ll_share).performClick();
		SelectPopupWindowActivity_ again = next(main, SelectPopupWindowActivity_.class);
		click(again, R.id.ll_wechat);
		assertTrue(again.isFinishing());
	}

	@Test
	public void appDownloadPageShowsTheLinkAndItsCode() {
		MainActivity_ main = login();
		mine(main, R.id.ll_app_download).performClick();
		AppDownloadActivity_ download = next(main, AppDownloadActivity_.class);
		assertEquals("http://127.0.0.1:7959/download", text(download, R.id.tv_url));
		assertNotNull(((ImageView) download.findViewById(R.id.iv_qr_code)).getDrawable());
	}

	// --- rules and error paths ---

	@Test
	public void theDotGoesOnceTheNewArticleIsListed() {
		MainActivity_ main = login();
		View dot = mine(main, R.id.iv_notices);
		waitFor(() -> dot.getVisibility() == View.VISIBLE);
		// Opening the circle lists the new article; the dot is checked again after leaving the me
		// tab and coming back.
		circle(main, 3).finish();
		click(main, R.id.tv_tab_work);
		click(main, R.id.tv_tab_mine);
		waitFor(() -> dot.getVisibility() == View.GONE);
	}

	private static void publishAs(String token, String title) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
				"http://127.0.0.1:7959/api/health/publishArticle").openConnection();
		c.setDoOutput(true);
		// Only the title is URL-encoded; the token and the fixed contents need no escaping.
		String form = "token=" + token + "&title=" + java.net.URLEncoder.encode(title, "UTF-8") + "&contents=x";
		c.getOutputStream().write(form.getBytes("UTF-8"));
		c.getInputStream().readAllBytes();
	}

	@Test
	public void healthCirclePagesTenAtATime() throws Exception {
		// Twelve new articles from the tokens of users 10002 to 10005 in turn give 15 in all, 10
		// on the first page.
		for (int k = 0; k < 12; k++) publishAs("seed-token-1000" + (2 + k % 4), "第" + k + "篇");
		HealthCircleActivity_ circle = circle(login(), 10);
		ListView lv = circle.findViewById(R.id.lv_health_circle);
		// The last adapter item is the footer; tapping it loads the remaining 5.
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
		waitFor(() -> rows(circle, R.id.lv_health_circle) == 15);
		// Row 12 is a seeded article, listed after the newer ones.
		assertEquals("作文素材积累的小方法", ((TextView) row(circle, R.id.lv_health_circle, 12).findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void publishChecksTitleAndContentAndShowsARefusal() {
		PublishArticleActivity_ publish = Robolectric.buildActivity(PublishArticleActivity_.class).setup().get();
		publish.getSharedPreferences("MOVINGDOCTOR", 0).edit().putString("token", "seed-token-10001").commit();
		// A 31-character title fails the 30-character limit before any request is sent.
		type(publish, R.id.et_title, "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一");
		type(publish, R.id.et_content, "内容");
		click(publish, R.id.btn_send);
		assertEquals("标题字数为30字之内", toast());
		// Exactly 30 characters passes the title check, but empty content is rejected next.
		type(publish, R.id.et_title, "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十");
		type(publish, R.id.et_content, "");
		click(publish, R.id.btn_send);
		assertEquals("请输入内容", toast());
		type(publish, R.id.et_title, "");
		type(publish, R.id.et_content, "只有内容");
		click(publish, R.id.btn_send);
		// An empty title passes the app's checks, so the refusal comes back later, hence the wait;
		// the article count stays at the seed's 3.
		waitFor(() -> "请填写标题".equals(toast()));
		assertFalse(publish.isFinishing());
		assertEquals(3, StubServer.store().t("articles").size());
	}

	@Test
	public void exchangeNeedsPointsAndIsRefusedBeyondTheBalance() {
		MyIntegralActivity_ points = points();
		click(points, R.id.tv_exchange);
		IntegralExchangeActivity_ exchange = next(points, IntegralExchangeActivity_.class);
		// An empty amount is caught before sending, while 186, one over the balance of 185, is
		// refused by the server and adds no record.
		click(exchange, R.id.btn_sure);
		assertEquals("请输入要兑换的积分", toast());
		type(exchange, R.id.et_integral, "186");
		click(exchange, R.id.btn_sure);
		waitFor(() -> "积分不足".equals(toast()));
		assertFalse(exchange.isFinishing());
		assertEquals(6, StubServer.store().t("jifen").size());
	}

	@Test
	public void pullingThePointsDownShowsNoOldRecordWhileTheyReload() {
		MyIntegralActivity_ points = points();
		ListView lv = points.findViewById(R.id.lv_my_integral);
		pullToRefresh(lv);
		assertEquals(0, shownRows(lv, R.id.tv_integral_number));
		settle();
		assertEquals(6, rows(points, R.id.lv_my_integral));
	}

	@Test
	public void exchangingPointsShowsNoOldRecordWhileTheyReload() {
		MyIntegralActivity_ points = points();
		click(points, R.id.tv_exchange);
		IntegralExchangeActivity_ exchange = next(points, IntegralExchangeActivity_.class);
		type(exchange, R.id.et_integral, "50");
		click(exchange, R.id.btn_sure);
		ListView lv = points.findViewById(R.id.lv_my_integral);
		// The result is handed over without waiting for the exchange screen to finish.
		shadowOf(points).receiveResult(exchange.getIntent(), shadowOf(exchange).getResultCode(), shadowOf(exchange).getResultIntent());
		// Checked one frame later, before the reload's reply, when no old record may be showing.
		nextFrame(lv);// before the reply
		assertEquals(0, shownRows(lv, R.id.tv_integral_number));
		settle();
		assertEquals(7, rows(points, R.id.lv_my_integral));
	}

	@Test
	public void editingAnEmptyNameStaysOpenAndTheNextTapSaves() {
		MainActivity_ main = login();
		mine(main, R.id.ll_my_files).performClick();
		MyFilesEditActivity_ edit = next(main, MyFilesEditActivity_.class);
		waitFor(() -> text(edit, R.id.et_realname).equals("李明华"));
		click(edit, R.id.btn_edit);
		// An empty name is rejected with a toast and edit mode stays on, so the next tap tries the
		// save again.
		type(edit, R.id.et_realname, "");
		click(edit, R.id.btn_edit);
		assertEquals("请填写姓名", toast());
		assertTrue(edit.findViewById(R.id.et_realname).isEnabled());
		type(edit, R.id.et_realname, "李明华老师");
		click(edit, R.id.btn_edit);
		waitFor(() -> "更新成功".equals(toast()));
		assertEquals("李明华老师", me().get("realname").getAsString());
	}

	/** The network drops: nothing answers until StubServer.start(), which starts again from the seed. */
	private static void networkDown() {
		((Runnable) System.getProperties().get("stubserver.stop")).run();
	}

	@Test
	public void aProfileThatFailedToLoadCanBeFilledInAndSaved() {
		// The token goes into the application's preferences before the editor is built, since it
		// is built with no login while the network is down.
		RuntimeEnvironment.getApplication().getSharedPreferences("MOVINGDOCTOR", 0).edit().putString("token", "seed-token-10001").commit();
		String certificate = me().get("practisingPic").getAsString();
		networkDown();
		MyFilesEditActivity_ edit = Robolectric.buildActivity(MyFilesEditActivity_.class).setup().get();
		waitFor(() -> "请求失败，请重试".equals(toast()));
		// The server restarts from the seed, but the editor still holds no loaded profile.
		StubServer.start();
		click(edit, R.id.iv_practisingpic);
		// With no profile loaded, tapping the certificate starts no activity.
		assertNull(shadowOf(edit).getNextStartedActivity());
		click(edit, R.id.btn_edit);
		type(edit, R.id.et_realname, "李明华");
		click(edit, R.id.tv_city);
		ChooseProvinceActivity_ province = next(edit, ChooseProvinceActivity_.class);
		pickRow(province, R.id.lv_province, 1);
		ChooseCityActivity_ city = next(province, ChooseCityActivity_.class);
		pickRow(city, R.id.lv_city, 0);
		returnTo(province, city);
		returnTo(edit, province);
		click(edit, R.id.et_office);
		ChooseOfficesActivity_ offices = next(edit, ChooseOfficesActivity_.class);
		waitFor(() -> rows(offices, R.id.lv_office) > 1);
		pickRow(offices, R.id.lv_office, 2);
		returnTo(edit, offices);
		click(edit, R.id.btn_edit);
		waitFor(() -> "更新成功".equals(toast()));
		assertEquals("英语", me().get("office").getAsString());
		// Saving the form without a loaded profile leaves the server's certificate picture as it
		// was.
		assertEquals(certificate, me().get("practisingPic").getAsString());
	}

	@Test
	public void aSaveThatFailsAfterOneThatWorkedKeepsTheSavedName() {
		MainActivity_ main = login();
		mine(main, R.id.ll_my_files).performClick();
		MyFilesEditActivity_ edit = next(main, MyFilesEditActivity_.class);
		waitFor(() -> text(edit, R.id.et_realname).equals("李明华"));
		click(edit, R.id.btn_edit);
		type(edit, R.id.et_realname, "李明");
		click(edit, R.id.btn_edit);
		assertEquals("更新成功", toast());
		click(edit, R.id.btn_edit);
		type(edit, R.id.et_realname, "李小明");
		// The second save fails; the cached name in the preferences keeps the value of the save
		// that worked.
		networkDown();
		click(edit, R.id.btn_edit);
		assertEquals("请求失败，请重试", toast());
		assertEquals("李明", edit.getSharedPreferences("MOVINGDOCTOR", 0).getString("realname", ""));
	}

	@Test
	public void pennantsClearThePennantGainNotThePoints() {
		MainActivity_ main = login();
		waitFor(() -> Global.getGetWorkBenchData() != null);
		GetWorkBenchData data = Global.getGetWorkBenchData();
		// The workbench reports a points gain of 30 and a pennant gain of 1.
		assertEquals(30, data.getIntegralAdd());
		assertEquals(1, data.getBannerAdd());
		MyPennantActivity_ pennants = Robolectric.buildActivity(MyPennantActivity_.class).setup().get();
		waitFor(() -> rows(pennants, R.id.lv_my_pennant) == 3);
		// Opening the pennants list clears only the pennant gain in the same shared object; the
		// points gain stays 30.
		assertEquals(0, data.getBannerAdd());
		assertEquals(30, data.getIntegralAdd());
	}

	@Test
	public void pullingThePennantsDownShowsNoOldPennantWhileTheyReload() {
		login();
		MyPennantActivity_ pennants = Robolectric.buildActivity(MyPennantActivity_.class).setup().get();
		waitFor(() -> rows(pennants, R.id.lv_my_pennant) == 3);
		ListView lv = pennants.findViewById(R.id.lv_my_pennant);
		pullToRefresh(lv);
		assertEquals(0, shownRows(lv, R.id.tv_realname));
		settle();
		assertEquals(3, rows(pennants, R.id.lv_my_pennant));
	}

	@Test
	public void anExpiredLoginSendsPersonalDataBackToLogin() {
		PersonalDataActivity_ data = Robolectric.buildActivity(PersonalDataActivity_.class).setup().get();
		// A token the server does not know makes the save come back as an expired login.
		data.getSharedPreferences("MOVINGDOCTOR", 0).edit().putString("token", "expired").commit();
		type(data, R.id.et_ability, "物理");
		click(data, R.id.btn_save);
		waitFor(() -> "登录已失效，请重新登录".equals(toast()));
		assertTrue(data.isFinishing());
		// The screen finishes and starts the login screen, and the store's ability keeps its old
		// value.
		assertEquals(LoginActivity_.class.getName(), shadowOf(data).getNextStartedActivity().getComponent().getClassName());
		assertFalse(me().get("ability").getAsString().equals("物理"));
	}
}
