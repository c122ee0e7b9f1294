/*
 * Form for adding a schedule entry. The user picks an optional student, a title, a date and a time
 * slot, adds a remark and a remind flag, and save posts them with the token. click routes every
 * tap, and onActivityResult takes the student chosen in PatientSelectActivity_. check requires
 * title, date and slot before saving, and the tag flag lets onFinish close the screen only after a
 * successful save.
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

import java.util.Calendar;

import org.apache.http.Header;

/**
 * 添加日程（视图与点击由CalendarActivity_绑定）
 */
public class CalendarActivity extends BaseActivity {

	/**
	 * View fields; click, check and save read them, so they must be bound before any tap arrives.
	 */
	TextView tv_realname, tv_title, tv_dateTime, tv_week, tv_partTime, tv_back;
	LinearLayout ll_patient_select, ll_title;
	Button btn_complete;
	EditText et_remark;
	CheckBox cb_selector;
	ImageView iv_add_title;

	public static final int PATIENT_SELECT = 1;
	/**
	 * -1 means no student is chosen; save then leaves patientId out of the request.
	 */
	private int patientId = -1;
	private boolean tag = false;

	void init() {
	}

	void click(View view) {
		switch (view.getId()) {
			case R.id.tv_back:
				finish();
				break;
			case R.id.ll_patient_select:
				// Passes the current choice, -1 when none, as linkmanUid; the answer comes back
				// through onActivityResult.
				PatientSelectActivity_.intent(this).linkmanUid(patientId).startForResult(PATIENT_SELECT);
				break;
			case R.id.iv_add_title:
				final EditText editText = new EditText(this);
				// The dialog opens with the current title; cancelling keeps it, confirming stores
				// the trimmed text.
				editText.setText(tv_title.getText());
				new AlertDialog.Builder(this).setTitle("请输入标题").setView(editText)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								tv_title.setText(editText.getText().toString().trim());
							}
						}).setNegativeButton("取消", null).show();
				break;
			case R.id.tv_dateTime:
				// The picker starts on today's date.
				Calendar c = Calendar.getInstance();
				new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						// The picker's month is zero-based, so index 0 is written as 01; the week
						// label is derived from the same yyyy-MM-dd text.
						String date = String.format("%04d-%02d-%02d", year, month + 1, day);
						tv_dateTime.setText(date);
						tv_week.setText(Tools.getWeekDayString(date, "yyyy-MM-dd"));
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
				break;
			case R.id.tv_partTime:
				// Slots come from the part_time array, and the chosen entry's text is what save
				// later posts.
				final String[] parts = getResources().getStringArray(R.array.part_time);
				new AlertDialog.Builder(this).setItems(parts, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						tv_partTime.setText(parts[which]);
					}
				}).show();
				break;
			case R.id.btn_complete:
				if (check()) {
					save();
				}
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 2 carries a choice. An empty realname clears the selection back to -1
		// and restores the prompt text.
		if (requestCode == PATIENT_SELECT && resultCode == 2 && data != null) {
			String realname = data.getStringExtra("realname");
			patientId = TextUtils.isEmpty(realname) ? -1 : data.getIntExtra("linkmanUid", -1);
			tv_realname.setText(TextUtils.isEmpty(realname) ? "请选择学生" : realname);
		}
	}

	private boolean check() {
		// Stops at the first empty field and shows its message; remark, student and the remind
		// flag are optional.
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
		String url = "http://203.0.113.10:7959/api/schedule/save";
		Tools.print(url);
		RequestParams params = new RequestParams();
		params.setContentEncoding("UTF-8");
		params.put("token", getToken());
		if (patientId != -1) {
			params.put("patientId", patientId);
		}
		params.put("title", tv_title.getText().toString());
		params.put("date", tv_dateTime.getText().toString());
		params.put("partTime", tv_partTime.getText().toString());
		params.put("remark", et_remark.getText().toString().trim());
		params.put("isRemind", cb_selector.isChecked() ? 1 : 0);
		Tools.print(params);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				tag = false;
				showProgress("正在保存");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				String json = new String(bytes);
				Tools.print(json);
				try {
					BaseResult result = Tools.getGson().fromJson(json, BaseResult.class);
					// Code 0 marks success for onFinish, 40001 goes to showExit, and other codes
					// show the server's message. A parse failure only prints a stack trace.
					if (result.getCode() == 0) {
						showMessage("添加成功");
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
				super.onFinish();
				dismissProgress();
				if (tag) {
					finish();
				}
			}
		});
	}
}
