/*
 * Loads the teacher's VIP list from the server and shows it in a ListView, with actions to open a
 * person's file, start a chat or write a reminder. init binds the adapter to the shared `list`
 * before getData runs, so the response handler only refills that list in place and notifies the
 * adapter. The adapter calls back through sendMsg and remind with a row position, which indexes
 * the same list that itemClick uses.
 */
package cn.britenor.weixue.teacher.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.britenor.weixue.library.entity.VIPService;
import cn.britenor.weixue.library.http.HttpUtil;
import cn.britenor.weixue.library.result.VIPServiceResult;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.adapter.VipPatientLVAdapter;
import cn.britenor.weixue.teacher.easemob.activity.ChatActivity;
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
 * 学生会员
 */
@EActivity(R.layout.vip_patient_list)
public class VIPPatientListActivity extends BaseActivity implements VipPatientLVAdapter.Option {

	@ViewById
	ListView lv_vip_patient;

	/**
	 * Backing store owned by this activity and shared with the adapter; it is cleared and refilled
	 * in place, never replaced, so the adapter keeps reading the same instance.
	 */
	private List<VIPService> list = new ArrayList<VIPService>();

	@AfterViews
	void init() {
		// Must run before getData, because onSuccess casts getAdapter() to VipPatientLVAdapter to
		// notify it.
		lv_vip_patient.setAdapter(new VipPatientLVAdapter(this, R.layout.vip_patient_item, list, this));
		getData();
	}

	@Click(R.id.tv_back)
	void click(View v) {
		finish();
	}

	@ItemClick(R.id.lv_vip_patient)
	void itemClick(int position) {
		// The uid is turned into a String by concatenation here, while remind passes it as an int.
		PatientFilesActivity_.intent(this).uid(list.get(position).getUid() + "").isFlag(true).start();
	}

	private void getData() {
		String url = "http://203.0.113.10:7959/api/relationship/getVipPatients";
		Tools.print(url);
		RequestParams params = new RequestParams();
		params.setContentEncoding("UTF-8");
		// Token comes from BaseActivity's preferences and is an empty string when none is stored.
		params.put("token", getToken());
		// Only page 1 with pagesize 100 is requested, so at most the first 100 entries the server
		// returns are shown.
		params.put("page", 1);
		params.put("pagesize", 100);
		Tools.print(params);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// Paired with dismissProgress in onFinish, so the dialog is closed after success
				// and failure alike.
				showProgress("正在获取数据");
			}

			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				String json = new String(bytes);
				Tools.print(json);
				try {
					// A body Gson cannot parse, or a null result, throws inside this try and is
					// only printed, leaving the list as it was.
					VIPServiceResult result = Tools.getGson().fromJson(json, VIPServiceResult.class);
					if (result.getCode() == 0) {
						// Clearing first makes a refetch replace the rows instead of appending;
						// null data leaves the list empty.
						list.clear();
						if (result.getData() != null) {
							list.addAll(result.getData());
						}
						((VipPatientLVAdapter) lv_vip_patient.getAdapter()).notifyDataSetChanged();
					} else if (result.getCode() == 40001) {
						// Code 40001 goes to showExit, which clears the login flag and opens the
						// login screen; any other non-zero code toasts the server's message.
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
				// A failed request only toasts; the rows already shown stay.
				showMessage("请求失败，请重试");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissProgress();
			}
		});
	}

	@Override
	public void sendMsg(int position) {
		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtra("userId", "" + list.get(position).getUid());
		intent.putExtra("userType", 1);
		startActivity(intent);
	}

	@Override
	public void remind(int position) {
		EditTextMatterActivity_.intent(this).uid(list.get(position).getUid()).isModify(false).start();
	}
}
