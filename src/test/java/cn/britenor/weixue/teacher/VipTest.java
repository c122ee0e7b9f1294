/*
 * Drives the teacher app's member screens under Robolectric against a stub server: the member and
 * application lists, the teacher's price, booking slots for a member and the grade price table.
 * The tests seed and inspect the stub server's in-memory store. Each test reaches its screen
 * through helpers that sign in and take up the next started activity. It then taps views and
 * checks both the widgets and the rows the store holds afterwards. The app reads the same store,
 * so values written to it here, such as a new price or token, are what the app sees on its next
 * request.
 */
package cn.britenor.weixue.teacher;

import static cn.britenor.weixue.teacher.InvitationsTest.row;
import static cn.britenor.weixue.teacher.InvitationsTest.rows;
import static cn.britenor.weixue.teacher.InvitationsTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.britenor.weixue.stubserver.StubServer;
import cn.britenor.weixue.teacher.ui.CustomPriceActivity_;
import cn.britenor.weixue.teacher.ui.LoginActivity_;
import cn.britenor.weixue.teacher.ui.MainActivity_;
import cn.britenor.weixue.teacher.ui.PatientFilesActivity_;
import cn.britenor.weixue.teacher.ui.PriceSettingActivity_;
import cn.britenor.weixue.teacher.ui.SettingPriceActivity_;
import cn.britenor.weixue.teacher.ui.VIPInviteListActivity_;
import cn.britenor.weixue.teacher.ui.VIPOrderActivity_;
import cn.britenor.weixue.teacher.ui.VipServiceActivity_;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Area 8: VIP (member) service and prices. */
@RunWith(RobolectricTestRunner.class)
public class VipTest extends ScreenTestBase {

	/**
	 * User 10001 in the store is the signed-in teacher whose vipPrice and token the tests read or
	 * overwrite.
	 */
	static JsonObject me() {
		return StubServer.store().user(10001);
	}

	/**
	 * Scans the vipApplies table for a matching vipApplyId and returns null when none matches;
	 * callers dereference the result at once, so they only pass ids the store holds.
	 */
	static JsonObject apply(int id) {
		for (JsonObject o : StubServer.store().t("vipApplies")) if (o.get("vipApplyId").getAsInt() == id) return o;
		return null;
	}

	/**
	 * The cast to TextView also covers EditText fields such as et_realname and et_custom, so one
	 * helper reads labels and inputs alike.
	 */
	static String shown(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Opens the member screen from the main screen's ll_vip entry and returns only after both of
	 * its lists report a row count, so callers can count rows at once.
	 */
	static VipServiceActivity_ vipService() {
		MainActivity_ main = login();
		waitFor(() -> main.findViewById(R.id.ll_vip) != null);
		click(main, R.id.ll_vip);
		VipServiceActivity_ v = next(main, VipServiceActivity_.class);
		waitFor(() -> rows(v.findViewById(R.id.lv_vip_patient)) >= 0 && rows(v.findViewById(R.id.lv_service_apply)) >= 0);
		return v;
	}

	@Test
	public void memberStudentsAndTheirFiles() {
		VipServiceActivity_ v = vipService();
		ListView lv = v.findViewById(R.id.lv_vip_patient);
		assertEquals(2, rows(lv));
		assertEquals("李思远", text(row(lv, 1), R.id.tv_realname));
		// Opening a member's files shows that member's name in the files screen's et_realname
		// field, which is filled asynchronously, hence the wait.
		lv.performItemClick(row(lv, 0), 1, 0);
		PatientFilesActivity_ f = next(v, PatientFilesActivity_.class);
		waitFor(() -> "王子涵".equals(shown(f, R.id.et_realname)));
	}

	@Test
	public void acceptingAndDecliningMembershipApplications() {
		VipServiceActivity_ v = vipService();
		// Switches the screen to the application list; the two visibility checks confirm the
		// switch before any row is counted.
		click(v, R.id.ll_service_apply);
		ListView lv = v.findViewById(R.id.lv_service_apply), members = v.findViewById(R.id.lv_vip_patient);
		assertEquals(View.VISIBLE, lv.getVisibility());
		assertEquals(View.VISIBLE, v.findViewById(R.id.iv_service_apply).getVisibility());
		assertEquals(2, rows(lv));
		// Accepting applies status 1 to application 5001 and adds a member, so the member list
		// grows from 2 to 3 while the application list shrinks to 1.
		row(lv, 0).findViewById(R.id.btn_accept).performClick();
		waitToast("您接受了徐梓萌学生的会员申请");
		waitFor(() -> rows(members) == 3);
		assertEquals(1, apply(5001).get("status").getAsInt());
		assertEquals(1, rows(lv));
		// Declining applies status 2 and adds no member, so the vips table stays at 3; with no
		// application left the iv_service_apply marker turns GONE.
		row(lv, 0).findViewById(R.id.btn_decline).performClick();
		waitToast("您拒绝了孙宇航学生的会员申请");
		assertEquals(2, apply(5002).get("status").getAsInt());
		assertEquals(0, rows(lv));
		assertEquals(View.GONE, v.findViewById(R.id.iv_service_apply).getVisibility());
		assertEquals(3, StubServer.store().t("vips").size());
	}

	@Test
	public void pullingEitherListDownLoadsItAgainWithNoOldRowLeftToTap() {
		VipServiceActivity_ v = vipService();
		ListView members = v.findViewById(R.id.lv_vip_patient), applies = v.findViewById(R.id.lv_service_apply);
		pullToRefresh(members);
		// Checked before settle(), while the reload is still pending: no row with a send-message
		// button may be shown in the meantime. After settling, the full list of 2 is back.
		assertEquals(0, shownRows(members, R.id.btn_send_msg));
		settle();
		assertEquals(2, rows(members));
		click(v, R.id.ll_service_apply);
		pullToRefresh(applies);
		assertEquals(0, shownRows(applies, R.id.btn_accept));
		settle();
		assertEquals(2, rows(applies));
	}

	@Test
	public void acceptingAnApplicationReloadsTheMembersWithNoOldMemberLeftToTap() throws InterruptedException {
		VipServiceActivity_ v = vipService();
		click(v, R.id.ll_service_apply);
		ListView members = v.findViewById(R.id.lv_vip_patient);
		row(v.findViewById(R.id.lv_service_apply), 0).findViewById(R.id.btn_accept).performClick();
		while (apply(5001).get("status").getAsInt() != 1) Thread.sleep(10);// the reply is on its way
		// While this thread holds the store's monitor, the test opens the member tab and checks
		// that no member row with a send button is shown. The count of 3 is only checked after the
		// block ends and the screen settles.
		synchronized (StubServer.store()) {// the members come slowly
			waitToast("您接受了徐梓萌学生的会员申请");
			v.findViewById(R.id.ll_vip_patient).performClick();
			nextFrame(members);
			assertEquals(0, shownRows(members, R.id.btn_send_msg));
		}
		settle();
		assertEquals(3, rows(members));
	}

	@Test
	public void anApplicationAnsweredWhileTheListReloadsTakesNoOtherApplicationWithIt() throws InterruptedException {
		VipServiceActivity_ v = vipService();
		click(v, R.id.ll_service_apply);
		ListView lv = v.findViewById(R.id.lv_service_apply);
		row(lv, 0).findViewById(R.id.btn_accept).performClick();
		while (apply(5001).get("status").getAsInt() != 1) Thread.sleep(10);// the reply is on its way
		// Cancels the latest dialog so the pull-to-refresh can start while the accept reply is
		// still pending; afterwards only the other applicant's row may remain.
		ShadowDialog.getLatestDialog().cancel();
		pullToRefresh(lv);
		settle();
		assertEquals("您接受了徐梓萌学生的会员申请", ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows(lv));
		assertEquals("孙宇航", text(row(lv, 0), R.id.tv_realname));
	}

	@Test
	public void applicationsComeTenToAPage() {
		// Adds 11 copies of application 5002 with ids 5100 to 5110 and createTime seconds 10 to 20
		// (k=0 gives ":10", k=10 gives ":20"). Together with the 2 seeded applications that makes
		// 13: a first page of 10, then 3 more after the list's last view is clicked.
		for (int k = 0; k < 11; k++) {
			JsonObject o = apply(5002).deepCopy();
			o.addProperty("vipApplyId", 5100 + k);
			o.addProperty("createTime", "2000-01-01 00:00:" + (10 + k));
			StubServer.store().add("vipApplies", o);
		}
		ListView lv = vipService().findViewById(R.id.lv_service_apply);
		assertEquals(10, rows(lv));
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
		waitFor(() -> rows(lv) == 13);
	}

	@Test
	public void choosingMyPriceFromTheTemplates() {
		VipServiceActivity_ v = vipService();
		click(v, R.id.tv_setting_price);
		PriceSettingActivity_ p = next(v, PriceSettingActivity_.class);
		ListView lv = p.findViewById(R.id.lv_month_price);
		// Five templates load, and the current price shows as "300.0", the double form of the
		// stored 300; the template at row 2 is the checked one.
		waitFor(() -> rows(lv) == 5 && "300.0".equals(shown(p, R.id.tv_money)));
		assertTrue(((CheckBox) row(lv, 2).findViewById(R.id.cb_select_month)).isChecked());
		assertEquals("中学高级教师", text(row(lv, 3), R.id.tv_name));
		assertEquals("500", text(row(lv, 3), R.id.tv_money));
		// Choosing the row-3 template (500) saves it as vipPrice and closes the screen with the
		// success toast.
		lv.performItemClick(row(lv, 3), 3, 0);
		waitFor(p::isFinishing);
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals(500, me().get("vipPrice").getAsDouble(), 0);
	}

	/**
	 * Reaches the price screen through the Me tab's ll_vip_service entry; tapping ll_custom
	 * finishes that screen before it starts the custom price screen, as the isFinishing check
	 * confirms.
	 */
	static CustomPriceActivity_ customPrice(MainActivity_ main) {
		waitFor(() -> main.findViewById(R.id.tv_tab_mine) != null);
		click(main, R.id.tv_tab_mine);
		waitFor(() -> main.findViewById(R.id.ll_vip_service) != null);
		click(main, R.id.ll_vip_service);
		PriceSettingActivity_ p = next(main, PriceSettingActivity_.class);
		click(p, R.id.ll_custom);
		assertTrue(p.isFinishing());
		return next(p, CustomPriceActivity_.class);
	}

	@Test
	public void settingACustomPrice() {
		CustomPriceActivity_ c = customPrice(login());
		type(c, R.id.et_custom, "5000");
		click(c, R.id.btn_sure);
		waitFor(c::isFinishing);
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals(5000, me().get("vipPrice").getAsDouble(), 0);
	}

	@Test
	public void aCustomPriceMustBeGivenAndWithinFiveThousand() {
		CustomPriceActivity_ c = customPrice(login());
		// An empty field is refused with a toast before anything is sent.
		click(c, R.id.btn_sure);
		assertEquals("价格不能为空", ShadowToast.getTextOfLatestToast());
		// The field keeps only the first four characters, so the 12-digit input becomes 6000,
		// which is above the 5000 limit and is refused with the range toast.
		type(c, R.id.et_custom, "600000000000");
		assertEquals("6000", shown(c, R.id.et_custom));
		click(c, R.id.btn_sure);
		assertEquals("价格区间为0~5000", ShadowToast.getTextOfLatestToast());
		// iv_delete empties the field; the screen stays open and the stored price keeps its seeded
		// 300.
		click(c, R.id.iv_delete);
		assertEquals("", shown(c, R.id.et_custom));
		assertFalse(c.isFinishing());
		assertEquals(300, me().get("vipPrice").getAsDouble(), 0);
	}

	@Test
	public void theMeTabShowsMyCurrentPrice() {
		MainActivity_ main = login();
		click(main, R.id.tv_tab_mine);
		waitFor(() -> main.findViewById(R.id.tv_price) != null && "300.0".equals(shown(main, R.id.tv_price)));
		// Changing the store directly and switching tabs away and back makes the Me tab load the
		// price again, shown as "450.0".
		me().addProperty("vipPrice", 450);
		click(main, R.id.tv_tab_work);
		click(main, R.id.tv_tab_mine);
		waitFor(() -> "450.0".equals(shown(main, R.id.tv_price)));
	}

	/**
	 * Builds the booking screen directly from its intent builder with an avatar resource and a
	 * name. login() runs first so that a signed-in session exists.
	 */
	static VIPOrderActivity_ vipOrder() {
		login();
		Intent i = VIPOrderActivity_.intent(RuntimeEnvironment.getApplication())
				.headUrl(R.drawable.icon_avatar).realname("王子涵").get();
		VIPOrderActivity_ o = Robolectric.buildActivity(VIPOrderActivity_.class, i).setup().get();
		assertEquals("王子涵", shown(o, R.id.tv_realname));
		return o;
	}

	/**
	 * Returns whichever popup window the application showed last, so it must be called right after
	 * the click that opens the popup.
	 */
	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static void chooseSlot(GridView gv, int i) {
		// A fresh view from the adapter stands in for the tapped cell, since only position i
		// decides which slot is chosen.
		gv.performItemClick(gv.getAdapter().getView(i, null, gv), i, 0);
	}

	@Test
	public void answeringAMembersBookingWithOneSlot() {
		VIPOrderActivity_ o = vipOrder();
		click(o, R.id.rb_t);
		PopupWindow slots = popup();
		assertTrue(slots.isShowing());
		GridView gv = slots.getContentView().findViewById(R.id.gv_time);
		assertEquals(4, gv.getAdapter().getCount());
		// btn_more hides the slot popup and shows a time picker; confirming the picker brings the
		// slot popup back with the picked time appended as a fifth slot, here 16:30.
		slots.getContentView().findViewById(R.id.btn_more).performClick();
		PopupWindow picker = popup();
		assertFalse(slots.isShowing());
		TimePicker tp = picker.getContentView().findViewById(R.id.timepicker);
		tp.setHour(16);
		tp.setMinute(30);
		picker.getContentView().findViewById(R.id.btn_sure).performClick();
		assertTrue(slots.isShowing());
		assertEquals(5, gv.getAdapter().getCount());
		assertEquals("16:30", text(gv.getAdapter().getView(4, null, gv), R.id.tv_partTime));
		chooseSlot(gv, 4);
		// Confirming the slot popup shows the confirm toast and closes it; btn_sure on the screen
		// then books and finishes the activity.
		slots.getContentView().findViewById(R.id.btn_sure).performClick();
		assertEquals("确定", ShadowToast.getTextOfLatestToast());
		assertFalse(slots.isShowing());
		click(o, R.id.btn_sure);
		assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
		assertTrue(o.isFinishing());
	}

	@Test
	public void theEveningConfirmWantsExactlyOneSlot() {
		VIPOrderActivity_ o = vipOrder();
		click(o, R.id.rb_t3);
		PopupWindow slots = popup();
		GridView gv = slots.getContentView().findViewById(R.id.gv_time);
		View sure = slots.getContentView().findViewById(R.id.btn_sure);
		// With slots 0 and 2 chosen, confirm is refused and the popup stays open. Tapping slot 0
		// again leaves a single choice, which the confirm accepts.
		chooseSlot(gv, 0);
		chooseSlot(gv, 2);
		sure.performClick();
		assertEquals("时间必须且只能选择一个", ShadowToast.getTextOfLatestToast());
		assertTrue(slots.isShowing());
		chooseSlot(gv, 0);
		sure.performClick();
		assertEquals("确定", ShadowToast.getTextOfLatestToast());
		assertFalse(slots.isShowing());
	}

	@Test
	public void theMemberInvitationListOpensFromABooking() {
		VIPOrderActivity_ o = vipOrder();
		click(o, R.id.btn_consultation_invite);
		VIPInviteListActivity_ l = next(o, VIPInviteListActivity_.class);
		ListView lv = l.findViewById(R.id.lv_invite);
		waitFor(() -> rows(lv) == 3);
		assertEquals("陈志强", text(row(lv, 1), R.id.tv_realname));
		assertEquals("物理", text(row(lv, 1), R.id.tv_office));
	}

	@Test
	public void thePriceTableByGradeAndContractLength() {
		// position 2 selects the contract length shown as tv_month; the list then holds four grade
		// rows, the last priced at 700.
		Intent i = SettingPriceActivity_.intent(RuntimeEnvironment.getApplication()).position(2).get();
		SettingPriceActivity_ s = Robolectric.buildActivity(SettingPriceActivity_.class, i).setup().get();
		assertEquals("9个月", shown(s, R.id.tv_month));
		ListView lv = s.findViewById(R.id.lv_doctor_type);
		assertEquals(4, rows(lv));
		assertEquals("主任医师", text(row(lv, 3), R.id.tv_doctor_type));
		assertEquals("700", text(row(lv, 3), R.id.tv_money));
		click(s, R.id.btn_complete);
		assertEquals("完成", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anExpiredSessionOnThePriceScreenLeadsBackToLogin() {
		MainActivity_ main = login();
		// Giving the teacher a new token in the store makes the app's token stale, so the price
		// screen's first request ends with the relogin toast and a LoginActivity start.
		me().addProperty("token", "signed-in-elsewhere");
		click(main, R.id.tv_tab_mine);
		waitFor(() -> main.findViewById(R.id.ll_vip_service) != null);
		click(main, R.id.ll_vip_service);
		PriceSettingActivity_ p = next(main, PriceSettingActivity_.class);
		waitFor(p::isFinishing);
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity_.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
	}
}
