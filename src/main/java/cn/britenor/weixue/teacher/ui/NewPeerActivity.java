/*
 * Lists pending friend requests from other teachers page by page and lets the user accept or
 * ignore each one. getData posts the token, filter values and current page, appends the returned
 * requests to list and advances page; pull-to-refresh first resets page and clears the list. The
 * adapter calls pass or ignore with a row position, and that decision is posted to the server. On
 * success the row is removed and the waiting count in Global is lowered. For an accepted request,
 * addFriend also fetches the user's profile and saves it as a local Contact.
 */
package cn.britenor.weixue.teacher.ui;

import android.view.View;

import cn.britenor.weixue.library.entity.Contact;
import cn.britenor.weixue.library.entity.Request;
import cn.britenor.weixue.library.entity.WaitCount;
import cn.britenor.weixue.library.http.HttpUtil;
import cn.britenor.weixue.library.result.RequestResult;
import cn.britenor.weixue.library.result.RequestsResult;
import cn.britenor.weixue.library.result.base.BaseResult;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.library.widget.XListView;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.adapter.NewPeerListViewAdapter;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;
import cn.britenor.weixue.teacher.utils.Global;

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
 * 新的老师：老师好友申请，通过或忽略
 */
@EActivity(R.layout.new_peer_list)
public class NewPeerActivity extends BaseActivity implements NewPeerListViewAdapter.Option {

	@ViewById
	XListView lv_new_peer;

	/**
	 * The next page to request, starting at 1; it advances only after a response with code 0.
	 */
	private int page = 1;
	/**
	 * Also decides whether load-more is offered, since only a full page suggests more rows remain.
	 */
	private int pagesize = 10;
	private List<Request> list = null;
	private NewPeerListViewAdapter adapter = null;

	@AfterViews
	void init() {
		list = new ArrayList<Request>();
		lv_new_peer.setPullRefreshEnable(true);
		// Load-more stays off until a response returns a full page.
		lv_new_peer.setPullLoadEnable(false);
		lv_new_peer.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Reset before fetching so the response replaces the rows instead of extending
				// them. The adapter keeps this same list instance.
				page = 1;
				list.clear();
				getData();
			}

			@Override
			public void onLoadMore() {
				getData();
			}
		});
		getData();
	}

	@Click(R.id.tv_back)
	void click(View v) {
		finish();
	}

	private void getData() {
		String url = "http://203.0.113.10:7959/api/relationship/getWaitToConfirmList";
		Tools.print(url);
		RequestParams params = new RequestParams();
		params.setContentEncoding("UTF-8");
		params.put("token", getToken());
		params.put("ftype", 3);
		params.put("userType", 2);
		params.put("page", page);
		params.put("pagesize", pagesize);
		Tools.print(params);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				// The refresh time label is updated only when the first page was requested, which
				// covers the initial load and pull-to-refresh.
				if (page == 1) {
					lv_new_peer.setRefreshTime(Tools.getRefresh());
				}
				String json = new String(bytes);
				Tools.print(json);
				try {
					RequestsResult result = Tools.getGson().fromJson(json, RequestsResult.class);
					if (result.getCode() == 0) {
						// Advanced even when data is null, so the next load-more asks for the
						// following page.
						page++;
						if (result.getData() != null) {
							list.addAll(result.getData());
							// With pagesize 10, a page of 10 rows keeps load-more on and a page of
							// 7 turns it off. A null data block leaves the setting unchanged.
							lv_new_peer.setPullLoadEnable(result.getData().size() >= pagesize);
						}
						// The adapter is built on the first successful response over list, so
						// later pages only need notifyDataSetChanged.
						if (adapter == null) {
							adapter = new NewPeerListViewAdapter(NewPeerActivity.this, R.layout.new_peer_list_item, list, NewPeerActivity.this);
							lv_new_peer.setAdapter(adapter);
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
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				showMessage("请求失败，请重试");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs after both success and failure, so both list indicators always
				// stop.
				lv_new_peer.stopRefresh();
				lv_new_peer.stopLoadMore();
			}
		});
	}

	@Override
	public void pass(int position) {
		// Status 1 is sent for pass and 2 for ignore; only status 1 triggers addFriend after
		// success.
		checkFriend(list.get(position), 1);
	}

	@Override
	public void ignore(int position) {
		checkFriend(list.get(position), 2);
	}

	private void checkFriend(final Request request, final int status) {
		String url = "http://203.0.113.10:7959/api/relationship/checkFriend";
		Tools.print(url);
		RequestParams params = new RequestParams();
		params.setContentEncoding("UTF-8");
		params.put("token", getToken());
		params.put("uid", request.getUid());
		params.put("status", status);
		Tools.print(params);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				showProgress("正在处理");
			}

			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				String json = new String(bytes);
				Tools.print(json);
				try {
					BaseResult result = Tools.getGson().fromJson(json, BaseResult.class);
					if (result.getCode() == 0) {
						showMessage("操作成功");
						if (status == 1) {
							addFriend(request.getUid());
						}
						// Removes the same object that was sent rather than a position, so the row
						// is found even if the list shifted while the request was in flight.
						list.remove(request);
						adapter.notifyDataSetChanged();
						WaitCount waitCount = Global.getWaitCount();
						// Lowered only while positive, so the shared count never goes below 0.
						if (waitCount != null && waitCount.doctorCount > 0) {
							waitCount.doctorCount--;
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
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				showMessage("请求失败，请重试");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissProgress();
			}
		});
	}

	private void addFriend(int uid) {
		String url = "http://203.0.113.10:7959/api/user/info";
		Tools.print(url);
		RequestParams params = new RequestParams();
		params.setContentEncoding("UTF-8");
		params.put("token", getToken());
		params.put("uid", uid);
		Tools.print(params);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				String json = new String(bytes);
				Tools.print(json);
				try {
					RequestResult result = Tools.getGson().fromJson(json, RequestResult.class);
					if (result.getCode() == 0) {
						// Copies the returned profile field by field into a new Contact. The uid
						// is stored as a string, and userid is set to the current user's uid.
						Request request = result.getData();
						Contact contact = new Contact();
						contact.uid = request.getUid() + "";
						contact.token = request.getToken();
						contact.mobile = request.getMobile();
						contact.nickname = request.getNickname();
						contact.sex = request.getSex();
						contact.userType = request.getUserType();
						contact.realname = request.getRealname();
						contact.headUrl = request.getHeadUrl();
						contact.userid = getUid() + "";
						// Each successful call inserts a new Contact row.
						contact.save();
					} else if (result.getCode() == 40001) {
						showExit();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				showMessage("请求失败，请重试");
			}
		});
	}
}
