/*
 * Lists subjects fetched for the pid passed in the launching intent and returns the tapped one
 * with result code 8 and extras officeId and office. An optional title extra replaces the header
 * text. init binds the adapter to the shared list and then calls getData, whose success handler
 * appends the server's entries and refreshes the view.
 */
package cn.britenor.weixue.teacher.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.Office;
import cn.britenor.weixue.library.http.HttpUtil;
import cn.britenor.weixue.library.result.OfficeListResult;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.adapter.ChooseOfficeListViewAdapter;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

/**
 * 选择科目，返回8（officeId、office）
 */
@EActivity(R.layout.choose_office)
public class ChooseOfficesActivity extends BaseActivity {

	@ViewById
	TextView tv_back, tv_title;

	@ViewById
	ListView lv_office;

	@Extra
	String title;

	@Extra
	int pid;

	/**
	 * Shared with the adapter; positions in itemClick index it directly.
	 */
	private List<Office> list = new ArrayList<Office>();
	private ChooseOfficeListViewAdapter adapter = null;

	@AfterViews
	void init() {
		if (title != null) {
			tv_title.setText(title);
		}
		adapter = new ChooseOfficeListViewAdapter(this, R.layout.choose_office_list_item, list);
		lv_office.setAdapter(adapter);
		getData();
	}

	@Click({ R.id.tv_back })
	void click(View view) {
		finish();
	}

	@ItemClick(R.id.lv_office)
	void itemClick(int position) {
		Bundle bundle = new Bundle();
		bundle.putInt("officeId", list.get(position).getId());
		bundle.putString("office", list.get(position).getName());
		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(8, intent);
		finish();
	}

	private void getData() {
		String url = "http://203.0.113.10:7959/api/param/getOfficeList";
		Tools.print(url);
		RequestParams params = new RequestParams();
		params.setContentEncoding("UTF-8");
		// No token is sent; pid is the only request parameter.
		params.put("pid", pid);
		Tools.print(params);

		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				showProgress("正在获取数据");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				Tools.print(json);
				try {
					OfficeListResult result = Tools.getGson().fromJson(json, OfficeListResult.class);
					if (result.getCode() == 0) {
						// Code 0 appends any returned entries and refreshes even when there are
						// none. 40001 goes to showExit, other codes show the server's message, and
						// a parse failure only prints a stack trace.
						if (result.getData() != null) {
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

			@Override
			public void onFinish() {
				super.onFinish();
				// Closes the progress dialog after either outcome.
				dismissProgress();
			}
		});
	}
}
