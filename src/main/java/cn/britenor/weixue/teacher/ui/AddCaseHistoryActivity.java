/*
 * Screen for creating or editing a patient's case record: a title and body are typed in,
 * validated, then posted as form fields to the save endpoint. When patientBookId arrives as
 * anything other than -1, the form opens prefilled and the request carries that id. check() must
 * run before upload(), because it fills the title and contents fields that both the request and
 * the success path read. On a success code, onFinish returns a refresh result, posts the record on
 * EventBus and closes the screen.
 */
package cn.britenor.weixue.teacher.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.PatientBookList;
import cn.britenor.weixue.library.http.HttpUtil;
import cn.britenor.weixue.library.result.PatientBookResult;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

/**
 * 添加病例界面
 * 
 */
@EActivity(R.layout.add_case_history)
public class AddCaseHistoryActivity extends BaseActivity {

	@ViewById
	TextView tv_back;
	@ViewById
	EditText et_title;
	@ViewById
	EditText et_contents;
	@ViewById
	Button btn_complete;

	@Extra
	String patientUid;
	/**
	 * The default of -1 means no record id was passed, so the save creates a new record; any other
	 * value puts the screen in edit mode.
	 */
	@Extra
	int patientBookId = -1;
	@Extra
	String pTitle;
	@Extra
	String pContent;

	private String title;
	private String contents;

	/**
	 * Set only when the server answers with code 0; onFinish reads it to decide whether to return
	 * a result and close.
	 */
	private boolean tag = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@AfterViews
	void init() {

		// In edit mode, show the existing title and body that were passed in as extras.
		if (patientBookId != -1) {
			et_title.setText(pTitle);
			et_contents.setText(pContent);
		}

	}

	@Click({ R.id.tv_back, R.id.btn_complete })
	void click(View v) {

		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.btn_complete:
			// Nothing is sent unless validation passes.
			if (check()) {
				upload();
			}
			break;
		}
	}

	private void upload() {
		String url = "http://203.0.113.10:7959/api/patientbook/savePatientBook";

		Tools.print(url);

		RequestParams params = new RequestParams();
		params.setContentEncoding("UTF-8");
		params.put("token", getToken());
		params.put("patientBookId", "");
		params.put("title", title);
		params.put("contents", contents);
		params.put("patientUid", patientUid);
		// For a new record the key keeps the blank value put above; when editing, this put under
		// the same key replaces it with the id.
		if (patientBookId != -1)
			params.put("patientBookId", patientBookId);

		Tools.print(params);

		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();

				showProgress("正在保存");
			};

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = new String(responseBody);
				Tools.print(result);

				try {
					Gson gson = Tools.getGson();
					PatientBookResult patientBookResult = gson.fromJson(result,
							PatientBookResult.class);
					// Code 0 is success, 40001 goes to showExit(), and any other code shows the
					// server's msg text. A body that Gson cannot parse, or that parses to null,
					// lands in the catch and shows the generic failure.
					if (patientBookResult.getCode() == 0) {

						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(et_title.getWindowToken(),
								0);
						imm.hideSoftInputFromWindow(
								et_contents.getWindowToken(), 0);

						tag = true;
						showMessage("保存成功!");

					} else if (patientBookResult.getCode() == 40001) {

						showExit();

					} else {
						showMessage(patientBookResult.getMsg());
					}
				} catch (Exception e) {
					e.printStackTrace();
					showMessage("保存失败，请重试");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {

				showMessage("保存失败，请重试");
			}

			@Override
			public void onFinish() {
				super.onFinish();

				dismissProgress();

				// onFinish runs after onSuccess or onFailure, so tag already reflects the outcome
				// here; the spinner is dismissed every time, but only a successful save returns a
				// result, posts the event and finishes.
				if (tag) {
					Intent data = new Intent();
					data.putExtra("isRefresh", true);
					setResult(CaseHistoryActivity.REFRESH, data);

					// The record is built from local fields, not from the response, so for a new
					// record the posted id is -1.
					PatientBookList book = new PatientBookList();
					book.setPatientBookId(patientBookId);
					book.setTitle(title);
					book.setContent(contents);
					EventBus.getDefault().post(book);

					AddCaseHistoryActivity.this.finish();
				}
			}

		});

	}

	/**
	 * Returns true only when the trimmed title has 1 to 20 characters and the trimmed body is
	 * non-empty; the first rule that fails shows its message. For example, a 21-character title
	 * fails and a 20-character one passes. The fields are stored even when invalid.
	 */
	private boolean check() {
		boolean valid = false;

		title = et_title.getText().toString().trim();
		contents = et_contents.getText().toString().trim();

		if (TextUtils.isEmpty(title)) {

			showMessage("请输入作业标题");

		} else if (title.length() > 20) {

			showMessage("作业标题字数不能超过20个字");

		} else if (TextUtils.isEmpty(contents)) {

			showMessage("请输入作业内容");

		} else {
			valid = true;
		}

		return valid;
	}
}
