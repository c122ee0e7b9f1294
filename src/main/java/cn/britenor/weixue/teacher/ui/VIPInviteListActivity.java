/*
 * Lets the teacher pick teacher friends and invite them to the reservation named by the
 * reservationId extra. getData loads friends with userType 2 into list behind the adapter created
 * in init. Tapping a row flips its chosen flag, and the send button joins the chosen uids and
 * posts them with the reservation id. The screen closes after a send only when the server answers
 * with code 0.
 */
package cn.britenor.weixue.teacher.ui;

import android.view.View;
import android.widget.ListView;

import cn.britenor.weixue.library.entity.Request;
import cn.britenor.weixue.library.http.HttpUtil;
import cn.britenor.weixue.library.result.RequestsResult;
import cn.britenor.weixue.library.result.base.BaseResult;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.adapter.InviteDetailListViewAdapter;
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
 * 邀请老师联合教学：勾选老师好友后发送邀请
 */
@EActivity(R.layout.vip_invite_list)
public class VIPInviteListActivity extends BaseActivity {

	@ViewById
	ListView lv_invite;
	@Extra
	int reservationId;

	private List<Request> list = new ArrayList<Request>();
	private InviteDetailListViewAdapter adapter = null;
	/**
	 * Set only on a successful send and read in onFinish to decide whether to close the screen.
	 * onStart resets it so an earlier result cannot carry over.
	 */
	private boolean tag = false;

	@AfterViews
	void init() {
		adapter = new InviteDetailListViewAdapter(this, R.layout.invite_detail_list_item, list);
		lv_invite.setAdapter(adapter);
		getData();
	}

	@ItemClick(R.id.lv_invite)
	void itemClick(int position) {
		// Toggles the selection on the model object; the adapter draws that state after the
		// notify.
		list.get(position).setChoose(!list.get(position).isChoose());
		adapter.notifyDataSetChanged();
	}

	@Click({R.id.tv_back, R.id.btn_send})
	void click(View v) {
		switch (v.getId()) {
			case R.id.tv_back:
				finish();
				break;
			case R.id.btn_send:
				String doctorIds = "";
				for (Request request : list) {
					if (request.isChoose()) {
						// Comma-separated with no leading comma, in list order: choosing uids 12,
						// 7 and 30 gives "12,7,30".
						doctorIds += (doctorIds.length() > 0 ? "," : "") + request.getUid();
					}
				}
				// When nothing is chosen, no request is sent.
				if (doctorIds.length() == 0) {
					showMessage("请选择要邀请的老师");
				} else {
					send(doctorIds);
				}
				break;
		}
	}

	private void getData() {
		String url = "http://203.0.113.10:7959/api/relationship/getFriends";
		Tools.print(url);
		RequestParams params = new RequestParams();
		params.setContentEncoding("UTF-8");
		params.put("token", getToken());
		params.put("userType", 2);
		Tools.print(params);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				showProgress("正在获取数据");
			}

			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				String json = new String(bytes);
				Tools.print(json);
				try {
					RequestsResult result = Tools.getGson().fromJson(json, RequestsResult.class);
					if (result.getCode() == 0) {
						list.clear();
						if (result.getData() != null) {
							list.addAll(result.getData());
						}
						// The adapter holds this same list instance, so notifying it is enough.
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

	private void send(String doctorIds) {
		String url = "http://203.0.113.10:7959/api/invite/send";
		Tools.print(url);
		RequestParams params = new RequestParams();
		params.setContentEncoding("UTF-8");
		params.put("token", getToken());
		params.put("reservationId", reservationId);
		params.put("doctorIds", doctorIds);
		Tools.print(params);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				tag = false;
				showProgress("正在发送");
			}

			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				String json = new String(bytes);
				Tools.print(json);
				try {
					BaseResult result = Tools.getGson().fromJson(json, BaseResult.class);
					if (result.getCode() == 0) {
						showMessage("邀请已发送");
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
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				showMessage("请求失败，请重试");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissProgress();
				// Finishing is deferred to onFinish so the progress dialog is dismissed first.
				// Failures and error codes keep the screen open with the selection intact.
				if (tag) {
					finish();
				}
			}
		});
	}
}
