/*
 * Screen for creating or editing a reminder sent to a student. init fills the form from the
 * incoming values when isModify is set. click routes each tapped row to a picker or to
 * RemindQuickReplyActivity, and onActivityResult writes the picked title or reply back. The
 * complete button runs check and then save, which posts the form. The tag flag is cleared in
 * onStart and set only on a zero result code, and onFinish uses it to decide whether to return
 * result code 1 and close. Period and times are sent only while the period rows are visible, and
 * showPeriod ties those rows to the title text.
 */
package cn.britenor.weixue.teacher.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.britenor.weixue.library.http.HttpUtil;
import cn.britenor.weixue.library.result.base.BaseResult;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Arrays;
import java.util.Calendar;

import org.apache.http.Header;

/**
 * 新建或修改给学生的提醒（视图、点击与extra由EditTextMatterActivity_绑定）
 */
public class EditTextMatterActivity extends BaseActivity {

	TextView tv_partTime, tv_back, tv_week, tv_title, tv_weeks, tv_date_type, tv_dateTime;
	CheckBox cb_selector;
	LinearLayout ll_dateTime, ll_partTime, ll_title, ll_times, ll_week;
	EditText et_times, et_remark;
	Button btn_reply, btn_complete;
	ImageView iv_add_title;

	/**
	 * Values passed in by the caller; isModify selects edit mode, in which init copies the others
	 * into the views and save adds tipsId.
	 */
	boolean remindMe, isModify, remindStr;
	String dateTimeStr, remarkStr, periodType, partTimeStr, titleStr;
	int scheduleIdStr, uid, timesStr;

	/**
	 * Request codes for the two RemindQuickReplyActivity launches; onActivityResult tells the
	 * title pick and the reply pick apart by them.
	 */
	public static final int QUICK_REPLY = 2;
	public static final int TITLE = 3;
	/**
	 * Labels from the period_type array, loaded in init; period holds the index of the chosen
	 * label, and that index is what save sends.
	 */
	private String[] periods = null;
	private int period = 0;
	private boolean tag = false;

	void init() {
		// Loaded before the edit branch because both the period lookup and the label text below
		// index into this array.
		periods = getResources().getStringArray(R.array.period_type);
		if (isModify) {
			tv_title.setText(titleStr);
			setDate(dateTimeStr);
			tv_partTime.setText(partTimeStr);
			// indexOf gives -1 for a periodType not found in the labels, so Math.max falls back to
			// index 0, the first label.
			period = Math.max(0, Arrays.asList(periods).indexOf(periodType));
			// timesStr is an int, so concatenating the empty string turns it into text, e.g. 3
			// shows as "3".
			et_times.setText(timesStr + "");
			et_remark.setText(remarkStr);
			cb_selector.setChecked(remindMe);
		}
		// Runs in both modes, so a new reminder shows the first period label.
		tv_date_type.setText(periods[period]);
		tv_weeks.setText(periods[period]);
		showPeriod();
	}

	/** 周期和次数只属于医疗定期提醒，详情也只为它显示 */
	private void showPeriod() {
		// Exact text match only: any other title, including an empty one, hides both rows, and
		// save then sends period and times as 0.
		int visibility = "医疗定期提醒".equals(tv_title.getText().toString()) ? View.VISIBLE : View.GONE;
		ll_week.setVisibility(visibility);
		ll_times.setVisibility(visibility);
	}

	void click(View view) {
		switch (view.getId()) {
			case R.id.tv_back:
				finish();
				break;
			case R.id.ll_title:
				RemindQuickReplyActivity_.intent(this).startForResult(TITLE);
				break;
			case R.id.ll_dateTime:
				// The picker opens on today's date, not on the date already shown.
				Calendar c = Calendar.getInstance();
				new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						// DatePicker months count from 0, hence month + 1; e.g. month index 0
						// becomes "01", giving the yyyy-MM-dd text that setDate passes to
						// Tools.getWeekDayString.
						setDate(String.format("%04d-%02d-%02d", year, month + 1, day));
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
				break;
			case R.id.ll_partTime:
				// Final so the listener can index it by the tapped position.
				final String[] parts = getResources().getStringArray(R.array.part_time);
				new AlertDialog.Builder(this).setItems(parts, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						tv_partTime.setText(parts[which]);
					}
				}).show();
				break;
			case R.id.ll_week:
				new AlertDialog.Builder(this).setItems(periods, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Stores the index, not the label, because save posts period as a number.
						period = which;
						tv_date_type.setText(periods[which]);
						tv_weeks.setText(periods[which]);
					}
				}).show();
				break;
			case R.id.btn_reply:
				RemindQuickReplyActivity_.intent(this).startForResult(QUICK_REPLY);
				break;
			case R.id.btn_complete:
				// check shows a message for the first missing field and keeps save from running.
				if (check()) {
					save();
				}
				break;
		}
	}

	/**
	 * Keeps the date and its weekday in step; an empty or null date clears the weekday instead of
	 * being parsed.
	 */
	private void setDate(String date) {
		tv_dateTime.setText(date);
		tv_week.setText(TextUtils.isEmpty(date) ? "" : Tools.getWeekDayString(date, "yyyy-MM-dd"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A quick reply is appended to the existing remark rather than replacing it.
		if (requestCode == QUICK_REPLY && resultCode == RESULT_OK && data != null) {
			et_remark.append(data.getStringExtra("content"));
		} else if (requestCode == TITLE && resultCode == RESULT_OK && data != null) {
			tv_title.setText(data.getStringExtra("content"));
			// Must run after the new title is set, since it reads the title view to decide whether
			// the period rows show.
			showPeriod();
		}
	}

	/**
	 * Checks the three fields in screen order and stops at the first empty one, so the user sees
	 * one message at a time; times and remark may stay empty.
	 */
	private boolean check() {
		if (TextUtils.isEmpty(tv_title.getText())) {
			showMessage("请输入标题");
			return false;
		}
		if (TextUtils.isEmpty(tv_dateTime.getText())) {
			showMessage("请选择日期");
			return false;
		}
		if (TextUtils.isEmpty(tv_partTime.getText())) {
			showMessage("请选择时段");
			return false;
		}
		return true;
	}

	private void save() {
		String url = "http://203.0.113.10:7959/api/schedule/saveTips";
		Tools.print(url);
		RequestParams params = new RequestParams();
		params.setContentEncoding("UTF-8");
		params.put("token", getToken());
		params.put("patientId", uid);
		// Only edit mode sends tipsId, taken from scheduleIdStr.
		if (isModify) {
			params.put("tipsId", scheduleIdStr);
		}
		params.put("title", tv_title.getText().toString());
		params.put("date", tv_dateTime.getText().toString());
		params.put("partTime", tv_partTime.getText().toString());
		// The row's visibility, set by showPeriod, decides whether this reminder counts as
		// periodic.
		boolean periodic = ll_week.getVisibility() == View.VISIBLE;
		params.put("period", periodic ? period : 0);
		String times = et_times.getText().toString().trim();
		// A hidden or empty times field sends 0; e.g. a visible field holding " 5 " is trimmed and
		// sent as 5.
		params.put("times", !periodic || TextUtils.isEmpty(times) ? 0 : Integer.parseInt(times));
		params.put("remark", et_remark.getText().toString().trim());
		params.put("isRemind", cb_selector.isChecked() ? 1 : 0);
		Tools.print(params);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// Cleared at the start of each request so that an earlier success cannot close the
				// screen.
				tag = false;
				showProgress("正在保存");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				String json = new String(bytes);
				Tools.print(json);
				try {
					BaseResult result = Tools.getGson().fromJson(json, BaseResult.class);
					// Code 0 is success, 40001 goes to showExit, and any other code shows the
					// server's message; a parse error is only logged and leaves tag false.
					if (result.getCode() == 0) {
						showMessage("保存成功");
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
			public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
				showMessage("请求失败，请重试");
			}

			@Override
			public void onFinish() {
				// onFinish runs after both success and failure, so the progress dialog closes
				// here; the screen closes only when tag was set.
				super.onFinish();
				dismissProgress();
				if (tag) {
					Intent data = new Intent();
					data.putExtra("isFlag", true);
					// Result code 1 with isFlag true goes back to the caller.
					setResult(1, data);
					finish();
				}
			}
		});
	}
}
