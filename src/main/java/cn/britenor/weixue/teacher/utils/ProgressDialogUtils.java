package cn.britenor.weixue.teacher.utils;

import android.app.Activity;
import android.app.ProgressDialog;

public class ProgressDialogUtils {
	
	private static ProgressDialog progressDialog = null;
	
	public static void showProgress(Activity activity, String mesId) {
		ProgressDialogUtils.showProgress(activity, "", mesId);
	}
	
	public static void showProgress(Activity activity, String mesId, boolean cancelable) {
		ProgressDialogUtils.showProgress(activity, "", mesId, cancelable);
	}
	
	public static void showProgress(Activity activity, int mesId) {
		ProgressDialogUtils.showProgress(activity, "", activity.getString(mesId));
	}
	
	public static void showProgress(Activity activity, int mesId, boolean cancelable) {
		ProgressDialogUtils.showProgress(activity, "", activity.getString(mesId), cancelable);
	}
	
	public static void showProgress(Activity activity, String titId, String mesId) {
		ProgressDialogUtils.showProgress(activity, titId, mesId, true);
	}
	
	public static void showProgress(Activity activity, String titId, String mesId, boolean cancelable) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (!activity.isFinishing()) {
			progressDialog = ProgressDialog.show(activity, titId, mesId);
			progressDialog.setCancelable(cancelable);
		}
	}
	
	public static void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
