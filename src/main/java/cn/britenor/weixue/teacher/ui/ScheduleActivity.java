/*
 * Displays a month calendar with schedule markers and, below it, the schedules of the selected
 * day, both fetched by POST with the user's token. getData fills the list shared with the adapter
 * for one day, and getMonthData hands per-day counts to the calendar. The selected day is kept in
 * dateTime and the navigated month label in chooseTime. onResume reruns both requests from these
 * fields, so coming back from the detail, add or search screens shows current data. Tapping a row
 * opens the detail screen with that row's scheduleId.
 */
package cn.britenor.weixue.teacher.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.Schedule;
import cn.britenor.weixue.library.entity.ScheduleDate;
import cn.britenor.weixue.library.http.HttpUtil;
import cn.britenor.weixue.library.result.ScheduleDateResult;
import cn.britenor.weixue.library.result.ScheduleResult;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.library.widget.CalendarView;
import cn.britenor.weixue.library.widget.MyPop;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.adapter.ScheduleListViewAdapter;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

/**
 * 日程
 */
@EActivity(R.layout.schedule)
public class ScheduleActivity extends BaseActivity {
    @ViewById
    TextView tv_back;
    @ViewById
    TextView tv_title;
    @ViewById
    Button btn_left;
    @ViewById
    Button btn_right;
    @ViewById
    CalendarView cv_data;
    @ViewById
    ImageView iv_schedule_add;
    @ViewById
    ImageView iv_search;

    @ViewById
    ListView lv_schedule;

    private ScheduleListViewAdapter adapter = null;
    private List<Schedule> list = null;
    private List<ScheduleDate> listDate = null;
    /**
     * Selected day as yyyy-MM-dd. It starts as today and changes on calendar taps; getData drops
     * responses for any other day.
     */
    private String dateTime;
    private boolean tag = false;
    /**
     * Month label returned by the calendar arrows, in the sdf2 pattern. It stays empty until the
     * user changes month, and while empty onResume asks for the current month.
     */
    private String chooseTime = "";// 选中的日期
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * The month count request expects this pattern. sdf2 parses the calendar's label, and sdf
     * reformats it for the request.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
    private SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月");
    /**
     * Built on first use and reused afterwards.
     */
    private MyPop searchMyPop = null;


    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
    }

    @AfterViews
    void init() {
        // The default day is today, so the first onResume loads today's schedules.
        dateTime = simpleDateFormat.format(new Date());
        cv_data.setOnItemClickListener(new calendarItemClickListener());
        tv_title.setText(cv_data.getYearAndmonth());
        // The list is created once here and handed to the adapter. Later code only clears and
        // refills it and never replaces it, so the adapter always sees current rows.
        list = new ArrayList<Schedule>();
        adapter = new ScheduleListViewAdapter(this, R.layout.schedule_item, list);
        lv_schedule.setAdapter(adapter);
        lv_schedule.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // Each row index maps straight into list, so rows and list positions must stay in
                // the same order.
                bundle.putInt("scheduleId", list.get(position).getScheduleId());
                Intent intent = ScheduleDetailActivity_.intent(ScheduleActivity.this).get().putExtras(bundle);
                startActivity(intent);
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The old rows are emptied at once so they are not shown while the new request runs.
        list.clear();
        adapter.notifyDataSetChanged();
        getData(dateTime);
        if (chooseTime.equals("")) {
            getMonthData(sdf.format(new Date()));
        } else {
            try {
                // Converts the stored label back to yyyy-MM. If the label does not match the sdf2
                // pattern, the stack trace is printed and the calendar marks are not refreshed.
                getMonthData(sdf.format(sdf2.parse(chooseTime)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

    }


    @Click({R.id.tv_back, R.id.iv_schedule_add, R.id.btn_right, R.id.btn_left,
            R.id.iv_search})
    void click(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                this.finish();
                break;
            case R.id.iv_search://搜索
                // The popup view, its buttons and listeners are built only on the first search
                // tap.
                if (searchMyPop == null) {
                    View view = LayoutInflater.from(this).inflate(
                            R.layout.add_schedule4, null);
                    Button btn_sure = (Button) view.findViewById(R.id.btn_sure);
                    Button btn_declined = (Button) view
                            .findViewById(R.id.btn_declined);
                    final DatePicker datePicker = (DatePicker) view
                            .findViewById(R.id.datepicker);
                    btn_sure.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            int year = datePicker.getYear();
                            // getMonth is zero-based, hence the +1. The length test pads single
                            // digits: month index 0 gives "1" of length 1, which becomes "01",
                            // while "12" is kept as it is.
                            String timeMonth = (datePicker.getMonth() + 1) + "";
                            boolean twoDigitMonth = (timeMonth.length() > 1)
                                    & (timeMonth.length() < 10);
                            if (!twoDigitMonth) {
                                timeMonth = "0" + timeMonth;
                            }
                            String timeDayOfMonth = (datePicker.getDayOfMonth())
                                    + "";
                            // Same padding for the day: 5 becomes "05" and 15 stays "15".
                            boolean twoDigitDay = (timeDayOfMonth.length() > 1)
                                    & (timeDayOfMonth.length() < 10);
                            if (!twoDigitDay) {
                                timeDayOfMonth = "0" + timeDayOfMonth;
                            }
                            String date = year + "-" + timeMonth + "-"
                                    + timeDayOfMonth;
                            // The popup is closed before the search screen starts, and the picked
                            // day goes under the key date.
                            searchMyPop.dismiss();
                            Intent intent = new Intent(ScheduleActivity.this,
                                    SearchDateActivity_.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("date", date);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                    btn_declined.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            searchMyPop.dismiss();
                        }
                    });
                    searchMyPop = new MyPop(view, ScheduleActivity.this, v, true);
                } else {
                    // Later taps reuse the built popup and only pass it the tapped view.
                    searchMyPop.setView(v);
                }
                searchMyPop.showCenter();
                break;

            case R.id.btn_left:
                // The calendar moves one month back and returns its new label. That label becomes
                // the title, is kept for onResume, and drives the month count reload.
                String dateLeft = cv_data.clickLeftMonth();
                chooseTime = dateLeft;
                tv_title.setText(dateLeft);
                changeMonthNumber(dateLeft);
                break;
            case R.id.btn_right:
                // Same as the left arrow, one month forward.
                String dateRight = cv_data.clickRightMonth();
                chooseTime = dateRight;
                tv_title.setText(dateRight);
                changeMonthNumber(dateRight);
                break;
            case R.id.iv_schedule_add:
                CalendarActivity_.intent(this).start();
                break;

        }
    }

    /**
     * Handles taps on calendar days. It stores the day in dateTime before requesting it, so the
     * check in getData accepts only the reply for the latest tap.
     */
    class calendarItemClickListener implements CalendarView.OnItemClickListener {

        @Override
        public void OnItemClick(Date date) {
            list.clear();
            adapter.notifyDataSetChanged();
            dateTime = simpleDateFormat.format(date);
            getData(dateTime);
        }
    }

    /**
     * Loads month counts for a label in the sdf2 pattern; a parse failure only prints the stack
     * trace.
     */
    private void changeMonthNumber(String month) {
        try {
            getMonthData(sdf.format(sdf2.parse(month)));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取该天日程
     *
     * @param date 时间
     */
    private void getData(String date) {
        // Posts the token and the yyyy-MM-dd day. The progress shown in onStart is dismissed in
        // onFinish, which runs after either success or failure.
        final String url = "http://203.0.113.10:7959/api/schedule/list";

        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token", getToken());
        params.put("date", date);

        HttpUtil.post(url, params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showProgress("正在加载");
                    }

                    @Override
                    public void onSuccess(int code, Header[] headers, byte[] bytes) {
                        // The body is decoded with the platform default charset before Gson
                        // parsing. A parse exception is printed, and the list is left unchanged.
                        String result = new String(bytes);
                        Tools.print(result);
                        try {
                            ScheduleResult scheduleResult = Tools.getGson().fromJson(result, ScheduleResult.class);

                            // Code 0 means success and 40001 leads to showExit; any other code
                            // shows a retry message.
                            if (scheduleResult.getCode() == 0) {
                                if (!date.equals(dateTime)) {// another day was tapped since
                                    return;
                                }
                                list.clear();
                                // Null data leaves the list empty after the clear above, so the
                                // day shows no rows.
                                if (scheduleResult.getData() != null) {
                                    list.addAll(scheduleResult.getData());
                                }
                                // init normally creates the adapter, so this branch usually just
                                // notifies; otherwise it builds and attaches a new adapter.
                                if (adapter == null) {
                                    adapter = new ScheduleListViewAdapter(ScheduleActivity.this, R.layout.schedule_item, list);
                                    lv_schedule.setAdapter(adapter);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                            } else if (scheduleResult.getCode() == 40001) {// 用户未登录
                                showExit();
                            } else {
                                showMessage("获取数据失败，请重试");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int code, Header[] headers,
                                          byte[] bytes, Throwable throwable) {
                        showMessage("请求失败，请重试");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissProgress();
                    }
                });
    }

    /**
     * 获取本月日程
     *
     * @param month 时间
     */
    private void getMonthData(String month) {
        final String url = "http://203.0.113.10:7959/api/schedule/getMonthScheduleCount";

        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token", getToken());
        // The month is in the yyyy-MM form produced by sdf.
        params.put("month", month);

        HttpUtil.post(url, params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(int code, Header[] headers, byte[] bytes) {
                        String result = new String(bytes);
                        Tools.print(result);
                        try {
                            ScheduleDateResult scheduleDateResult = Tools.getGson().fromJson(result, ScheduleDateResult.class);

                            if (scheduleDateResult.getCode() == 0) {
                                // Null data is passed on as null to refreshMoth.
                                if (scheduleDateResult.getData() != null) {
                                    listDate = scheduleDateResult.getData();
                                } else {
                                    listDate = null;
                                }
                                cv_data.refreshMoth(listDate);
                            } else if (scheduleDateResult.getCode() == 40001) {// 用户未登录
                                showExit();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Network failures of the month request show no message; the calendar keeps
                    // the marks it already had.
                    @Override
                    public void onFailure(int code, Header[] headers,
                                          byte[] bytes, Throwable throwable) {

                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissProgress();
                    }
                });
    }
}
