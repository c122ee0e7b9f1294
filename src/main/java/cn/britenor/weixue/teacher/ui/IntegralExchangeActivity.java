/*
 * Points exchange screen. It shows the balance stored in Settings, checks the entered amount and
 * posts it with the token. On a zero result code, the new balance from the response is saved back
 * to Settings and tag is set. onFinish then returns MyIntegralActivity.REFRESH and closes the
 * screen; other codes keep it open.
 */
package cn.britenor.weixue.teacher.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.britenor.weixue.library.http.HttpUtil;
import cn.britenor.weixue.library.result.ExchangeResult;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;
import cn.britenor.weixue.teacher.utils.Settings;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

/**
 * 积分兑换：成功后返回MyIntegralActivity.REFRESH刷新积分记录
 */
@EActivity(R.layout.integral_exchange)
public class IntegralExchangeActivity extends BaseActivity {

	@ViewById
	TextView tv_back, tv_now_integral;

	@ViewById
	EditText et_integral;

	@ViewById
	Button btn_sure;

	private boolean tag = false;

	@AfterViews
	void init() {
		// The balance is read from Settings, not from the server, so it shows the value last
		// stored there.
		tv_now_integral.setText(Settings.getIntegral());
	}

	@Click({ R.id.tv_back, R.id.btn_sure })
	void click(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.btn_sure:
			String jifen = et_integral.getText().toString().trim();
			// Empty input is caught before parsing, and zero or a negative amount gets the same
			// message; e.g. "0" is refused and "50" goes on to exchange.
			if (TextUtils.isEmpty(jifen) || Integer.parseInt(jifen) <= 0) {
				showMessage("请输入要兑换的积分");
			} else {
				// Parsed a second time here to pass the number on.
				exchange(Integer.parseInt(jifen));
			}
			break;
		}
	}

	private void exchange(int jifen) {
		String url = "http://203.0.113.10:7959/api/purse/exchange";
		Tools.print(url);
		RequestParams params = new RequestParams();
		params.setContentEncoding("UTF-8");
		params.put("token", getToken());
		params.put("jifen", jifen);
		Tools.print(params);

		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// Cleared for each request so that only this result decides whether onFinish
				// closes the screen.
				tag = false;
				showProgress("正在兑换");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				Tools.print(json);
				try {
					ExchangeResult result = Tools.getGson().fromJson(json, ExchangeResult.class);
					if (result.getCode() == 0) {
						if (result.getData() != null) {
							// The response data is stored as text as the new balance; null data
							// leaves the old balance in place.
							Settings.setIntegral(result.getData() + "");
						}
						showMessage("兑换成功");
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
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showMessage("请求失败，请重试");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissProgress();
				if (tag) {
					// Only the result code is set, with no data Intent.
					setResult(MyIntegralActivity.REFRESH);
					finish();
				}
			}
		});
	}
}
