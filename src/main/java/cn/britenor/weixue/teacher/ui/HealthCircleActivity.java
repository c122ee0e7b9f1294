/*
 * Health circle screen that lists articles page by page in an XListView, opens
 * PublishArticleActivity to post an article and deletes articles through the adapter's Operation
 * callback. getData posts the current page and, on success, appends the rows to the shared list,
 * advances page and creates the adapter once. Pull-to-refresh and a publish result first reset
 * page to 1 and clear the list. delete asks for confirmation, then remove posts the article id and
 * drops the row only on a zero result code.
 */
package cn.britenor.weixue.teacher.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.HealthList;
import cn.britenor.weixue.library.http.HttpUtil;
import cn.britenor.weixue.library.result.HealthListResult;
import cn.britenor.weixue.library.result.base.BaseResult;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.library.widget.XListView;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.adapter.HealthCircleListViewAdapter;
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

/**
 * 健康圈：文章列表，删除自己的文章，发表文章
 */
@EActivity(R.layout.health_circle)
public class HealthCircleActivity extends BaseActivity implements HealthCircleListViewAdapter.Operation {

	@ViewById
	TextView tv_back, tv_publish;

	@ViewById
	XListView lv_health_circle;

	/**
	 * Created on the first successful load and reused afterwards, so later loads only notify it.
	 */
	private HealthCircleListViewAdapter adapter = null;
	/**
	 * Backing list shared with the adapter; loads append to it and refresh clears it, so the
	 * adapter sees changes without being rebuilt.
	 */
	private List<HealthList> list = new ArrayList<HealthList>();
	/**
	 * Next page to request; it starts at 1 and advances only after a successful load.
	 */
	private int page = 1;
	private int pagesize = 10;
	private boolean tag = false;

	/**
	 * Request code for publishing; onActivityResult reloads only when the publisher returns result
	 * code 1.
	 */
	public static final int REFRESH = 1;

	@AfterViews
	void init() {
		lv_health_circle.setPullRefreshEnable(true);
		// Load-more starts off and is turned on only after a page comes back full.
		lv_health_circle.setPullLoadEnable(false);
		lv_health_circle.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Refresh starts over: page goes back to 1 and the list is emptied before the
				// request, so the first page replaces the old rows.
				page = 1;
				list.clear();
				getData();
			}

			@Override
			public void onLoadMore() {
				// Load-more asks for the page that the last success already advanced to.
				getData();
			}
		});
		getData();
	}

	@Click({ R.id.tv_back, R.id.tv_publish })
	void click(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_publish:
			PublishArticleActivity_.intent(this).startForResult(REFRESH);
			break;
		}
	}

	private void getData() {
		String url = "http://203.0.113.10:7959/api/health/list";
		Tools.print(url);
		RequestParams params = new RequestParams();
		params.setContentEncoding("UTF-8");
		params.put("token", getToken());
		params.put("page", page);
		params.put("pagesize", pagesize);
		Tools.print(params);

		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				showProgress("正在加载");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Only the first page updates the refresh time shown in the list header.
				if (page == 1) {
					lv_health_circle.setRefreshTime(Tools.getRefresh());
				}
				String json = new String(responseBody);
				Tools.print(json);
				try {
					HealthListResult result = Tools.getGson().fromJson(json, HealthListResult.class);
					if (result.getCode() == 0) {
						// page advances before the data null check, so a success with no data
						// still moves on to the next page.
						page++;
						if (result.getData() != null) {
							list.addAll(result.getData());
							// A page holding pagesize rows or more keeps load-more on; e.g. 10
							// rows with pagesize 10 enables it, while 7 rows turns it off.
							lv_health_circle.setPullLoadEnable(result.getData().size() >= pagesize);
						}
						if (adapter == null) {
							// The adapter gets the user's id from getUid and this activity as its
							// Operation callback.
							adapter = new HealthCircleListViewAdapter(HealthCircleActivity.this,
									R.layout.health_circle_list_item, list, getUid(), HealthCircleActivity.this);
							lv_health_circle.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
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
				// Both indicators are stopped, whichever one started the load, after success or
				// failure.
				lv_health_circle.stopRefresh();
				lv_health_circle.stopLoadMore();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 reloads from page 1; any other result leaves the list as it is.
		if (requestCode == REFRESH && resultCode == 1) {
			page = 1;
			list.clear();
			getData();
		}
	}

	@Override
	public void delete(final int position) {
		new AlertDialog.Builder(this).setTitle("删除该文章？")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						remove(position);
					}
				}).setNegativeButton("取消", null).show();
	}

	private void remove(final int position) {
		String url = "http://203.0.113.10:7959/api/health/remove";
		Tools.print(url);
		RequestParams params = new RequestParams();
		params.setContentEncoding("UTF-8");
		params.put("token", getToken());
		// The article id is read from the list by row position when the request is built.
		params.put("healthArticleId", list.get(position).getHealthArticleId());
		Tools.print(params);

		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				tag = false;
				showProgress("正在删除");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				Tools.print(json);
				try {
					BaseResult result = Tools.getGson().fromJson(json, BaseResult.class);
					if (result.getCode() == 0) {
						showMessage("删除成功");
						// The row leaves the list only after the server accepts the delete.
						list.remove(position);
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
				// The adapter is notified in onFinish only when this request set tag.
				if (tag) {
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
}
