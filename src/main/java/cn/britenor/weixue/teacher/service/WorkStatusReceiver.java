/*
 * Each alarm action maps to one target status: busy_free_time means 1 (有空) and any other action
 * means 2 (忙碌). The status changes only from the opposite one. The new status is then saved, shown
 * on the main screen if it is open, and reported to the server without handling the reply.
 */
package cn.britenor.weixue.teacher.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import cn.britenor.weixue.library.http.HttpUtil;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.utils.Global;
import cn.britenor.weixue.teacher.utils.Settings;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * 每天到“忙碌转空闲”（busy_free_time）的时间，状态由“忙碌”转为“有空”；到“空闲转忙碌”（free_busy_time）的时间，由“有空”转为“忙碌”，
 * 同状态弹窗一样存入 status、statusId，显示在主界面的 tv_status，并提交 user/updateWorkStatus。
 */
public class WorkStatusReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences preferences = context.getSharedPreferences(Settings.preferencesName, Context.MODE_PRIVATE);
		int statusId = "busy_free_time".equals(intent.getAction()) ? 1 : 2;
		// 3 - statusId is the opposite status; with no saved value the default 1 lets only the
		// change to busy go through.
		if (preferences.getInt("statusId", 1) != 3 - statusId) {
			return;
		}
		String status = statusId == 1 ? "有空" : "忙碌";
		// commit writes synchronously before the screen and the server are updated.
		preferences.edit().putString("status", status).putInt("statusId", statusId).commit();
		if (Global.getMainActivity() != null) {
			((TextView) Global.getMainActivity().findViewById(R.id.tv_status)).setText(status);
		}
		RequestParams params = new RequestParams();
		params.setContentEncoding("UTF-8");
		params.put("token", preferences.getString("token", ""));
		params.put("workStatus", statusId);
		HttpUtil.post("http://203.0.113.10:7959/api/user/updateWorkStatus", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
			}
		});
	}
}
