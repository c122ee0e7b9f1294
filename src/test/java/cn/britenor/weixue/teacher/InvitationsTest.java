/*
 * Exercises the teacher app's joint-teaching invitation screens under Robolectric, against a stub
 * server whose store keeps invites, schedules and users as JSON objects. Each test logs in or
 * builds a screen, then drives taps and typing. It checks both what the lists and detail screens
 * show and how the store's records changed. Received invitations are opened from the list screen.
 * Accepting and declining run either from the detail screen or straight from the invite list.
 * Invitations are also sent out from an appointment. A finishing child's result reaches its parent
 * only through back, which the tests call before checking the parent's refreshed rows.
 */
package cn.britenor.weixue.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.britenor.weixue.stubserver.Store;
import cn.britenor.weixue.stubserver.StubServer;
import cn.britenor.weixue.teacher.ui.ConsultationActivity_;
import cn.britenor.weixue.teacher.ui.ConsultationDetailActivity_;
import cn.britenor.weixue.teacher.ui.ConsultationInviteActivity_;
import cn.britenor.weixue.teacher.ui.DeclinedQuickReplyActivity_;
import cn.britenor.weixue.teacher.ui.InviteDeclinedActivity_;
import cn.britenor.weixue.teacher.ui.LoginActivity_;
import cn.britenor.weixue.teacher.ui.MainActivity_;
import cn.britenor.weixue.teacher.ui.PatientActivity_;
import cn.britenor.weixue.teacher.ui.VIPInviteListActivity_;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Area 7: joint-teaching invitations. */
@RunWith(RobolectricTestRunner.class)
public class InvitationsTest extends ScreenTestBase {

	/**
	 * Scans the store's invites table for the record with this doctorInviteId and returns null
	 * when there is none.
	 */
	static JsonObject invite(int id) {
		for (JsonObject o : StubServer.store().t("invites")) if (o.get("doctorInviteId").getAsInt() == id) return o;
		return null;
	}

	/**
	 * With no matching invite this throws NullPointerException. The tests read 0 before any
	 * action, 1 after accepting and 2 after declining.
	 */
	static int status(int id) {
		return invite(id).get("status").getAsInt();
	}

	/** The row view of data position i (XListView puts its header first). */
	static View row(ListView lv, int i) {
		// A null convertView makes the adapter build a fresh row each call. With one header, data
		// position 0 is adapter position 1.
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	static int rows(ListView lv) {
		// Returns -1 while the list has no adapter, so a screen still loading can be told apart
		// from an empty list. For example, 12 adapter items with one header and one footer give
		// 10.
		return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	static void waitToast(String text) {
		// Calling equals on the expected text keeps this false, not failing, while no toast has
		// been shown yet.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Hands the finished child's result back to the screen that started it. */
	static void back(Activity parent, Activity child) {
		// The child must already be finishing, or its result code and intent would not be final
		// when handed over.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	static ConsultationActivity_ openInvitations() {
		MainActivity_ main = login();
		waitFor(() -> main.findViewById(R.id.ll_consultation_invite) != null);
		click(main, R.id.ll_consultation_invite);
		ConsultationActivity_ c = next(main, ConsultationActivity_.class);
		// Both lists only need an adapter here, not any rows, so tests can assert the counts
		// themselves.
		waitFor(() -> rows(c.findViewById(R.id.lv_peer)) >= 0 && rows(c.findViewById(R.id.lv_mine)) >= 0);
		return c;
	}

	static ConsultationDetailActivity_ openReceived(ConsultationActivity_ c, int i) {
		ListView lv = c.findViewById(R.id.lv_peer);
		// Position i + 1 is the data position shifted past the one header that row also skips; the
		// id argument is unused by these checks.
		lv.performItemClick(row(lv, i), i + 1, 0);
		ConsultationDetailActivity_ d = next(c, ConsultationDetailActivity_.class);
		// Lets the detail screen's requests finish, including the one that marks the invitation
		// read.
		settle();
		return d;
	}

	@Test
	public void receivedAndSentInvitationsAreListed() {
		ConsultationActivity_ c = openInvitations();
		ListView peer = c.findViewById(R.id.lv_peer), mine = c.findViewById(R.id.lv_mine);
		assertEquals(3, rows(peer));
		assertEquals("张晓燕邀请你联合教学", text(row(peer, 0), R.id.tv_doctor));
		assertEquals("周子轩", text(row(peer, 0), R.id.tv_patient));
		// Rows follow the seed order of invites 4001, 4002 and the already handled one, each with
		// its own status label.
		String[] shown = {"未阅", "未处理", "已处理"};
		for (int i = 0; i < 3; i++) assertEquals(shown[i], text(row(peer, i), R.id.tv_status));

		// Switching to the sent tab shows the sent list and hides the received one rather than
		// replacing its data.
		click(c, R.id.ll_mine);
		assertEquals(View.VISIBLE, mine.getVisibility());
		assertEquals(View.GONE, peer.getVisibility());
		assertEquals(3, rows(mine));
		String[][] sent = {{"张晓燕", "待确认"}, {"陈志强", "婉拒"}, {"刘芳", "已接受"}};
		for (int i = 0; i < 3; i++) {
			assertEquals(sent[i][0], text(row(mine, i), R.id.tv_doctor));
			assertEquals(sent[i][1], text(row(mine, i), R.id.tv_status));
		}
	}

	@Test
	public void receivedInvitationsComeTenToAPage() {
		Store s = StubServer.store();
		for (int k = 0; k < 12; k++) {
			// Twelve copies of invite 4002 with ids 4100 to 4111 and create times from second 10
			// to 21 bring the received total to 15.
			JsonObject o = invite(4002).deepCopy();
			o.addProperty("doctorInviteId", 4100 + k);
			o.addProperty("createTime", "2000-01-01 00:00:" + (10 + k));
			s.add("invites", o);
		}
		ConsultationActivity_ c = openInvitations();
		ListView peer = c.findViewById(R.id.lv_peer);
		assertEquals(10, rows(peer));
		// The footer is the last adapter item; its label offers the next page while more remain.
		View footer = peer.getAdapter().getView(peer.getAdapter().getCount() - 1, null, peer);
		assertEquals("加载更多", ((TextView) footer).getText().toString());
		footer.performClick();
		waitFor(() -> rows(peer) == 15);
		// After the second page brings all 15 rows, nothing is left to load, so the footer text is
		// empty.
		assertEquals("", ((TextView) footer).getText().toString());
	}

	@Test
	public void pullingEitherListDownLoadsItAgainWithNoOldInvitationLeftToTap() {
		ConsultationActivity_ c = openInvitations();
		ListView peer = c.findViewById(R.id.lv_peer), mine = c.findViewById(R.id.lv_mine);
		pullToRefresh(peer);
		// Straight after the pull, no row may still show an old invitation, so stale rows cannot
		// be tapped during the reload.
		assertEquals(0, shownRows(peer, R.id.tv_doctor));
		settle();
		assertEquals(3, rows(peer));
		click(c, R.id.ll_mine);
		pullToRefresh(mine);
		assertEquals(0, shownRows(mine, R.id.tv_doctor));
		settle();
		assertEquals(3, rows(mine));
	}

	@Test
	public void openingAnInvitationMarksItReadAndAcceptingAddsTheLesson() {
		ConsultationActivity_ c = openInvitations();
		ConsultationDetailActivity_ d = openReceived(c, 0);
		// Row 0 is invite 4001; opening it alone sets readStatus to 1 in the store.
		assertEquals(1, invite(4001).get("readStatus").getAsInt());
		assertEquals("张晓燕", text(d.getWindow().getDecorView(), R.id.tv_name));
		assertEquals("周子轩", text(d.getWindow().getDecorView(), R.id.tv_patient));
		// Accepting appends exactly one schedule, of type 3, after the ones counted here.
		int lessons = StubServer.store().t("schedules").size();
		click(d, R.id.btn_ok);
		waitFor(d::isFinishing);
		assertEquals("确认教学邀请成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, status(4001));
		List<JsonObject> schedules = StubServer.store().t("schedules");
		assertEquals(lessons + 1, schedules.size());
		assertEquals(3, schedules.get(lessons).get("type").getAsInt());
		// The list updates row 0 only once the detail screen's result is handed back.
		back(c, d);
		assertEquals("已处理", text(row(c.findViewById(R.id.lv_peer), 0), R.id.tv_status));
	}

	@Test
	public void decliningWithATypedReasonOfFifteenCharacters() {
		ConsultationDetailActivity_ d = openReceived(openInvitations(), 1);
		click(d, R.id.btn_cancel);
		assertEquals(View.VISIBLE, d.findViewById(R.id.ll_cancel).getVisibility());
		assertEquals("取消婉拒", ((TextView) d.findViewById(R.id.btn_cancel)).getText().toString());
		// The trailing space is trimmed before the length check, leaving exactly 15 characters,
		// which is accepted and stored trimmed.
		type(d, R.id.et_why, "下周要外出培训，这次无法参加了 ");
		click(d, R.id.btn_send);
		waitFor(d::isFinishing);
		assertEquals(2, status(4002));
		assertEquals("下周要外出培训，这次无法参加了", invite(4002).get("rejectNote").getAsString());
		// The detail screen reports the new status 2 to its caller in the result intent.
		assertEquals(2, shadowOf(d).getResultIntent().getIntExtra("status", -1));
	}

	@Test
	public void aReasonOverFifteenCharactersIsNotSent() {
		ConsultationDetailActivity_ d = openReceived(openInvitations(), 1);
		click(d, R.id.btn_cancel);
		// This reason is 16 characters, one over the limit, so it is rejected before any request
		// and the status stays 0.
		type(d, R.id.et_why, "下周要外出培训，这次实在无法参加了");
		click(d, R.id.btn_send);
		assertEquals("字数不能超过15个字", ShadowToast.getTextOfLatestToast());
		assertFalse(d.isFinishing());
		assertEquals(0, status(4002));
	}

	@Test
	public void aHandledInvitationShowsItsStateWithoutButtons() {
		// The third received invitation is already handled, so the detail shows its state and
		// hides both action buttons.
		ConsultationDetailActivity_ d = openReceived(openInvitations(), 2);
		assertEquals("已确认", ((TextView) d.findViewById(R.id.tv_status)).getText().toString());
		assertEquals(View.GONE, d.findViewById(R.id.btn_ok).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.btn_cancel).getVisibility());
	}

	static ConsultationInviteActivity_ inviteList() {
		login();
		// Built directly rather than navigated to; the list is ready once all three seeded
		// invitations are shown.
		ConsultationInviteActivity_ a = Robolectric.buildActivity(ConsultationInviteActivity_.class).setup().get();
		waitFor(() -> rows(a.findViewById(R.id.lv_consultation_invite)) == 3);
		return a;
	}

	@Test
	public void acceptingStraightFromTheList() {
		ConsultationInviteActivity_ a = inviteList();
		ListView lv = a.findViewById(R.id.lv_consultation_invite);
		View r = row(lv, 0);
		assertEquals("张晓燕", text(r, R.id.tv_doctor));
		assertEquals("14:00-15:30", text(r, R.id.tv_sectionTime));
		// Accepting invite 4001 from the list removes its row, so 2 rows remain with the former
		// row 1 now first.
		r.findViewById(R.id.btn_sure).performClick();
		waitToast("发送成功");
		assertEquals(1, status(4001));
		assertEquals(2, rows(lv));
		assertEquals("陈志强", text(row(lv, 0), R.id.tv_doctor));
	}

	@Test
	public void pullingTheListDownLoadsItAgainWithNoOldInvitationLeftToTap() {
		ConsultationInviteActivity_ a = inviteList();
		ListView lv = a.findViewById(R.id.lv_consultation_invite);
		pullToRefresh(lv);
		assertEquals(0, shownRows(lv, R.id.btn_sure));
		settle();
		assertEquals(3, rows(lv));
	}

	@Test
	public void acceptingAHandledInvitationShowsTheServersRefusal() {
		ConsultationInviteActivity_ a = inviteList();
		ListView lv = a.findViewById(R.id.lv_consultation_invite);
		// Row 2 is already handled: the server refuses, the toast shows its message, and no row is
		// removed.
		row(lv, 2).findViewById(R.id.btn_sure).performClick();
		waitToast("该邀请已处理");
		assertEquals(3, rows(lv));
	}

	@Test
	public void decliningWithACannedReason() {
		ConsultationInviteActivity_ a = inviteList();
		ListView lv = a.findViewById(R.id.lv_consultation_invite);
		// Row 1 is invite 4002; its decline screen repeats the teacher and the student.
		row(lv, 1).findViewById(R.id.btn_declined).performClick();
		InviteDeclinedActivity_ d = next(a, InviteDeclinedActivity_.class);
		assertEquals("陈志强", ((TextView) d.findViewById(R.id.tv_doctor)).getText().toString());
		assertEquals("学生：吴佳怡", ((TextView) d.findViewById(R.id.tv_patient)).getText().toString());
		click(d, R.id.btn_reply);
		DeclinedQuickReplyActivity_ q = next(d, DeclinedQuickReplyActivity_.class);
		ListView replies = q.findViewById(R.id.lv_reply);
		// The second canned reply is handed back and fills the reason field, which is then sent as
		// the reject note.
		replies.performItemClick(row(replies, 1), 1, 0);
		back(d, q);
		assertEquals("近期课程已排满", ((TextView) d.findViewById(R.id.et_why)).getText().toString());
		click(d, R.id.btn_send);
		waitFor(d::isFinishing);
		assertEquals(2, status(4002));
		assertEquals("近期课程已排满", invite(4002).get("rejectNote").getAsString());
		back(a, d);
		// After the result the list reloads and still holds 3 rows, with the declined invitation
		// kept at row 1.
		waitFor(() -> rows(lv) == 3 && "陈志强".equals(text(row(lv, 1), R.id.tv_doctor)));
	}

	@Test
	public void afterADeclineTheListReloadsWithNoOldInvitationLeftToTap() {
		ConsultationInviteActivity_ a = inviteList();
		ListView lv = a.findViewById(R.id.lv_consultation_invite);
		row(lv, 1).findViewById(R.id.btn_declined).performClick();
		InviteDeclinedActivity_ d = next(a, InviteDeclinedActivity_.class);
		type(d, R.id.et_why, "近期课程已排满");
		click(d, R.id.btn_send);
		waitFor(d::isFinishing);
		back(a, d);
		// Checked one frame after the result and before the reload's reply, when no accept button
		// from the old rows may be showing.
		nextFrame(lv);
		assertEquals(0, shownRows(lv, R.id.btn_sure));
		settle();
		assertEquals(3, rows(lv));
	}

	@Test
	public void decliningWithNoReasonSendsNothing() {
		ConsultationInviteActivity_ a = inviteList();
		row((ListView) a.findViewById(R.id.lv_consultation_invite), 0).findViewById(R.id.btn_declined).performClick();
		InviteDeclinedActivity_ d = next(a, InviteDeclinedActivity_.class);
		// A reason of only spaces counts as none: a toast asks for one, nothing is sent and the
		// screen stays open.
		type(d, R.id.et_why, "  ");
		click(d, R.id.btn_send);
		assertEquals("请输入婉拒理由", ShadowToast.getTextOfLatestToast());
		assertFalse(d.isFinishing());
		assertEquals(0, status(4001));
	}

	/**
	 * Reaches the teacher picker through the main screen, the appointments list and the first
	 * order, then waits for its three teachers.
	 */
	static VIPInviteListActivity_ teacherPicker() {
		MainActivity_ main = login();
		waitFor(() -> main.findViewById(R.id.ll_patient_appointment) != null);
		click(main, R.id.ll_patient_appointment);
		PatientActivity_ p = next(main, PatientActivity_.class);
		ListView orders = p.findViewById(R.id.lv_order);
		waitFor(() -> rows(orders) == 2);
		row(orders, 0).findViewById(R.id.ll_correct_task).performClick();
		VIPInviteListActivity_ v = next(p, VIPInviteListActivity_.class);
		waitFor(() -> rows(v.findViewById(R.id.lv_invite)) == 3);
		return v;
	}

	@Test
	public void invitingFellowTeachersForAnAppointment() {
		VIPInviteListActivity_ v = teacherPicker();
		ListView lv = v.findViewById(R.id.lv_invite);
		assertEquals("张晓燕", text(row(lv, 0), R.id.tv_realname));
		int before = StubServer.store().t("invites").size();
		// These positions carry no header offset. Picking rows 0 and 2 selects the teachers with
		// uids 10002 and 10004.
		lv.performItemClick(row(lv, 0), 0, 0);
		lv.performItemClick(row(lv, 2), 2, 0);
		click(v, R.id.btn_send);
		waitFor(v::isFinishing);
		assertEquals("邀请已发送", ShadowToast.getTextOfLatestToast());
		List<JsonObject> all = StubServer.store().t("invites");
		List<Integer> to = new ArrayList<>();
		// Only records appended after the earlier count are checked. Each record comes from user
		// 10001 about student 20003, in the order picked.
		for (JsonObject o : all.subList(before, all.size())) {
			assertEquals(10001, o.get("fromUid").getAsInt());
			assertEquals(20003, o.get("patientUid").getAsInt());
			to.add(o.get("toUid").getAsInt());
		}
		assertEquals(List.of(10002, 10004), to);
	}

	@Test
	public void invitingNoTeacherSendsNothing() {
		VIPInviteListActivity_ v = teacherPicker();
		int before = StubServer.store().t("invites").size();
		click(v, R.id.btn_send);
		assertEquals("请选择要邀请的老师", ShadowToast.getTextOfLatestToast());
		assertEquals(before, StubServer.store().t("invites").size());
	}

	@Test
	public void anExpiredSessionLeadsBackToLogin() {
		MainActivity_ main = login();
		// Replacing the server's token for user 10001 makes the token the app holds stale, so the
		// next request is rejected and the app starts the login screen.
		StubServer.store().user(10001).addProperty("token", "signed-in-elsewhere");
		waitFor(() -> main.findViewById(R.id.ll_consultation_invite) != null);
		click(main, R.id.ll_consultation_invite);
		ConsultationActivity_ c = next(main, ConsultationActivity_.class);
		waitFor(c::isFinishing);
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity_.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
	}
}
