package cn.britenor.weixue.teacher.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;
import cn.britenor.weixue.teacher.utils.Settings;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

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
			showMessage("设置成功");
			finish();
			break;
		}
	}
}
