/*
 * Lets the user pick a daily time at which a broadcast reaches WorkStatusReceiver. The saved time,
 * stored as HH:mm under busy_free_time, presets the picker. Confirming saves the new time and
 * schedules a daily repeating broadcast whose action is that same key.
 */
package cn.britenor.weixue.teacher.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.service.WorkStatusReceiver;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;
import cn.britenor.weixue.teacher.utils.Settings;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import java.util.Calendar;

/**
 * 忙碌转空闲的时间
 */
@EActivity(R.layout.busy_free)
public class BusyFreeActivity extends BaseActivity {

	@ViewById
	TextView tv_back;

	@ViewById
	TimePicker tp_time;

	@ViewById
	Button btn_sure;

	String key = "busy_free_time";

	String defaultTime = "18:00";

	@AfterViews
	void init() {
		tp_time.setIs24HourView(true);
		// Falls back to 18:00 when nothing is stored; the stored value must be two numbers split
		// by a colon, which the zero-padded format written on confirm keeps.
		String[] time = preferences.getString(key, defaultTime).split(":");
		tp_time.setCurrentHour(Integer.parseInt(time[0]));
		tp_time.setCurrentMinute(Integer.parseInt(time[1]));
	}

	@Click({ R.id.tv_back, R.id.btn_sure })
	void click(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.btn_sure:
			Settings.put(key, String.format("%02d:%02d", tp_time.getCurrentHour(), tp_time.getCurrentMinute()));
			//每天到此时间由 WorkStatusReceiver 转换状态
			Calendar at = Calendar.getInstance();
			long now = at.getTimeInMillis();
			at.set(Calendar.HOUR_OF_DAY, tp_time.getCurrentHour());
			at.set(Calendar.MINUTE, tp_time.getCurrentMinute());
			// The first trigger is the delay to the chosen time today, wrapped into one day by
			// adding a day and taking the remainder. Picking 18:00 at 20:00 gives -2h + 24h = 22h;
			// picking 21:00 at 20:00 gives 1h. Reusing request code 0 and the same intent means a
			// new save replaces the earlier alarm.
			at.set(Calendar.SECOND, 0);
			((AlarmManager) getSystemService(ALARM_SERVICE)).setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime() + (at.getTimeInMillis() - now + AlarmManager.INTERVAL_DAY) % AlarmManager.INTERVAL_DAY,
					AlarmManager.INTERVAL_DAY, PendingIntent.getBroadcast(this, 0,
							new Intent(this, WorkStatusReceiver.class).setAction(key), PendingIntent.FLAG_IMMUTABLE));
			showMessage("设置成功");
			finish();
			break;
		}
	}
}
