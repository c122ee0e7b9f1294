/*
 * Robolectric tests of the account flows against StubServer: launcher and splash, login, two-step
 * registration with pickers and uploads, the agreement page, password reset and change, logout and
 * session expiry. Each test works through the real screens and then checks three things: toasts
 * and started activities, the records in StubServer's store, and the app's own SharedPreferences.
 * waitFor lets asynchronous server replies land before an assertion reads their effect. The
 * private helpers at the bottom start the manifest launcher, walk the splash, and hand picker,
 * camera, gallery and crop results back to the calling screen.
 */
package cn.britenor.weixue.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.britenor.weixue.library.utils.MD5Utils;
import cn.britenor.weixue.stubserver.StubServer;
import cn.britenor.weixue.teacher.ui.AlterPwdActivity_;
import cn.britenor.weixue.teacher.ui.ChooseCityActivity_;
import cn.britenor.weixue.teacher.ui.ChooseJobActivity_;
import cn.britenor.weixue.teacher.ui.ChooseOfficesActivity_;
import cn.britenor.weixue.teacher.ui.ChooseProvinceActivity_;
import cn.britenor.weixue.teacher.ui.EnterActivity;
import cn.britenor.weixue.teacher.ui.ForgetPwdActivity_;
import cn.britenor.weixue.teacher.ui.LoginActivity_;
import cn.britenor.weixue.teacher.ui.MainActivity_;
import cn.britenor.weixue.teacher.ui.ProtocolActivity_;
import cn.britenor.weixue.teacher.ui.RegisterActivity_;
import cn.britenor.weixue.teacher.ui.RegisterDetailActivity_;
import cn.britenor.weixue.teacher.ui.SettingActivity_;
import cn.britenor.weixue.teacher.ui.WelcomeActivity_;
import cn.britenor.weixue.teacher.utils.Settings;

import com.easemob.chat.EMChatManager;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Area 1: start and account. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ScreenTestBase {
	/**
	 * The tests treat this number as having no account in the stub: registration creates it, and
	 * the reset test expects the server to refuse it.
	 */
	private static final String NEW_MOBILE = "13912345678";

	@Test
	public void launcherShowsTheSplashThenLoginThenMain() {
		// The full route from the launcher through the splash; the checks then compare the stored
		// token with user 10001's token in the stub.
		LoginActivity_ login = fromLauncher();
		signIn(login, PASSWORD);
		assertTrue(prefs().getBoolean("login", false));
		assertEquals(StubServer.store().user(10001).get("token").getAsString(), prefs().getString("token", ""));
		// containsValue scans every stored value, so the plain password must appear under no key.
		assertFalse("the password is kept only as its digest", prefs().getAll().containsValue(PASSWORD));
	}

	@Test
	public void withoutNetworkTheLauncherToastsAndQuits() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is what the launcher sees as offline; it must toast, finish and
		// start no other screen.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity enter = launch();
		assertEquals("当前没有网络，请连接网络再尝试", ShadowToast.getTextOfLatestToast());
		assertTrue(enter.isFinishing());
		assertNull(shadowOf(enter).getNextStartedActivity());
	}

	@Test
	public void loginOpensTheFourTabs() {
		MainActivity_ main = login();
		for (int id : new int[]{R.id.tv_tab_work, R.id.tv_tab_message, R.id.tv_tab_contact, R.id.tv_tab_mine}) {
			click(main, id);
			// Every tab click must leave a visible fragment in fl_content.
			assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_content).isVisible());
		}
		assertEquals("我的", ((TextView) main.findViewById(R.id.tv_tab_mine)).getText().toString());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
		type(login, R.id.et_account, MOBILE);
		type(login, R.id.et_password, "654321");
		click(login, R.id.btn_login);
		// The toast only exists once the asynchronous login reply has been handled.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}

	@Test
	public void emptyMobileSendsNothing() {
		// Captured first; an unchanged token at the end is taken as proof that no login request
		// reached the stub.
		String token = StubServer.store().user(10001).get("token").getAsString();
		LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
		type(login, R.id.et_password, PASSWORD);
		click(login, R.id.btn_login);
		assertEquals("请填写手机号", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals(token, StubServer.store().user(10001).get("token").getAsString());
	}

	@Test
	public void registerInTwoStepsWithPickersAndUploads() throws Exception {
		LoginActivity_ login = fromLauncher();
		click(login, R.id.btn_register);
		RegisterActivity_ reg = next(login, RegisterActivity_.class);
		type(reg, R.id.et_account, NEW_MOBILE);
		type(reg, R.id.et_password, "abc12345");
		type(reg, R.id.et_re_password, "abc12345");
		click(reg, R.id.tv_code);
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) pop.findViewById(R.id.et_content)).setText("T8801");
		pop.findViewById(R.id.tv_ok).performClick();
		click(reg, R.id.btn_code);
		waitFor(() -> "获取验证码成功".equals(ShadowToast.getTextOfLatestToast()));
		// The stub keeps the code it issued in codes under the mobile, so the test types exactly
		// that code.
		type(reg, R.id.et_code, StubServer.store().codes.get(NEW_MOBILE));
		click(reg, R.id.btn_register);
		waitFor(reg::isFinishing);
		RegisterDetailActivity_ detail = next(reg, RegisterDetailActivity_.class);
		// The later checks on realname, city and the other fields read this same object, so they
		// rely on the stub updating the record in place.
		JsonObject user = StubServer.store().t("users").stream().filter(u -> NEW_MOBILE.equals(u.get("mobile").getAsString())).findFirst().get();
		assertEquals(2, user.get("userType").getAsInt());
		// The stub stores the password exactly as it was sent.
		assertEquals("abc12345", user.get("password").getAsString());
		assertEquals("T8801", user.get("inviteCode").getAsString());

		click(detail, R.id.btn_confirm);
		assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
		type(detail, R.id.et_realname, "王晓燕");
		click(detail, R.id.et_sex);
		// Item 1 in the sex dialog shows the second choice on screen and is expected to be stored
		// as sex 0.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("女", text(detail, R.id.et_sex));

		// avatar from the album, cropped to a bitmap
		click(detail, R.id.iv_headurl);
		// Item 1 in the avatar dialog is the album, which must start ACTION_PICK; item 0 in the
		// certificate dialog below is the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent album = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, album.getAction());
		answer(detail, album, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(detail).getNextStartedActivity();
		// The crop request is answered with a 100×100 bitmap in the data extra, which is how this
		// path gets its image.
		answer(detail, crop, new Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
		waitFor(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));

		// certificate from the camera, cropped into a file
		click(detail, R.id.iv_practisingpic);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The camera answers OK with no intent, and the screen must then start a crop whose
		// EXTRA_OUTPUT names a file.
		answer(detail, shadowOf(detail).getNextStartedActivity(), null);
		crop = shadowOf(detail).getNextStartedActivity();
		File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// A 48×80 JPEG is written to the file the crop request names before the OK is delivered,
		// so the screen has to read the image from that file.
		ImageIO.write(new BufferedImage(48, 80, BufferedImage.TYPE_INT_RGB), "jpg", cropped);
		answer(detail, crop, null);
		waitFor(() -> "医师执业证上传成功".equals(ShadowToast.getTextOfLatestToast()));

		click(detail, R.id.tv_city);
		ChooseProvinceActivity_ province = next(detail, ChooseProvinceActivity_.class);
		pick(province, R.id.lv_province, "江苏省");
		ChooseCityActivity_ city = next(province, ChooseCityActivity_.class);
		pick(city, R.id.lv_city, "苏州市");
		// The city result goes to province first, then province's own result goes to detail, in
		// the same order the screens were opened.
		back(province, city);
		back(detail, province);
		click(detail, R.id.et_office);
		ChooseOfficesActivity_ office = next(detail, ChooseOfficesActivity_.class);
		assertEquals("科目", text(office, R.id.tv_title));
		pick(office, R.id.lv_office, "英语");
		back(detail, office);
		click(detail, R.id.et_jobtitle);
		ChooseJobActivity_ job = next(detail, ChooseJobActivity_.class);
		pick(job, R.id.lv_job, "中学二级教师");
		back(detail, job);
		assertEquals("苏州市", text(detail, R.id.tv_city));
		assertEquals("英语", text(detail, R.id.et_office));
		assertEquals("中学二级教师", text(detail, R.id.et_jobtitle));
		type(detail, R.id.et_practisingno, "20153200123");

		click(detail, R.id.btn_confirm);
		waitFor(detail::isFinishing);
		next(detail, MainActivity_.class);
		assertEquals("王晓燕", user.get("realname").getAsString());
		assertEquals(0, user.get("sex").getAsInt());
		assertEquals("苏州市", user.get("city").getAsString());
		assertEquals("英语", user.get("office").getAsString());
		assertEquals("中学二级教师", user.get("jobTitle").getAsString());
		assertEquals("20153200123", user.get("practisingNo").getAsString());
		// Uploaded files are keyed in the stub by path, so the stored URL is stripped of
		// StubServer.BASE first.
		assertTrue(StubServer.store().files.containsKey(path(user, "headUrl")));
		assertTrue(StubServer.store().files.containsKey(path(user, "practisingPic")));
		assertTrue(prefs().getBoolean("login", false));
		// Registration signs the new user in: the login flag is set and the stored uid matches the
		// new record.
		assertEquals(user.get("uid").getAsInt(), prefs().getInt("uid", 0));
	}

	@Test
	public void registerChecksTheFormKeepsTheDraftAndShowsARefusal() {
		RegisterActivity_ reg = Robolectric.buildActivity(RegisterActivity_.class).setup().get();
		click(reg, R.id.btn_code);
		// The checks run in order: a code request without a mobile, a password that is too short,
		// a mismatched repeat, then a missing code.
		assertEquals("请先填写手机号", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.et_account, NEW_MOBILE);
		// Four characters, below the 6-20 length the message states.
		type(reg, R.id.et_password, "abc1");
		click(reg, R.id.btn_register);
		assertEquals("密码长度为6-20个字,区分大小写", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.et_password, "abc12345");
		type(reg, R.id.et_re_password, "abc12346");
		click(reg, R.id.btn_register);
		assertEquals("两次输入的密码不一致,请重新输入", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.et_re_password, "abc12345");
		click(reg, R.id.btn_register);
		assertEquals("请填写验证码", ShadowToast.getTextOfLatestToast());

		// each eye shows its own field
		click(reg, R.id.iv_look);
		click(reg, R.id.iv_re_look);
		// HideReturnsTransformationMethod means the text is shown in plain form; each eye must
		// change only its own field.
		assertTrue(((EditText) reg.findViewById(R.id.et_password)).getTransformationMethod() instanceof HideReturnsTransformationMethod);
		assertTrue(((EditText) reg.findViewById(R.id.et_re_password)).getTransformationMethod() instanceof HideReturnsTransformationMethod);

		click(reg, R.id.btn_code);
		waitFor(() -> StubServer.store().codes.containsKey(NEW_MOBILE));
		// A fresh instance shows the mobile and repeated password typed before, so the form is
		// kept as a draft across screens.
		RegisterActivity_ again = Robolectric.buildActivity(RegisterActivity_.class).setup().get();
		assertEquals(NEW_MOBILE, text(again, R.id.et_account));
		assertEquals("abc12345", text(again, R.id.et_re_password));

		// Chooses a code that is certain to differ from the one the stub issued.
		type(reg, R.id.et_code, "000000".equals(StubServer.store().codes.get(NEW_MOBILE)) ? "111111" : "000000");
		click(reg, R.id.btn_register);
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(reg.isFinishing());
		// A rejected code must create no user record.
		assertTrue(StubServer.store().t("users").stream().noneMatch(u -> NEW_MOBILE.equals(u.get("mobile").getAsString())));
	}

	@Test
	public void protocolShowsTheAgreement() {
		LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
		click(login, R.id.btn_register);
		RegisterActivity_ reg = next(login, RegisterActivity_.class);
		click(reg, R.id.tv_protocol);
		ProtocolActivity_ protocol = next(reg, ProtocolActivity_.class);
		WebView wv = protocol.findViewById(R.id.wv_protocol);
		// The agreement arrives through loadData, so the test waits until data has been loaded.
		waitFor(() -> shadowOf(wv).getLastLoadData() != null);
		assertTrue(shadowOf(wv).getLastLoadData().data.contains("微学用户服务协议"));
	}

	@Test
	public void cityPickerListsTheDistrictsOfAMunicipality() {
		ChooseProvinceActivity_ province = Robolectric.buildActivity(ChooseProvinceActivity_.class).setup().get();
		pick(province, R.id.lv_province, "北京市");
		ChooseCityActivity_ city = next(province, ChooseCityActivity_.class);
		pick(city, R.id.lv_city, "海淀区");
		// Worked case: city finishes with result code 1; province receives it and finishes with
		// code 7 and both CityName and ProName extras.
		assertEquals(1, shadowOf(city).getResultCode());
		shadowOf(province).receiveResult(city.getIntent(), 1, shadowOf(city).getResultIntent());
		assertEquals(7, shadowOf(province).getResultCode());
		assertEquals("海淀区", shadowOf(province).getResultIntent().getStringExtra("CityName"));
		assertEquals("北京市", shadowOf(province).getResultIntent().getStringExtra("ProName"));
	}

	@Test
	public void forgottenPasswordIsResetWithTheCodeAndLogsIn() {
		LoginActivity_ login = fromLauncher();
		click(login, R.id.tv_forget_pwd);
		ForgetPwdActivity_ forget = next(login, ForgetPwdActivity_.class);
		type(forget, R.id.et_account, MOBILE);
		click(forget, R.id.btn_code);
		waitFor(() -> "获取验证码成功".equals(ShadowToast.getTextOfLatestToast()));
		type(forget, R.id.et_code, StubServer.store().codes.get(MOBILE));
		type(forget, R.id.et_password, "newpass1");
		type(forget, R.id.et_re_password, "newpass2");
		click(forget, R.id.btn_sure);
		assertEquals("两次输入的密码不一致,请重新输入", ShadowToast.getTextOfLatestToast());
		type(forget, R.id.et_re_password, "newpass1");
		click(forget, R.id.btn_sure);
		waitFor(forget::isFinishing);
		assertEquals("密码重置成功，请登录", ShadowToast.getTextOfLatestToast());
		// The stub now holds the new password, and signing in with it must reach the main screen.
		assertEquals("newpass1", StubServer.store().user(10001).get("password").getAsString());
		signIn(login, "newpass1");
	}

	@Test
	public void forgottenPasswordShowsTheServersRefusal() {
		ForgetPwdActivity_ forget = Robolectric.buildActivity(ForgetPwdActivity_.class).setup().get();
		type(forget, R.id.et_account, NEW_MOBILE);
		click(forget, R.id.btn_code);
		waitFor(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
		// An unregistered mobile gets no code stored.
		assertFalse(StubServer.store().codes.containsKey(NEW_MOBILE));
	}

	@Test
	public void passwordIsChangedFromTheSettings() {
		AlterPwdActivity_ alter = alterPwd();
		type(alter, R.id.et_old_password, PASSWORD);
		type(alter, R.id.et_password, "654321");
		type(alter, R.id.et_re_password, "654321");
		click(alter, R.id.btn_sure);
		waitFor(alter::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("654321", StubServer.store().user(10001).get("password").getAsString());
		// The app keeps only the MD5 digest of the new password under pwd, and the raw password
		// under no key.
		assertEquals(MD5Utils.GetMD5Code("654321"), prefs().getString("pwd", ""));
		assertFalse(prefs().getAll().containsValue("654321"));
	}

	@Test
	public void wrongOldPasswordIsRefusedAndAnExpiredSessionGoesToLogin() {
		AlterPwdActivity_ alter = alterPwd();
		type(alter, R.id.et_old_password, "000000");
		type(alter, R.id.et_password, "654321");
		type(alter, R.id.et_re_password, "654321");
		click(alter, R.id.btn_sure);
		waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(alter.isFinishing());
		// Giving the server a different token makes the app's stored token stale, so the next
		// request takes the expiry path.
		StubServer.store().user(10001).addProperty("token", "elsewhere");
		type(alter, R.id.et_old_password, PASSWORD);
		click(alter, R.id.btn_sure);
		waitFor(alter::isFinishing);
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		next(alter, LoginActivity_.class);
		assertFalse(prefs().getBoolean("login", true));
		// The password stays unchanged, so the stale request changed nothing on the server.
		assertEquals(PASSWORD, StubServer.store().user(10001).get("password").getAsString());
	}

	@Test
	public void logOutFromMeLeavesTheLauncherOnTheSplash() {
		MainActivity_ main = login();
		// Login also signs the chat client in as uid 10001; logout must clear that user.
		assertEquals("10001", EMChatManager.getInstance().getCurrentUser());
		click(main, R.id.tv_tab_mine);
		click(main, R.id.ll_out);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the dialog's confirm posted before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		next(main, LoginActivity_.class);
		assertFalse(prefs().getBoolean("login", true));
		assertNull(EMChatManager.getInstance().getCurrentUser());
		// After logout the launcher must go to the splash instead of the main screen.
		next(launch(), WelcomeActivity_.class);
	}

	@Test
	public void anExpiredSessionOnMainGoesBackToLoginAndSignsInAgain() {
		login();
		StubServer.store().user(10001).addProperty("token", "elsewhere");
		// With the stale token, Main opens from the launcher and then finishes once its request
		// reports the expiry.
		MainActivity_ main = next(launch(), MainActivity_.class);
		waitFor(main::isFinishing);
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		LoginActivity_ login = next(main, LoginActivity_.class);
		assertFalse(prefs().getBoolean("login", true));
		signIn(login, PASSWORD);
		assertEquals(StubServer.store().user(10001).get("token").getAsString(), prefs().getString("token", ""));
	}

	/** The manifest's launcher, started as the home screen starts it. */
	private static Activity launch() {
		Application app = RuntimeEnvironment.getApplication();
		// The test asserts that the manifest's launcher is EnterActivity and builds it with the
		// same intent the home screen would use.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(EnterActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(EnterActivity.class, intent).setup().get();
	}

	/** Launcher › splash › Login. */
	private static LoginActivity_ fromLauncher() {
		WelcomeActivity_ welcome = next(launch(), WelcomeActivity_.class);
		// Advances the main looper 3 seconds past the splash delay; the splash must finish within
		// that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(welcome.isFinishing());
		return next(welcome, LoginActivity_.class);
	}

	private static MainActivity_ signIn(LoginActivity_ login, String password) {
		type(login, R.id.et_account, MOBILE);
		type(login, R.id.et_password, password);
		click(login, R.id.btn_login);
		// Login finishes only after the asynchronous reply, so the test waits before reading the
		// screen it started.
		waitFor(login::isFinishing);
		return next(login, MainActivity_.class);
	}

	/** Main › Me › ll_setting › 账户与密码. */
	private static AlterPwdActivity_ alterPwd() {
		MainActivity_ main = login();
		click(main, R.id.tv_tab_mine);
		click(main, R.id.ll_setting);
		SettingActivity_ setting = next(main, SettingActivity_.class);
		click(setting, R.id.ll_account_pwd);
		return next(setting, AlterPwdActivity_.class);
	}

	static SharedPreferences prefs() {
		// The same preferences file the app opens in BaseActivity and BaseFragment.
		return RuntimeEnvironment.getApplication().getSharedPreferences(Settings.preferencesName, Context.MODE_PRIVATE);
	}

	private static String path(JsonObject user, String key) {
		return user.get(key).getAsString().replace(StubServer.BASE, "");
	}

	/** Taps the row of a list that shows text, once the list has loaded. */
	private static void pick(Activity a, int listId, String text) {
		ListView lv = a.findViewById(listId);
		// Rows arrive asynchronously, so the test waits for a non-empty adapter before it scans.
		waitFor(() -> lv.getAdapter().getCount() > 0);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Each row is built through getView and searched for a TextView with exactly the given
			// text.
			if (shows(lv.getAdapter().getView(i, null, lv), text)) {
				// Clicks with a null view and id equal to the position, then idles so the click's
				// posted work runs; no match throws AssertionError.
				lv.performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static boolean shows(View v, String text) {
		// Depth-first search that returns true on the first TextView whose text equals the given
		// text exactly.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Hands what the picker set as its result back to the screen that started it. */
	private static void back(Activity caller, Activity picker) {
		// The picker must already have finished; its result code and intent then reach the caller
		// under the caller's original request intent.
		assertTrue(picker.isFinishing());
		shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The camera, gallery or crop app answering OK. */
	private static void answer(Activity caller, Intent request, Intent result) {
		// Always reports RESULT_OK; the result intent may be null, as for the camera and the
		// file-based crop.
		shadowOf(caller).receiveResult(request, Activity.RESULT_OK, result);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
