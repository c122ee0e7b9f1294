/*
 * Lists a teacher's pending student reservations alongside a history of handled ones, and sends
 * the teacher's reply to each pending reservation. getData and getRecords each load up to 100
 * rows. The adapter calls back with a row position: choosing a time is recorded locally, while
 * confirming or declining goes through dispose. dispose adds the token and reservation id, posts
 * the request, and on success removes the row and reloads the history. Recommending opens a screen
 * for a result that removes the row, and joint teaching opens the invite screen.
 */
package cn.britenor.weixue.teacher.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.britenor.weixue.library.entity.OrderRecord;
import cn.britenor.weixue.library.entity.OrderTime;
import cn.britenor.weixue.library.entity.WhatTime;
import cn.britenor.weixue.library.http.HttpUtil;
import cn.britenor.weixue.library.result.OrderRecordResult;
import cn.britenor.weixue.library.result.OrderTimeResult;
import cn.britenor.weixue.library.result.ReservationResult;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.adapter.OrderListViewAdapter;
import cn.britenor.weixue.teacher.adapter.OrderRecordListViewAdapter;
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
 * 学生预约：选一个时间确认，或婉拒、推荐老师、邀请老师联合教学
 */
@EActivity(R.layout.patient_order_list)
public class PatientActivity extends BaseActivity implements OrderListViewAdapter.Option {

	/**
	 * Used both as the request code and as the result code expected from the recommend screen.
	 */
	public static final int RECOMMEND = 4;

	@ViewById
	ListView lv_order;
	@ViewById
	ListView lv_record;

	/**
	 * The pending reservations; each adapter that getData builds wraps this same list instance.
	 */
	private List<OrderTime> list = new ArrayList<OrderTime>();
	private List<OrderRecord> records = new ArrayList<OrderRecord>();
	private OrderListViewAdapter adapter = null;

	@AfterViews
	void init() {
		// The history adapter is created once over records, so getRecords must refill records in
		// place rather than replace it.
		lv_record.setAdapter(new OrderRecordListViewAdapter(this, R.layout.order_record_list_item, records));
		getData();
		getRecords();
	}

	@Click(R.id.tv_back)
	void click(View v) {
		finish();
	}

	private void getData() {
		String url = "http://203.0.113.10:7959/api/reservation/list";
		Tools.print(url);
		RequestParams params = new RequestParams();
		params.setContentEncoding("UTF-8");
		params.put("token", getToken());
		// Only page 1 with up to 100 rows is requested; later pages are never fetched.
		params.put("page", 1);
		params.put("pagesize", 100);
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
					OrderTimeResult result = Tools.getGson().fromJson(json, OrderTimeResult.class);
					if (result.getCode() == 0) {
						// Cleared before filling so a reload replaces the rows; a null data block
						// leaves the list empty.
						list.clear();
						if (result.getData() != null) {
							list.addAll(result.getData());
						}
						// A new adapter is built on every successful load. adapter stays null
						// until the first one, but the callbacks that use it only come from rows
						// it displays.
						adapter = new OrderListViewAdapter(PatientActivity.this, R.layout.order_list_item, list, PatientActivity.this);
						lv_order.setAdapter(adapter);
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

	/** 预约记录：已确认、已婉拒、联合教学邀请、已取消 */
	private void getRecords() {
		RequestParams params = new RequestParams();
		params.put("token", getToken());
		params.put("page", 1);
		params.put("pagesize", 100);
		HttpUtil.post("http://203.0.113.10:7959/api/reservation/recordList", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				// Non-zero codes and request failures are ignored, so the history simply keeps its
				// previous rows.
				OrderRecordResult result = Tools.getGson().fromJson(new String(bytes), OrderRecordResult.class);
				if (result.getCode() == 0 && result.getData() != null) {
					records.clear();
					records.addAll(result.getData());
					((OrderRecordListViewAdapter) lv_record.getAdapter()).notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
			}
		});
	}

	@Override
	public void chooseTime(int position, String dateTime, View v, int dateIndex) {
		// Stores the index into the order's dates; sure later reads the chosen entry back by this
		// index.
		list.get(position).setChooseDate(dateIndex);
		list.get(position).setSelectTime("已选");
		adapter.notifyDataSetChanged();
	}

	@Override
	public void sure(int position, String dateTime, View v) {
		OrderTime order = list.get(position);
		List<WhatTime> dates = order.getDates();
		// Stops the confirm unless a valid date is chosen. With 3 dates, an index of -1 or 3 shows
		// the prompt, while 0 to 2 proceeds.
		if (dates == null || order.getChooseDate() < 0 || order.getChooseDate() >= dates.size()) {
			showMessage("请选择一个时间");
			return;
		}
		WhatTime time = dates.get(order.getChooseDate());
		RequestParams params = new RequestParams();
		params.put("dateTime", time.getDateTime());
		params.put("sectionTime", time.getSectionTime());
		// dispose adds the token and reservationId; only the chosen date and section are set here.
		dispose("http://203.0.113.10:7959/api/reservation/confirm", params, order, "预约已确认");
	}

	@Override
	public void declined(int position) {
		final OrderTime order = list.get(position);
		// The reason text itself is sent to the server, not its index.
		final String[] reasons = getResources().getStringArray(R.array.declined_reply);
		new AlertDialog.Builder(this).setTitle("选择婉拒理由").setItems(reasons, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				RequestParams params = new RequestParams();
				params.put("reason", reasons[which]);
				dispose("http://203.0.113.10:7959/api/reservation/refuse", params, order, "已婉拒");
			}
		}).show();
	}

	@Override
	public void recommendDoctor(int position) {
		OrderTime order = list.get(position);
		// The row position travels with the intent so the result can name which row to drop.
		RecommendDoctorListActivity_.intent(this).uid(order.getUid()).reservationId(order.getReservationId()).position(position).startForResult(RECOMMEND);
	}

	@Override
	public void peerConsultation(int position) {
		// Started without expecting a result, so the row stays in the list after inviting.
		VIPInviteListActivity_.intent(this).reservationId(list.get(position).getReservationId()).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must equal RECOMMEND, and the row index comes back in the position extra.
		if (requestCode == RECOMMEND && resultCode == RECOMMEND && data != null) {
			// Removes by index, which relies on the list being unchanged since the recommend
			// screen was opened.
			list.remove(data.getIntExtra("position", -1));
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Shared by confirm and refuse: each caller supplies the endpoint, its action-specific params
	 * and the message to show on success.
	 */
	private void dispose(String url, RequestParams params, final OrderTime order, final String done) {
		Tools.print(url);
		params.setContentEncoding("UTF-8");
		params.put("token", getToken());
		params.put("reservationId", order.getReservationId());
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
					ReservationResult result = Tools.getGson().fromJson(json, ReservationResult.class);
					if (result.getCode() == 0) {
						showMessage(done);
						// Removes by object rather than index, so the right row goes even if the
						// list changed during the request.
						list.remove(order);
						adapter.notifyDataSetChanged();
						// Reloads the history so the handled reservation now appears there.
						getRecords();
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
}
