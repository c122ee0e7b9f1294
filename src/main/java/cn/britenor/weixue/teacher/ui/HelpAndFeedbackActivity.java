/*
 * Help screen that loads the FAQ list on start and, when the isFlag extra is true, also shows a
 * feedback box whose text send posts with the user's token. init builds the adapter over an empty
 * list before getData runs, so the response only has to add rows and notify it. Both requests read
 * the result code the same way: 0 is success, 40001 calls showExit, and any other code shows the
 * server message.
 */
package cn.britenor.weixue.teacher.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.FAQ;
import cn.britenor.weixue.library.http.HttpUtil;
import cn.britenor.weixue.library.result.FAQListResult;
import cn.britenor.weixue.library.result.base.BaseResult;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.adapter.HelpListViewAdapter;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

/**
 * 帮助与反馈：常见问题列表；isFlag为true时显示意见反馈
 */
@EActivity(R.layout.help_and_feedback)
public class HelpAndFeedbackActivity extends BaseActivity {

	@ViewById
	TextView tv_back;

	@ViewById
	ListView lv_help;

	@ViewById
	LinearLayout ll_feedback;

	@ViewById
	EditText et_content;

	@ViewById
	Button btn_send;

	/**
	 * Read once in init to show or hide the feedback area; false hides it.
	 */
	@Extra
	boolean isFlag;

	/**
	 * Shared with the adapter; getData appends to it, so each call adds rows rather than replacing
	 * them.
	 */
	private List<FAQ> list = new ArrayList<FAQ>();
	private HelpListViewAdapter adapter = null;
	/**
	 * Trimmed feedback text, set by the click handler just before send reads it.
	 */
	private String content;

	@AfterViews
	void init() {
		ll_feedback.setVisibility(isFlag ? View.VISIBLE : View.GONE);
		// The adapter exists before getData, so a response can notify it directly.
		adapter = new HelpListViewAdapter(this, R.layout.help_list_item, list);
		lv_help.setAdapter(adapter);
		getData();
	}

	@Click({ R.id.tv_back, R.id.btn_send })
	void click(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.btn_send:
			content = et_content.getText().toString().trim();
			// Blank input, including input of only spaces since it was trimmed, is refused before
			// any request.
			if (TextUtils.isEmpty(content)) {
				showMessage("请输入内容");
			} else {
				send();
			}
			break;
		}
	}

	private void getData() {
		String url = "http://203.0.113.10:7959/api/param/getFaqList";
		Tools.print(url);
		RequestParams params = new RequestParams();
		// No token or other parameters are sent for the FAQ list.
		params.setContentEncoding("UTF-8");

		// This handler has no onStart or onFinish, so no progress dialog shows while the list
		// loads.
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				Tools.print(json);
				try {
					FAQListResult result = Tools.getGson().fromJson(json, FAQListResult.class);
					if (result.getCode() == 0) {
						if (result.getData() != null) {
							// Null data is skipped, but the adapter is still notified.
							list.addAll(result.getData());
						}
						adapter.notifyDataSetChanged();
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
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showMessage("请求失败，请重试");
			}
		});
	}

	private void send() {
		String url = "http://203.0.113.10:7959/api/user/feedback";
		Tools.print(url);
		RequestParams params = new RequestParams();
		params.setContentEncoding("UTF-8");
		params.put("token", getToken());
		params.put("contents", content);
		Tools.print(params);

		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				showProgress("正在提交");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				Tools.print(json);
				try {
					BaseResult result = Tools.getGson().fromJson(json, BaseResult.class);
					if (result.getCode() == 0) {
						showMessage("感谢您的反馈");
						// The box is emptied only on success, so the text stays in place for
						// another try after an error.
						et_content.setText("");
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
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showMessage("请求失败，请重试");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Closes the dialog opened in onStart, after success or failure.
				dismissProgress();
			}
		});
	}
}
