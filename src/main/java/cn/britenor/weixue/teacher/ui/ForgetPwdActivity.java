/*
 * Password reset screen. btn_code checks the phone number and requests a verification code.
 * btn_sure runs check, which reads all four fields into account, code and password before
 * resetPassword posts them. The shared tag flag is cleared when the reset request starts and set
 * only on a zero result code, and onFinish closes the screen only then. Both requests send code
 * 40001 to showExit and show the server message for any other non-zero code.
 */
package cn.britenor.weixue.teacher.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.britenor.weixue.library.http.HttpUtil;
import cn.britenor.weixue.library.result.base.BaseResult;
import cn.britenor.weixue.library.utils.CheckFormat;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

/**
 * 忘记密码：手机号、短信验证码、新密码，成功后回到登录
 */
@EActivity(R.layout.forget_pwd)
public class ForgetPwdActivity extends BaseActivity {

	@ViewById
	TextView tv_back;

	@ViewById
	EditText et_account, et_code, et_password, et_re_password;

	@ViewById
	Button btn_code, btn_sure;

	/**
	 * Filled by the click handler and by check before each request; resetPassword reads them, so
	 * it has to run after check.
	 */
	private String account, code, password;
	private boolean tag = false;

	@Click({ R.id.tv_back, R.id.btn_code, R.id.btn_sure })
	void click(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.btn_code:
			// Only the phone number is read here, so a code can be requested before the other
			// fields are filled.
			account = et_account.getText().toString().trim();
			if (TextUtils.isEmpty(account)) {
				showMessage("请先填写手机号");
			} else if (!CheckFormat.isMobileNO(account)) {
				showMessage("请正确填写手机号");
			} else {
				getAuthCode();
			}
			break;
		case R.id.btn_sure:
			if (check()) {
				resetPassword();
			}
			break;
		}
	}

	private void getAuthCode() {
		String url = "http://203.0.113.10:7959/api/user/getValidateCode";
		Tools.print(url);
		RequestParams params = new RequestParams();
		params.setContentEncoding("UTF-8");
		params.put("mobile", account);
		params.put("type", 2);
		Tools.print(params);

		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// The dialog opened here is closed in onFinish, which runs after either success or
				// failure.
				showProgress("正在获取验证码");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				Tools.print(json);
				try {
					BaseResult result = Tools.getGson().fromJson(json, BaseResult.class);
					if (result.getCode() == 0) {
						showMessage("获取验证码成功");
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
			}
		});
	}

	private void resetPassword() {
		String url = "http://203.0.113.10:7959/api/user/resetPassword";
		Tools.print(url);
		RequestParams params = new RequestParams();
		params.setContentEncoding("UTF-8");
		// These values come from the last check call, not from the views at this moment.
		params.put("mobile", account);
		params.put("code", code);
		params.put("password", password);

		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// Reset for each request so that only this request's result decides whether
				// onFinish closes the screen.
				tag = false;
				showProgress("正在提交");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				Tools.print(json);
				try {
					BaseResult result = Tools.getGson().fromJson(json, BaseResult.class);
					if (result.getCode() == 0) {
						showMessage("密码重置成功，请登录");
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
				// Closing only on success keeps the entered values in place for another try after
				// an error.
				if (tag) {
					finish();
				}
			}
		});
	}

	/**
	 * Trims every field and reports the first broken rule in screen order; e.g. a seven-character
	 * password that matches its repeat passes, while five or twenty-one characters fail the 6 to
	 * 20 range.
	 */
	private boolean check() {
		account = et_account.getText().toString().trim();
		code = et_code.getText().toString().trim();
		password = et_password.getText().toString().trim();
		String rePassword = et_re_password.getText().toString().trim();
		if (TextUtils.isEmpty(account)) {
			showMessage("请填写手机号");
		} else if (!CheckFormat.isMobileNO(account)) {
			showMessage("请正确填写手机号");
		} else if (TextUtils.isEmpty(code)) {
			showMessage("请填写验证码");
		} else if (password.length() < 6 || password.length() > 20) {
			showMessage("密码长度为6-20个字,区分大小写");
		} else if (!password.equals(rePassword)) {
			showMessage("两次输入的密码不一致,请重新输入");
		} else {
			return true;
		}
		// Reached by every failing branch, each of which has already shown its message.
		return false;
	}
}
