/*
 * Lets the user change their password. check reads and validates the three fields, then
 * updatePassword posts the old and new password with the session token. On a zero result code it
 * stores the new password locally, both as plain text and as its MD5 digest. The tag flag links
 * the handler callbacks: onStart clears it, onSuccess sets it only on success, and onFinish closes
 * the screen only when it is set, after the progress dialog is dismissed.
 */
package cn.britenor.weixue.teacher.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.britenor.weixue.library.http.HttpUtil;
import cn.britenor.weixue.library.result.base.BaseResult;
import cn.britenor.weixue.library.utils.MD5Utils;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;
import cn.britenor.weixue.teacher.utils.Settings;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

/**
 * 账户与密码：修改密码（旧密码、新密码、确认新密码）
 */
@EActivity(R.layout.alter_pwd)
public class AlterPwdActivity extends BaseActivity {

	@ViewById
	TextView tv_back;

	@ViewById
	EditText et_old_password, et_password, et_re_password;

	@ViewById
	Button btn_sure;

	/**
	 * Filled by check and read by updatePassword, so check must run first; both hold trimmed text.
	 */
	private String oldPassword, password;
	private boolean tag = false;

	@Click({ R.id.tv_back, R.id.btn_sure })
	void click(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.btn_sure:
			if (check()) {
				updatePassword();
			}
			break;
		}
	}

	private void updatePassword() {
		String url = "http://203.0.113.10:7959/api/user/updatePassword";
		Tools.print(url);
		RequestParams params = new RequestParams();
		params.setContentEncoding("UTF-8");
		params.put("token", getToken());
		params.put("oldPassword", oldPassword);
		params.put("newPassword", password);

		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				tag = false;
				showProgress("正在提交");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				Tools.print(json);
				try {
					BaseResult result = Tools.getGson().fromJson(json, BaseResult.class);
					// Code 0 is success, 40001 goes to showExit, and any other code shows the
					// server's message. A body that fails to parse only prints a stack trace, so
					// tag stays false and the screen stays open.
					if (result.getCode() == 0) {
						Settings.setPassword(password);
						Settings.setPwd(MD5Utils.GetMD5Code(password));
						showMessage("密码修改成功");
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
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showMessage("请求失败，请重试");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissProgress();
				if (tag) {
					finish();
				}
			}
		});
	}

	private boolean check() {
		oldPassword = et_old_password.getText().toString().trim();
		password = et_password.getText().toString().trim();
		String rePassword = et_re_password.getText().toString().trim();
		if (TextUtils.isEmpty(oldPassword)) {
			showMessage("请填写原密码");
		} else if (password.length() < 6 || password.length() > 20) {
			showMessage("密码长度为6-20个字,区分大小写");
		} else if (!password.equals(rePassword)) {
			showMessage("两次输入的密码不一致,请重新输入");
		} else {
			return true;
		}
		return false;
	}
}
