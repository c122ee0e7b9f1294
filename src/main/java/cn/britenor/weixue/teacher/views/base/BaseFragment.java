/*
 * Fragment version of the base screen: onAttach opens the same private preferences file, and the
 * class adds committed setters for status, statusId, integral and banner. The toast and progress
 * helpers do nothing once the fragment has no activity. preferences and editor are null until
 * onAttach, so getters and setters work only on an attached or previously attached fragment.
 */
package cn.britenor.weixue.teacher.views.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import cn.britenor.weixue.teacher.ui.LoginActivity_;
import cn.britenor.weixue.teacher.utils.Global;
import cn.britenor.weixue.teacher.utils.ProgressDialogUtils;
import cn.britenor.weixue.teacher.utils.Settings;

public class BaseFragment extends Fragment {

	protected SharedPreferences preferences;

	protected SharedPreferences.Editor editor;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		preferences = activity.getSharedPreferences(Settings.preferencesName, Context.MODE_PRIVATE);
		editor = preferences.edit();
	}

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

	public String getStatus() {
		// Defaults when absent: the literal status text shown here and statusId 1.
		return preferences.getString("status", "有空");
	}

	public void setStatus(String status) {
		// Each setter commits at once, so the value is on disk before the call returns.
		editor.putString("status", status).commit();
	}

	public int getStatusId() {
		return preferences.getInt("statusId", 1);
	}

	public void setStatusId(int statusId) {
		editor.putInt("statusId", statusId).commit();
	}

	public void setIntegral(String integral) {
		editor.putString("integral", integral).commit();
	}

	public void setBanner(String banner) {
		editor.putString("banner", banner).commit();
	}

	public void showMessage(String msg) {
		// getActivity is null after detach, and then no toast is shown.
		if (getActivity() != null) {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
	}

	public void showProgress(String msg) {
		if (getActivity() != null) {
			ProgressDialogUtils.showProgress(getActivity(), msg);
		}
	}

	public void dismissProgress() {
		// Not guarded, because ProgressDialogUtils is called statically and needs no activity to
		// dismiss.
		ProgressDialogUtils.dismissProgress();
	}

	/**
	 * Runs on the caller's thread, unlike BaseActivity.showExit, which posts to the UI thread.
	 */
	public void showExit() {
		Activity activity = getActivity();
		// Returns when the fragment is detached or its activity is already finishing, so a
		// repeated expiry does not start the login screen twice.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		Global.setIsLogin(false);
		editor.putBoolean("login", false).commit();
		showMessage("登录已失效，请重新登录");
		LoginActivity_.intent(activity).start();
		activity.finish();
	}
}
