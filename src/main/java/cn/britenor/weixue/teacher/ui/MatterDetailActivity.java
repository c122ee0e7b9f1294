/*
 * Shows one reminder, identified by the scheduleId extra, after loading it from the detail
 * endpoint. From here the user can cancel the reminder through removeTips after a confirmation
 * dialog, or open EditTextMatterActivity to edit it. init() sets which controls are visible from
 * the isModify and status extras, then calls getData(). getData() fills the views and stores the
 * loaded entity in addRemindPatient, and the edit action is ignored until that field is set.
 * Results go back to the caller with either RemindMatterActivity.UPDATE_LIST after an edit or
 * RemindMatterActivity.REFRESH after a cancel.
 */
package cn.britenor.weixue.teacher.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.AddRemindPatient;
import cn.britenor.weixue.library.http.HttpUtil;
import cn.britenor.weixue.library.result.AddRemindPatientResult;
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

@EActivity(R.layout.matter_detail)
public class MatterDetailActivity extends BaseActivity {

    /**
     * Request code for the edit screen; onActivityResult only acts when the returning request code
     * equals this value.
     */
    public static final int ISFREE = 1;
    @ViewById
    Button btn_cancel;
    @ViewById
    TextView tv_dateTime;
    @ViewById
    TextView tv_partTime;
    @ViewById
    TextView tv_remark;
    @ViewById
    TextView tv_status;
    @ViewById
    TextView tv_back;
    @ViewById
    TextView tv_date_type;
    @ViewById
    ImageView iv_add_remind_matter;
    @ViewById
    LinearLayout ll_date_type;
    @ViewById
    LinearLayout ll_times;
    @ViewById
    TextView tv_times;
    @ViewById
    TextView tv_title;
    @Extra
    int scheduleId;
    @Extra
    boolean isModify;
    @Extra
    int times;
    private int weekNumber = -1;
    /**
     * Reset in onStart of the cancel request and set on result code 0, then read in onFinish to
     * decide whether to return REFRESH and close.
     */
    private boolean removed = false;
    private String[] weekTime = new String[]{"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    @ViewById
    TextView tv_dateweek;
    /**
     * Null until the detail request succeeds; the edit click does nothing while it is null.
     */
    private AddRemindPatient addRemindPatient = null;
    @Extra
    int uid;

    @Extra
    int status;

    @Override
    protected void onCreate(Bundle saveInstanceSate) {
        super.onCreate(saveInstanceSate);
    }

    @AfterViews
    void init() {
        // The edit icon first follows isModify. The status check runs afterwards, so status 3
        // hides the icon even when isModify is true.
        if (!isModify) {
            iv_add_remind_matter.setVisibility(View.GONE);
        } else {
            iv_add_remind_matter.setVisibility(View.VISIBLE);
        }

        if (status == 3) {
            btn_cancel.setVisibility(View.GONE);
            iv_add_remind_matter.setVisibility(View.GONE);
        } else {
            btn_cancel.setVisibility(View.VISIBLE);
        }

        getData();

    }

    @Click({R.id.tv_back, R.id.btn_cancel, R.id.iv_add_remind_matter})
    void click(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_cancel:

                // The cancel request is sent only from the positive button; the negative button
                // just dismisses the dialog.
                new AlertDialog.Builder(MatterDetailActivity.this).setTitle("取消该提醒？")
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getRemoveTips();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                    }
                }).show();
                break;
            case R.id.iv_add_remind_matter:
                if (addRemindPatient == null) {// the detail has not loaded
                    break;
                }
                Intent intent = new Intent(MatterDetailActivity.this, EditTextMatterActivity_.class);
                Bundle b = new Bundle();
                // Most values are read back from the displayed views rather than the loaded
                // entity, so the editor receives exactly what is on screen. This includes the
                // period label text, not its numeric code.
                b.putString("titleStr", tv_title.getText().toString().trim());
                b.putString("dateTimeStr", tv_dateTime.getText().toString().trim());
                b.putString("partTimeStr", tv_partTime.getText().toString().trim());
                b.putString("periodType", tv_date_type.getText().toString());
                b.putBoolean("remindStr", addRemindPatient.isRemind());
                b.putString("remarkStr", tv_remark.getText().toString().trim());
                // times and scheduleId come from this activity's extras, not from the loaded
                // detail; the remind flag is sent under two keys with the same value.
                b.putInt("timesStr", times);
                b.putInt("scheduleIdStr", scheduleId);
                b.putBoolean("isModify", true);
                b.putBoolean("remindMe", addRemindPatient.isRemind());
                b.putInt("uid", uid);
                intent.putExtras(b);
                startActivityForResult(intent, ISFREE);
                break;
        }
    }

    private void getData() {
        String url = "http://203.0.113.10:7959/api/schedule/userTipsDetail";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        // The detail request is keyed only by the session token and scheduleId.
        params.put("token", getToken());
        params.put("scheduleId", scheduleId);
        Tools.print(params);
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                String json = new String(bytes);
                Tools.print(json);
                try {
                    AddRemindPatientResult result = Tools.getGson().fromJson(json, AddRemindPatientResult.class);
                    if (result.getCode() == 0) {
                        addRemindPatient = result.getData();
                        tv_title.setText(addRemindPatient.getTitle());
                        tv_remark.setText(addRemindPatient.getRemark());
                        tv_dateTime.setText(addRemindPatient.getDateTime());
                        // The weekday label is derived locally from the date string, not taken
                        // from the server.
                        tv_dateweek.setText("(" + getWeekDayString(addRemindPatient.getDateTime()) + ")");
                        tv_partTime.setText(addRemindPatient.getPartTime());
                        // The period rows are shown only when the title equals this exact string;
                        // otherwise they keep their visibility from the layout. tv_times shows the
                        // times extra, not a server value.
                        if (addRemindPatient.getTitle().equals("医疗定期提醒")) {
                            ll_date_type.setVisibility(View.VISIBLE);
                            ll_times.setVisibility(View.VISIBLE);
                            tv_times.setText(times + "");
                            // A periodType outside 0–4 leaves tv_date_type unchanged.
                            switch (addRemindPatient.getPeriodType()) {//0：无、1：每日、2：每周、3：每月、4：每半年
                                case 0:
                                    tv_date_type.setText("无");
                                    break;
                                case 1:
                                    tv_date_type.setText("每日");
                                    break;
                                case 2:
                                    tv_date_type.setText("每周");
                                    break;
                                case 3:
                                    tv_date_type.setText("每月");
                                    break;
                                case 4:
                                    tv_date_type.setText("每半年");
                                    break;
                            }
                        }

                        // readStatus 2 shows one label; any other value shows the other.
                        if (addRemindPatient.getReadStatus() == 2)
                            tv_status.setText("已知悉");
                        else
                            tv_status.setText("未知悉");
                    } else if (result.getCode() == 40001) {
                        showExit();
                    } else {
                        showMessage(result.getMsg());
                    }
                } catch (Exception e) {
                    // A parse failure, or an exception thrown while filling the views, is only
                    // printed, leaving addRemindPatient in whatever state it reached.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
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
     * 根据年月日判断星期
     */
    public String getWeekDayString(String nowDate) {
        // parse reads from the start of the string, so text after the yyyy-MM-dd part, such as a
        // time, is ignored.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        final String dayNames[] = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        Calendar calendar = Calendar.getInstance();
        Date date = null;
        try {
            date = format.parse(nowDate);
            Tools.print(format.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        calendar.setTime(date);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so i - 1 indexes dayNames, which
        // starts with Sunday. For example, Calendar.MONDAY (2) gives dayNames[1].
        int i = calendar.get(Calendar.DAY_OF_WEEK);
        return dayNames[i - 1];
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only resultCode 1 from the edit screen with a non-null Intent is handled. In that case
        // isFree=true is added, the Intent is forwarded to the caller as UPDATE_LIST, and this
        // screen closes; any other result leaves it open.
        if (requestCode == ISFREE && resultCode == 1) {

            if (data != null) {
                data.putExtra("isFree", true);
                setResult(RemindMatterActivity.UPDATE_LIST, data);
                finish();
            }
        }
    }

    private void getRemoveTips() {//删除scheduleId对应的提醒
        String url = "http://203.0.113.10:7959/api/schedule/removeTips";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token", getToken());
        params.put("scheduleId", scheduleId);
        Tools.print(params);
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // Cleared at the start of each cancel request so an earlier outcome cannot trigger
                // closing.
                removed = false;
                showProgress("正在取消提醒");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                String json = new String(bytes);
                Tools.print(json);
                try {
                    BaseResult result = Tools.getGson().fromJson(json, BaseResult.class);
                    // Only code 0 marks the reminder as removed; codes other than 0 and 40001 show
                    // no message.
                    if (result.getCode() == 0) {
                        showMessage("取消成功");
                        removed = true;
                    } else if (result.getCode() == 40001) {
                        showExit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                showMessage("请求失败，请重试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();

                // On success the caller receives REFRESH with isFlag=true, and this screen closes
                // after the progress dialog is dismissed.
                if (removed) {
                    Intent data = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isFlag", true);
                    data.putExtras(bundle);

                    setResult(RemindMatterActivity.REFRESH, data);
                    finish();
                }
            }
        });
    }
}
