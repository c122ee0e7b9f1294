/*
 * Shows the job title list fetched once from the server and returns the tapped entry to the caller
 * with result code 9 and extras jobId and name. init binds an adapter to the shared list before
 * getData runs. The response handler therefore only has to append to that list and notify the
 * adapter.
 */
package cn.britenor.weixue.teacher.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.Job;
import cn.britenor.weixue.library.http.HttpUtil;
import cn.britenor.weixue.library.result.JobListResult;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.adapter.ChooseJobListViewAdapter;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

/**
 * 选择职称，返回9（jobId、name）
 */
@EActivity(R.layout.choose_job)
public class ChooseJobActivity extends BaseActivity {

	@ViewById
	TextView tv_back;

	@ViewById
	ListView lv_job;

	/**
	 * Shared with the adapter, which draws straight from it; filled only by getData's success
	 * path.
	 */
	private List<Job> list = new ArrayList<Job>();
	private ChooseJobListViewAdapter adapter = null;

	@AfterViews
	void init() {
		adapter = new ChooseJobListViewAdapter(this, R.layout.choose_job_list_item, list);
		lv_job.setAdapter(adapter);
		getData();
	}

	@Click({ R.id.tv_back })
	void click(View view) {
		finish();
	}

	@ItemClick(R.id.lv_job)
	void itemClick(int position) {
		Bundle bundle = new Bundle();
		// The position indexes list directly, which matches the adapter because both use the same
		// list.
		bundle.putInt("jobId", list.get(position).getId());
		bundle.putString("name", list.get(position).getName());
		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(9, intent);
		finish();
	}

	private void getData() {
		String url = "http://203.0.113.10:7959/api/param/getJobList";
		Tools.print(url);
		RequestParams params = new RequestParams();
		params.setContentEncoding("UTF-8");
		Tools.print(params);

		// Sent without a token; the request carries no parameters besides the encoding.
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
					JobListResult result = Tools.getGson().fromJson(json, JobListResult.class);
					if (result.getCode() == 0) {
						// Code 0 with no data leaves the list empty but still refreshes, 40001
						// goes to showExit, and other codes show the server's message. A parse
						// failure only prints a stack trace.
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
				// Runs after either outcome, so the progress dialog closes on success and on
				// failure.
				dismissProgress();
			}
		});
	}
}
