/*
 * Loads one schedule by the scheduleId extra and shows its title, date, weekday, time part,
 * remark, contact and remind flag. The user can also cancel the schedule on the server.
 * getScheduleDetail runs once after the views are bound. Cancelling asks for confirmation first,
 * then getRemoveSchedule posts the removal and closes the screen only when the server reports
 * success. The tag field carries that outcome from onSuccess to onFinish.
 */
package cn.britenor.weixue.teacher.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.ScheduleDetail;
import cn.britenor.weixue.library.http.HttpUtil;
import cn.britenor.weixue.library.result.ScheduleDetailResult;
import cn.britenor.weixue.library.result.base.BaseResult;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

/**
 * 日程详情
 */
@EActivity(R.layout.schedule_detail)
public class ScheduleDetailActivity extends BaseActivity {
    /**
     * Filled from the intent extra of the same name; ScheduleActivity puts the tapped row's id
     * under the key scheduleId.
     */
    @Extra
    int scheduleId;


    private ScheduleDetail scheduleDetail = null;

    @ViewById
    TextView tv_back;
    @ViewById
    LinearLayout ll_patient;
    @ViewById
    TextView tv_patient;
    @ViewById
    TextView tv_week;
    @ViewById
    TextView tv_title;
    @ViewById
    TextView tv_dateTime;
    @ViewById
    TextView tv_partTime;
    @ViewById
    Button btn_cancel;
    @ViewById
    TextView tv_remark;
    @ViewById
    TextView tv_remind;

    /**
     * Set in onSuccess and read in onFinish of the cancel request, which runs after it. It is
     * reset in onStart so an earlier success cannot carry over to a later attempt.
     */
    private boolean tag = false;//判断是否成功

    @AfterViews
    void init() {
        getScheduleDetail();
    }

    @Click({R.id.tv_back, R.id.btn_cancel})
    void click(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                this.finish();
                break;
            case R.id.btn_cancel:// 取消日程
                // Confirming starts the removal; the negative button only closes the dialog.
                new AlertDialog.Builder(this)
                        .setTitle("取消该日程？")
                        .setPositiveButton("确认",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        getRemoveSchedule();
                                    }
                                })
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {

                                    }
                                }).show();
                break;
        }
    }


    /***
     * 获取日程详情
     */
    private void getScheduleDetail() {
        // Posts the token and scheduleId; the reply fills the views directly in onSuccess.
        final String url = "http://203.0.113.10:7959/api/schedule/detail";

        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token", getToken());
        params.put("scheduleId", scheduleId);

        HttpUtil.post(url, params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(int code, Header[] headers, byte[] bytes) {
                        // Decoded with the platform default charset before Gson parsing.
                        String result = new String(bytes);
                        Tools.print(result);
                        try {

                            ScheduleDetailResult scheduleDetailResult = Tools.getGson().fromJson(result, ScheduleDetailResult.class);

                            // Views are filled only for code 0 with non-null data. 40001 leads to
                            // showExit, and other codes leave the views as laid out, with no
                            // message.
                            if (scheduleDetailResult.getCode() == 0) {
                                if (scheduleDetailResult.getData() != null) {
                                    scheduleDetail = scheduleDetailResult.getData();
                                    tv_title.setText(scheduleDetail.getTitle());
                                    tv_dateTime.setText(scheduleDetail.getDateTime());
                                    // The weekday is derived from the date text, which must follow
                                    // yyyy-MM-dd for getWeekDayString to parse it.
                                    tv_week.setText(getWeekDayString(scheduleDetail.getDateTime()));
                                    tv_partTime.setText(scheduleDetail
                                            .getPartTime());
                                    tv_remark.setText(scheduleDetail.getRemark());
                                    // An empty contact hides the whole contact row instead of
                                    // showing a blank value.
                                    if (scheduleDetail.getLinkman().equals("")) {
                                        ll_patient.setVisibility(View.GONE);
                                    } else {
                                        tv_patient.setText(scheduleDetail.getLinkman());
                                    }
                                    if (scheduleDetail.isRemind()) {
                                        tv_remind.setText("是");
                                    } else {
                                        tv_remind.setText("否");
                                    }
                                }
                            } else if (scheduleDetailResult.getCode() == 40001) {// 用户未登录
                                showExit();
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
     * 取消日程
     */
    private void getRemoveSchedule() {
        // Posts the token and scheduleId to remove the schedule. The progress shown in onStart is
        // dismissed in onFinish.
        final String url = "http://203.0.113.10:7959/api/schedule/remove";

        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token", getToken());
        params.put("scheduleId", scheduleId);

        HttpUtil.post(url, params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        tag = false;
                        showProgress("正在取消日程");
                    }

                    @Override
                    public void onSuccess(int code, Header[] headers, byte[] bytes) {
                        String result = new String(bytes);
                        Tools.print(result);
                        try {
                            BaseResult baseResult = Tools.getGson().fromJson(result, BaseResult.class);

                            // Only code 0 counts as success. Codes other than 0 and 40001 give no
                            // message and leave the screen open.
                            if (baseResult.getCode() == 0) {
                                showMessage("取消成功");
                                tag = true;
                            } else if (baseResult.getCode() == 40001) {// 用户未登录
                                showExit();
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
                        // onFinish runs after onSuccess or onFailure, so tag already holds the
                        // outcome. When ScheduleActivity opened this screen, its onResume reloads
                        // after finish and the cancelled schedule drops out.
                        if (tag) {
                            finish();
                        }
                    }
                });
    }


    /**
     * Maps a yyyy-MM-dd text to a weekday name. Subtracting 1 from DAY_OF_WEEK indexes dayNames,
     * so a Wednesday, which gives 4, selects index 3.
     */
    public String getWeekDayString(String nowDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Calendar.DAY_OF_WEEK starts at Sunday = 1
        String dayNames[] = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

        Calendar cal = Calendar.getInstance();
        Date date = null;
        try {
            date = sdf.parse(nowDate);
            Tools.print(sdf.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        cal.setTime(date);
        // Takes the weekday of the parsed date from the default-locale calendar.
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        return dayNames[dayOfWeek - 1];
    }
}
