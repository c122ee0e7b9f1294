/*
 * Subclass of BusyFreeActivity that only sets key to "free_busy_time" and defaultTime to "08:00"
 * for the parent class.
 */
package cn.britenor.weixue.teacher.ui;

import cn.britenor.weixue.teacher.R;

import org.androidannotations.annotations.EActivity;

/**
 * 空闲转忙碌的时间
 */
@EActivity(R.layout.free_busy)
public class FreeBusyActivity extends BusyFreeActivity {

	public FreeBusyActivity() {
		key = "free_busy_time";
		defaultTime = "08:00";
	}
}
