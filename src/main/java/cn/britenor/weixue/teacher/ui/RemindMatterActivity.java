/*
 * Shows a paged, pull-to-refresh list of reminder matters for the user given by the uid extra, and
 * opens a detail screen for the tapped one. init wires up the list and starts the first load.
 * getData posts the current page, appends the results to the shared list and advances page only on
 * success. Pull-to-refresh, and some results returning from the detail or add screens, reset page
 * to 1 and clear the list before fetching again. The adapter is built once around that same list,
 * so later changes only need notifyDataSetChanged.
 */
package cn.britenor.weixue.teacher.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.GetWorkBenchData;
import cn.britenor.weixue.library.entity.RemindMatter;
import cn.britenor.weixue.library.http.HttpUtil;
import cn.britenor.weixue.library.result.RemindMatterResult;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.library.widget.XListView;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.adapter.RemindMatterListViewAdapter;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;
import cn.britenor.weixue.teacher.utils.Global;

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

@EActivity(R.layout.remind_matter_list)
public class RemindMatterActivity extends BaseActivity {

	@ViewById
	Button btn_add;
	@ViewById
	XListView lv_remind_matter;
	@ViewById
	TextView tv_back, tv_remark;
	/**
	 * Names whose matters are listed; it is sent with every request and passed on to the detail
	 * and add screens.
	 */
	@Extra
	int uid;
	@Extra
	boolean isModify;

	private RemindMatterListViewAdapter adapter = null;
	private List<RemindMatter> list = null;
	/**
	 * Next page to request, starting at 1. It is incremented only after a successful response, so
	 * a failed load-more asks for the same page again.
	 */
	private int page = 1;
	private int pagesize = 10;

	public static final int REFRESH = 1;
	public static final int UPDATE_LIST = 2;
	public static final int ISFRESH = 3;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@AfterViews
	void init() {
		if (!isModify) {
			btn_add.setVisibility(View.GONE);
		}

		list = new ArrayList<RemindMatter>();
		lv_remind_matter.setPullRefreshEnable(true);
		// Load-more stays off until a response shows that a full page may be followed by more.
		lv_remind_matter.setPullLoadEnable(false);
		lv_remind_matter
				.setXListViewListener(new XListView.IXListViewListener() {
					@Override
					public void onRefresh() {
						page = 1;
						// Clearing and notifying before the fetch keeps the list view from showing
						// or indexing rows that are about to be replaced.
						list.clear();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						getData();
					}

					@Override
					public void onLoadMore() {
						getData();
					}
				});
		getData();
		lv_remind_matter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the list header takes position 0
				Bundle bundle = new Bundle();
				bundle.putInt("scheduleId", list.get(position - 1)
						.getScheduleId());
				bundle.putInt("times", list.get(position - 1).getTimes());
				bundle.putInt("uid", uid);
				bundle.putBoolean("isModify", isModify);
				bundle.putInt("status", list.get(position - 1).getStatus());
				// The extras carry the tapped item's schedule id, times and status, plus uid and
				// edit mode. Request code 2 marks results coming back from the detail screen.
				Intent intent = MatterDetailActivity_.intent(
						RemindMatterActivity.this).get().putExtras(bundle);
				startActivityForResult(intent, 2);
			}
		});
	}

	@Click(value = { R.id.tv_back, R.id.btn_add })
	void click(View view) {

		switch (view.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.btn_add:
			Intent intent = new Intent(RemindMatterActivity.this,EditTextMatterActivity_.class);
			Bundle bundle = new Bundle();
			bundle.putInt("uid", uid);
			// The add screen always opens with isModify false, whatever this screen's own mode is;
			// request code 1 marks its result.
			bundle.putBoolean("isModify", false);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
			
			break;
		}
	}

	private void getData() {
		String url = "http://203.0.113.10:7959/api/schedule/userTipslist";
		Tools.print(url);
		RequestParams params = new RequestParams();
		params.setContentEncoding("UTF-8");
		params.put("token", getToken());
		params.put("uid", uid);
		params.put("page", page);
		params.put("pagesize", pagesize);
		Tools.print(params);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (page == 1) {
					lv_remind_matter.setRefreshTime(Tools.getRefresh());
				}
				String jsonData = new String(responseBody);
				Tools.print(jsonData);
				try {
					RemindMatterResult result = Tools.getGson().fromJson(
							jsonData, RemindMatterResult.class);
					if (result.getCode() == 0) {
						page++;
						if (result.getData() != null) {
							list.addAll(result.getData());
							// A full page (10 items with pagesize 10) enables load-more; 7 items
							// means the end was reached, so load-more is turned off.
							if (result.getData().size() >= pagesize) {
								lv_remind_matter.setPullLoadEnable(true);
							} else {
								lv_remind_matter.setPullLoadEnable(false);
							}
						}

						// The first success builds the adapter on the shared list; later successes
						// just notify it.
						if (adapter == null) {
							adapter = new RemindMatterListViewAdapter(
									RemindMatterActivity.this,
									R.layout.remind_matter_list_item, list);
							lv_remind_matter.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
						GetWorkBenchData getWorkBenchData = Global
								.getGetWorkBenchData();
						if (getWorkBenchData != null) {
							// After the matters load, the global workbench data's tips patient
							// count is set to 0.
							getWorkBenchData.setTipsPatientCount(0);
						}

					} else if (result.getCode() == 40001) {
						// Code 40001 is handled by showExit; any other non-zero code only shows a
						// retry message and leaves page unchanged.
						showExit();
					} else {
						showMessage("获取数据失败，请重试");
					}

				} catch (Exception e) {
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
				lv_remind_matter.stopRefresh();
				lv_remind_matter.stopLoadMore();
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The three checks are independent rather than else-if, so one returned Intent can trigger
		// more than one of them.
		if (data != null && resultCode == UPDATE_LIST
				&& data.getExtras().getBoolean("isFree")) {
			page = 1;
			list.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			getData();
		}

		// An isRefresh result, with any result code, is passed back to this screen's caller with
		// result code 1, and this screen closes.
		if (data != null && data.getExtras().getBoolean("isRefresh")) {
			setResult(1, data);
			finish();
		}

		// REFRESH with isFlag reloads from page 1 the same way UPDATE_LIST with isFree does.
		if (data != null && resultCode == REFRESH
				&& data.getExtras().getBoolean("isFlag")) {
			page = 1;
			list.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			getData();
		}
	}
}
