/*
 * Base screen for the app's activities: onCreate reads Settings and opens the private preferences
 * file named by Settings.preferencesName. The getters read session values from that file and
 * return defaults when a key is absent, and showExit ends an expired session. preferences and
 * editor are null until onCreate has run, so subclasses may use the getters only after calling
 * super.onCreate.
 */
package cn.britenor.weixue.teacher.ui.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.teacher.ui.LoginActivity_;
import cn.britenor.weixue.teacher.utils.Global;
import cn.britenor.weixue.teacher.utils.ProgressDialogUtils;
import cn.britenor.weixue.teacher.utils.Settings;

public class BaseActivity extends FragmentActivity {

	protected SharedPreferences preferences;

	protected SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Settings is read before its preferencesName is used on the next line.
		Settings.readSetting(getApplicationContext());
		preferences = getSharedPreferences(Settings.preferencesName, Context.MODE_PRIVATE);
		// One editor is kept for the activity's life; every write through it is followed by
		// commit.
		editor = preferences.edit();
	}

	/**
	 * Defaults when a key is absent: empty string for token, realname, headUrl, integral and
	 * banner, 0 for uid, and -1 for checkStatus.
	 */
	public String getToken() {
		return preferences.getString("token", "");
	}

	public int getUid() {
		return preferences.getInt("uid", 0);
	}

	public String getRealname() {
		return preferences.getString("realname", "");
	}

	public String getHeadUrl() {
		return preferences.getString("headUrl", "");
	}

	public int getCheckStatus() {
		return preferences.getInt("checkStatus", -1);
	}

	public String getIntegral() {
		return preferences.getString("integral", "");
	}

	public String getBanner() {
		return preferences.getString("banner", "");
	}

	public void putPre(String key, boolean value) {
		editor.putBoolean(key, value).commit();
	}

	public void showMessage(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void showProgress(String msg) {
		ProgressDialogUtils.showProgress(this, msg);
	}

	public void dismissProgress() {
		ProgressDialogUtils.dismissProgress();
	}

	public void httpErrorMessage(Throwable throwable) {
		Tools.print(throwable);
		showMessage("网络连接失败，请稍后再试");
	}

	public void showExit() {
		// The work runs on the UI thread through runOnUiThread, so it can be called from a network
		// callback thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Skipped when the activity is already finishing, so a second expiry reply does
				// not open another login screen.
				if (isFinishing()) {
					return;
				}
				Global.setIsLogin(false);
				// Only the login flag is cleared; token and the other stored values stay in
				// preferences.
				editor.putBoolean("login", false).commit();
				showMessage("登录已失效，请重新登录");
				LoginActivity_.intent(BaseActivity.this).start();
				finish();
			}
		});
	}
}
