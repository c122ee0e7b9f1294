package cn.britenor.weixue.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.britenor.weixue.stubserver.StubServer;
import cn.britenor.weixue.teacher.ui.LoginActivity_;
import cn.britenor.weixue.teacher.ui.MainActivity_;
import cn.britenor.weixue.teacher.ui.WelcomeActivity_;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Area 1: start and account. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ScreenTestBase {

	@Test
	public void splashEndsInLogin() {
		WelcomeActivity_ welcome = Robolectric.buildActivity(WelcomeActivity_.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(welcome.isFinishing());
		next(welcome, LoginActivity_.class);
	}

	@Test
	public void loginOpensTheFourTabs() {
		MainActivity_ main = login();
		for (int id : new int[]{R.id.tv_tab_work, R.id.tv_tab_message, R.id.tv_tab_contact, R.id.tv_tab_mine}) {
			click(main, id);
			assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_content).isVisible());
		}
		assertEquals("我的", ((android.widget.TextView) main.findViewById(R.id.tv_tab_mine)).getText().toString());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
		type(login, R.id.et_account, MOBILE);
		type(login, R.id.et_password, "654321");
		click(login, R.id.btn_login);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}

	@Test
	public void emptyMobileSendsNothing() {
		String token = StubServer.store().user(10001).get("token").getAsString();
		LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
		type(login, R.id.et_password, PASSWORD);
		click(login, R.id.btn_login);
		assertEquals("请填写手机号", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals(token, StubServer.store().user(10001).get("token").getAsString());
	}
}
