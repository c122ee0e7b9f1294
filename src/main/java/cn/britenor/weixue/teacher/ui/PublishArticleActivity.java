/*
 * Lets the teacher write and publish an article. Pressing send runs check, which copies the two
 * fields into title and content and rejects bad input, and only then does send post them with the
 * token. Code 0 returns the new article id, title and content to the caller with result code 1 and
 * closes the screen. Code 40001 goes to showExit, and other codes show the server message.
 */
package cn.britenor.weixue.teacher.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.HealthResult;
import cn.britenor.weixue.library.http.HttpUtil;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.apache.http.protocol.HTTP;

@EActivity(R.layout.publish_article)
public class PublishArticleActivity extends BaseActivity {

	@ViewById
	TextView tv_back;

	@ViewById
	Button btn_send;

	@ViewById
	EditText et_title, et_content;

	/**
	 * Filled by check and read by send and its reply handler, so send must only run after check
	 * has returned true.
	 */
	private String title, content;

	@AfterViews
	void init() {

	}

	@Click({ R.id.tv_back, R.id.btn_send })
	void click(View view) {
		switch (view.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.btn_send:
			if (check()) {
				send();
			}
			break;
		default:
			break;
		}
	}

	private boolean check() {
		title = et_title.getText().toString();
		content = et_content.getText().toString();

		// An empty title passes because only length is checked: a 31-character title is rejected
		// while 30 is accepted. Length counts UTF-16 units, so each Chinese character counts as
		// one.
		if (title.length() > 30) {
			showMessage("标题字数为30字之内");
			return false;
		}

		if (TextUtils.isEmpty(content)) {
			showMessage("请输入内容");
			return false;
		}
		return true;
	}

	private void send() {
		String url = "http://203.0.113.10:7959/api/health/publishArticle";
		Tools.print(url);

		RequestParams requestParams = new RequestParams();
		requestParams.setContentEncoding(HTTP.UTF_8);
		requestParams.put("token", getToken());
		requestParams.put("title", title);
		requestParams.put("contents", content);
		Tools.print(requestParams);

		HttpUtil.post(url, requestParams, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				showProgress("正在发表");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String response = new String(responseBody);
				Tools.print(response);

				try {
					HealthResult healthResult = Tools.getGson().fromJson(response, HealthResult.class);
					if (healthResult.getCode() == 0) {
						showMessage("发表成功");

						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						// The caller must read the id under the exact key healthArticledId; title
						// and content come from the fields, not from the server reply.
						bundle.putInt("healthArticledId", healthResult.getData().getHealthArticleId());
						bundle.putString("title", title);
						bundle.putString("content", content);
						intent.putExtras(bundle);
						// Result code 1 is not RESULT_OK (-1), so the caller has to compare
						// against 1.
						setResult(1, intent);

						finish();
					} else if (healthResult.getCode() == 40001) {
						showExit();
					} else {
						showMessage(healthResult.getMsg());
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
				dismissProgress();
			}
		});

	}

}
