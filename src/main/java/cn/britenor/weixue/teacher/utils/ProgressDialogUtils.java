/*
 * Keeps at most one progress dialog through a single static ProgressDialog. The shorter overloads
 * fill in an empty title, a string from a resource ID or cancelable true, then delegate to the
 * four-argument showProgress, which first dismisses any dialog still showing. dismissProgress
 * hides whichever dialog was shown last.
 */
package cn.britenor.weixue.teacher.utils;

import android.app.Activity;
import android.app.ProgressDialog;

public class ProgressDialogUtils {
	
	private static ProgressDialog progressDialog = null;
	
	public static void showProgress(Activity activity, String message) {
		ProgressDialogUtils.showProgress(activity, "", message);
	}
	
	public static void showProgress(Activity activity, String message, boolean cancelable) {
		ProgressDialogUtils.showProgress(activity, "", message, cancelable);
	}
	
	public static void showProgress(Activity activity, int mesId) {
		ProgressDialogUtils.showProgress(activity, "", activity.getString(mesId));
	}
	
	public static void showProgress(Activity activity, int mesId, boolean cancelable) {
		ProgressDialogUtils.showProgress(activity, "", activity.getString(mesId), cancelable);
	}
	
	public static void showProgress(Activity activity, String title, String message) {
		ProgressDialogUtils.showProgress(activity, title, message, true);
	}
	
	public static void showProgress(Activity activity, String title, String message, boolean cancelable) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// A finishing activity gets no new dialog; the previous one has still been dismissed, so
		// the call then leaves nothing showing.
		if (!activity.isFinishing()) {
			progressDialog = ProgressDialog.show(activity, title, message);
			progressDialog.setCancelable(cancelable);
		}
	}
	
	public static void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
