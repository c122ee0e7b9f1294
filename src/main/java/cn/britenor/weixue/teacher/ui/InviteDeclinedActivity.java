/*
 * Screen for turning down a joint-teaching invitation. init shows the inviter, the student and the
 * time from the extras. btn_send posts the reason with status 2 for the doctorInviteId extra.
 * DeclinedQuickReplyActivity can fill the reason from a canned reply. On a zero result code tag is
 * set, and onFinish returns ConsultationInviteActivity.REFRESH with isRefresh true and closes the
 * screen.
 */
package cn.britenor.weixue.teacher.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.weixue.library.http.HttpUtil;
import cn.britenor.weixue.library.result.base.BaseResult;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

/**
 * 婉拒联合教学邀请
 */
@EActivity(R.layout.invite_declined)
public class InviteDeclinedActivity extends BaseActivity {

	/**
	 * Request code for the quick reply picker, checked in onActivityResult.
	 */
	public static final int REPLY = 1;

	@ViewById
	ImageView iv_headurl;
	@ViewById
	TextView tv_doctor, tv_patient, tv_time;
	@ViewById
	EditText et_why;
	@Extra
	int doctorInviteId;
	/**
	 * Display values passed by the caller; init only shows them, and send does not include them.
	 */
	@Extra
	String headUrl, doctor, patient, sectionTime, partTime;

	private boolean tag = false;

	@AfterViews
	void init() {
		Tools.setImageRound(headUrl, iv_headurl);
		tv_doctor.setText(doctor);
		tv_patient.setText("学生：" + patient);
		tv_time.setText(sectionTime + " " + partTime);
	}

	@Click({R.id.tv_back, R.id.btn_reply, R.id.btn_send})
	void click(View v) {
		switch (v.getId()) {
			case R.id.tv_back:
				finish();
				break;
			case R.id.btn_reply:
				DeclinedQuickReplyActivity_.intent(this).startForResult(REPLY);
				break;
			case R.id.btn_send:
				// A reason made only of spaces counts as empty, since it is trimmed first.
				if (TextUtils.isEmpty(et_why.getText().toString().trim())) {
					showMessage("请输入婉拒理由");
				} else {
					send();
				}
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REPLY && resultCode == RESULT_OK && data != null) {
			// The picked reply replaces whatever reason was typed, rather than being appended to
			// it.
			et_why.setText(data.getStringExtra("content"));
		}
	}

	private void send() {
		String url = "http://203.0.113.10:7959/api/invite/dispose";
		Tools.print(url);
		RequestParams params = new RequestParams();
		params.setContentEncoding("UTF-8");
		params.put("token", getToken());
		params.put("doctorInviteId", doctorInviteId);
		params.put("status", 2);
		// The reason is read again and trimmed at send time, so it is the same text that passed
		// the empty check.
		params.put("rejectNote", et_why.getText().toString().trim());
		Tools.print(params);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// Cleared for each request so that an earlier success cannot close the screen.
				tag = false;
				showProgress("正在发送");
			}

			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				String json = new String(bytes);
				Tools.print(json);
				try {
					BaseResult result = Tools.getGson().fromJson(json, BaseResult.class);
					// Code 0 sets tag, 40001 goes to showExit, and any other code shows the server
					// message; a parse error is only logged.
					if (result.getCode() == 0) {
						showMessage("已婉拒");
						tag = true;
					} else if (result.getCode() == 40001) {
						showExit();
					} else {
						showMessage(result.getMsg());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				showMessage("请求失败，请重试");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissProgress();
				if (tag) {
					Intent data = new Intent();
					data.putExtra("isRefresh", true);
					// The caller receives ConsultationInviteActivity.REFRESH as the result code,
					// with isRefresh true in the data.
					setResult(ConsultationInviteActivity.REFRESH, data);
					finish();
				}
			}
		});
	}
}
