/*
 * Lists, page by page, the people who have reminders and shows their total count; tapping one
 * opens that person's reminder matters with editing off. onResume calls onRefreshList on every
 * return to the screen, so that is where the first load happens: it resets page to 1, clears the
 * shared list and calls getData. getData posts the current page, appends the results and advances
 * page only on success. Load-more simply calls getData again with the advanced page. The adapter
 * wraps the same list and is created on the first success.
 */
package cn.britenor.weixue.teacher.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.RemindPatient;
import cn.britenor.weixue.library.http.HttpUtil;
import cn.britenor.weixue.library.result.RemindPatientResult;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.library.widget.XListView;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.adapter.RemindPatientListViewAdapter;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity(R.layout.remind_patient_list)
public class RemindPatientActivity extends BaseActivity {

	@ViewById
	Button btn_add;
	@ViewById
	XListView lv_remind_patient;
	@ViewById
	TextView tv_back, tv_totalCount;
	@ViewById
	ImageView iv_remind_patient;

	private RemindPatientListViewAdapter adapter = null;
	private List<RemindPatient> list = null;
	private int page = 1;
	private int pagesize = 10;
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloading here makes changes from the add screens show up on return. It relies on list
		// already existing, which holds because AndroidAnnotations runs init during onCreate.
		onRefreshList();
	}

	private void onRefreshList() {
		page = 1;
		list.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		getData();
	}
	
	@AfterViews
	void init() {
		
		list = new ArrayList<RemindPatient>();
		lv_remind_patient.setPullRefreshEnable(true);
		lv_remind_patient.setPullLoadEnable(false);
		lv_remind_patient
				.setXListViewListener(new XListView.IXListViewListener() {
					@Override
					public void onRefresh() {
						onRefreshList();
					}

					@Override
					public void onLoadMore() {
						getData();
					}
				});
		lv_remind_patient.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the list header takes position 0
				Intent intent = new Intent(RemindPatientActivity.this,
						RemindMatterActivity_.class);
				Bundle bundle = new Bundle();
				// Opens the matters screen for the tapped person's linkman uid with isModify
				// false, so its add button is hidden.
				bundle.putInt("uid", list.get(position - 1).getLinkmanUid());
				bundle.putBoolean("isModify", false);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	@Click(value = { R.id.tv_back, R.id.btn_add, R.id.iv_remind_patient })
	void click(View view) {

		switch (view.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.btn_add:
			// The button waits for a result under request code 1; the image opens the same screen
			// without one.
			AddRemindPatientActivity_.intent(this).startForResult(1);
			break;
		case R.id.iv_remind_patient:
			AddRemindPatientActivity_.intent(this).start();
			break;
		}
	}

	private void getData() {
		String url = "http://203.0.113.10:7959/api/schedule/tipsUserlist";
		Tools.print(url);
		RequestParams params = new RequestParams();
		params.setContentEncoding("UTF-8");
		params.put("token", getToken());
		params.put("page", page);
		params.put("pagesize", pagesize);
		params.put("userType", 1);
		Tools.print(params);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				// The progress shown here is dismissed in onFinish, which runs after success or
				// failure.
				showProgress("正在获取数据");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (page == 1) {
					lv_remind_patient.setRefreshTime(Tools.getRefresh());
				}
				String jsonData = new String(responseBody);
				Tools.print(jsonData);
				try {
					RemindPatientResult result = Tools.getGson().fromJson(
							jsonData, RemindPatientResult.class);
					if (result.getCode() == 0) {
						// Incremented only on success, so a failed load-more retries the same
						// page.
						page++;

						if (result.getData() != null) {
							list.addAll(result.getData());
							// The total comes from the first row's totalCount, not from
							// list.size(); an empty list shows 0.
							tv_totalCount.setText(list.isEmpty() ? "0" : list.get(0).getTotalCount() + "");
							// Ten or more rows returned, with pagesize 10, enable load-more; fewer
							// turn it off.
							if (result.getData().size() >= pagesize) {
								lv_remind_patient.setPullLoadEnable(true);
							} else {
								lv_remind_patient.setPullLoadEnable(false);
							}
						}

						if (adapter == null) {
							adapter = new RemindPatientListViewAdapter(
									RemindPatientActivity.this,
									R.layout.remind_patient_list_item, list);
							lv_remind_patient.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}

					} else if (result.getCode() == 40001) {
						// Code 40001 is handled by showExit; other non-zero codes show a retry
						// message and leave page unchanged.
						showExit();
					} else {
						showMessage("获取数据失败，请重试");
					}

				} catch (Exception e) {
					// Parse failures are only printed, leaving the list as it was.
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				showMessage("请求失败，请重试");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissProgress();
				lv_remind_patient.stopRefresh();
				lv_remind_patient.stopLoadMore();
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned Intent carrying isRefresh true is handed to this screen's caller with
		// result code 1, and this screen closes, whatever the request or result code.
		if (data != null && data.getExtras().getBoolean("isRefresh")) {
			setResult(1, data);
			finish();
		}
	}
}
