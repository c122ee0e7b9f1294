/*
 * Builds a teacher workbench screen: one cached layout with shortcut tiles, a status picker, an
 * add menu and a day-by-day schedule list with badge counts. Three server calls send the inherited
 * token. getData loads one day's schedules into the list behind the adapter. getWork stores
 * workbench counts in Global, then refreshCount posts to handler, which redraws badges, totals and
 * the main activity's indicator. workStatus sends the chosen status id. The shown day is kept in
 * dateTime as year年month月day日, converted to yyyy-MM-dd before each schedule request, and the day
 * arrows move it through operateDay.
 */
package cn.britenor.weixue.teacher.views;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.GetWorkBenchData;
import cn.britenor.weixue.library.entity.Schedule;
import cn.britenor.weixue.library.entity.WhatTime;
import cn.britenor.weixue.library.http.HttpUtil;
import cn.britenor.weixue.library.result.GetWorkBenchDataResult;
import cn.britenor.weixue.library.result.ScheduleResult;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.library.widget.MyPop;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.adapter.ScheduleCalendarListViewAdapter;
import cn.britenor.weixue.teacher.ui.AddChatActivity;
import cn.britenor.weixue.teacher.ui.AddFriendActivity_;
import cn.britenor.weixue.teacher.ui.AddGroupActivity;
import cn.britenor.weixue.teacher.ui.BarCodeActivity_;
import cn.britenor.weixue.teacher.ui.CalendarActivity_;
import cn.britenor.weixue.teacher.ui.ConsultationActivity_;
import cn.britenor.weixue.teacher.ui.HelpAndFeedbackActivity_;
import cn.britenor.weixue.teacher.ui.MainActivity;
import cn.britenor.weixue.teacher.ui.MyIntegralActivity_;
import cn.britenor.weixue.teacher.ui.PatientActivity_;
import cn.britenor.weixue.teacher.ui.RemindPatientActivity_;
import cn.britenor.weixue.teacher.ui.ScheduleActivity_;
import cn.britenor.weixue.teacher.ui.ScheduleDetailActivity_;
import cn.britenor.weixue.teacher.ui.SystemMsgActivity_;
import cn.britenor.weixue.teacher.ui.VipServiceActivity_;
import cn.britenor.weixue.teacher.utils.Global;
import cn.britenor.weixue.teacher.views.base.BaseFragment;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

/**
 * 工作台
 */
public class WorkstationFragment extends BaseFragment implements View.OnClickListener {
    /**
     * View references below are assigned once, when onCreateView first inflates the layout, and
     * stay valid afterwards because that root view is cached in view.
     */
    ImageView iv_add;
    LinearLayout ll_vip;//VIP服务
    LinearLayout ll_patient_appointment;//患者预约
    LinearLayout ll_consultation_invite;//会诊邀请
    LinearLayout ll_remind_patient;//提醒患者
    LinearLayout ll_my_pennants;//我的锦旗
    LinearLayout ll_my_integral;//我的积分

    ImageView iv_schedule_add;//新建日程
    ImageView iv_schedule;//日程
    ImageView iv_consultation_invite;//会诊邀请
    ImageView iv_remind_patient;//提醒患者
    ImageView iv_patient_vip;//VIP服务
    ImageView iv_patient;//患者预约
    ListView lv_schedule;//我的日程
    Button btn_schedule;
    /**
     * Day currently shown, always in the simpleDateFormat pattern; operateDay both reads and
     * overwrites it, so the arrows step from whatever day was last reached.
     */
    private String dateTime = null;
    /**
     * Popups are built lazily on first tap and kept, so each later tap only calls show() on the
     * same instance and its listeners.
     */
    private MyPop myPop = null;
    private MyPop statusPop = null;
    private View view = null;

    /**
     * Pairs the shown date with its weekday string; operateDay replaces the instance on each day
     * change and the arrow handlers read its week back into tv_week.
     */
    private WhatTime whatTime = null;

    /**
     * Stays null until the first successful schedule response; until then notify calls in getData
     * are skipped by their null checks.
     */
    private ScheduleCalendarListViewAdapter adapter = null;
    /**
     * Single list instance shared with the adapter, which is why it is cleared and refilled in
     * place instead of being reassigned.
     */
    private List<Schedule> list = null;

    private boolean tag = false;
    private String nowDate = null;

    private TextView tv_status;
    TextView tv_dateTime;
    TextView tv_week;
    ImageView iv_lastday;
    ImageView iv_nextday;
    ImageView iv_msg;
    TextView tv_integral;
    TextView tv_banner;
    private TextView tv_integral_add;
    private TextView tv_banner_add;
    ImageView iv_point;
    /**
     * Copies of the latest workbench counts, overwritten each time the handler runs; they are not
     * read anywhere else in this class.
     */
    private int vipCount;
    private int reservationCount;
    private int inviteCount;
    private int tipsPatientCount;
    private int integral;
    private int banner;
    private int integralAdd;
    private int bannerAdd;
    private int notice;
    private int vipApplyCount;

    /**
     * Display and parse format for tv_dateTime and dateTime; text in any other shape makes parse
     * throw ParseException.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    /**
     * Request format for the schedule API; the shown date is parsed with simpleDateFormat and
     * re-formatted with this, e.g. 2-digit month and day joined by dashes.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Last total of pending items pushed to the main activity, kept from the handler's sum of five
     * counts.
     */
    private int count = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating only when view is null keeps one view tree for the fragment's life, so fields
        // and listeners bound in init are set up once even when Android recreates the fragment
        // view.
        if (view == null) {
            view = inflater.inflate(R.layout.work_station, null);
            iv_add = (ImageView) view.findViewById(R.id.iv_add);
            ll_vip = (LinearLayout) view.findViewById(R.id.ll_vip);
            ll_patient_appointment = (LinearLayout) view.findViewById(R.id.ll_patient_appointment);
            ll_consultation_invite = (LinearLayout) view.findViewById(R.id.ll_consultation_invite);
            ll_remind_patient = (LinearLayout) view.findViewById(R.id.ll_remind_patient);
            iv_schedule_add = (ImageView) view.findViewById(R.id.iv_schedule_add);
            iv_schedule = (ImageView) view.findViewById(R.id.iv_schedule);
            btn_schedule = (Button) view.findViewById(R.id.btn_schedule);
            ll_my_pennants = (LinearLayout) view.findViewById(R.id.ll_my_pennants);//我的锦旗
            ll_my_integral = (LinearLayout) view.findViewById(R.id.ll_my_integral);
            lv_schedule = (ListView) view.findViewById(R.id.lv_schedule);
            iv_patient_vip = (ImageView) view.findViewById(R.id.iv_patient_vip);
            iv_patient = (ImageView) view.findViewById(R.id.iv_patient);
            iv_consultation_invite = (ImageView) view.findViewById(R.id.iv_consultation_invite);
            iv_remind_patient = (ImageView) view.findViewById(R.id.iv_remind_patient);
            tv_status = (TextView) view.findViewById(R.id.tv_status);
            tv_integral = (TextView) view.findViewById(R.id.tv_integral);//积分
            tv_banner = (TextView) view.findViewById(R.id.tv_banner);//锦旗
            tv_integral_add = (TextView) view.findViewById(R.id.tv_integral_add);
            tv_banner_add = (TextView) view.findViewById(R.id.tv_banner_add);
            tv_status.setOnClickListener(this);
            tv_dateTime = (TextView) view.findViewById(R.id.tv_dateTime);
            tv_week = (TextView) view.findViewById(R.id.tv_week);
            iv_lastday = (ImageView) view.findViewById(R.id.iv_lastday);
            iv_nextday = (ImageView) view.findViewById(R.id.iv_nextday);
            iv_msg = (ImageView) view.findViewById(R.id.iv_msg);
            iv_point = (ImageView) view.findViewById(R.id.iv_point);
            init();
        }

        // A cached view may still be attached to the container from a previous onCreateView;
        // Android refuses to add a view that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    /**
     * Runs once per inflated layout: seeds today's date and weekday, binds this fragment as click
     * listener for the tiles and arrows, then starts the first workbench request.
     */
    void init() {

        list = new ArrayList<>();
        whatTime = new WhatTime();
        // Today formatted for display; the same string feeds whatTime, tv_dateTime and later
        // onResume, which parses tv_dateTime back to the request format.
        dateTime = simpleDateFormat.format(new Date());
        whatTime.setDateTime(dateTime);
        whatTime.setWeek(Tools.getWeekDayString(dateTime,"yyyy年MM月dd日"));
        tv_dateTime.setText(dateTime);
        tv_week.setText(whatTime.getWeek());
        iv_add.setOnClickListener(this);
        ll_patient_appointment.setOnClickListener(this);
        ll_consultation_invite.setOnClickListener(this);
        iv_schedule_add.setOnClickListener(this);
        iv_schedule.setOnClickListener(this);
        btn_schedule.setOnClickListener(this);
        ll_vip.setOnClickListener(this);
        ll_remind_patient.setOnClickListener(this);
        ll_my_pennants.setOnClickListener(this);
        ll_my_integral.setOnClickListener(this);
        iv_lastday.setOnClickListener(this);
        iv_nextday.setOnClickListener(this);
        iv_msg.setOnClickListener(this);
        // Any exception from starting the request is printed and swallowed so the view is still
        // returned; onResume calls getWork again anyway.
        try {
            getWork();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add:
                // The add menu's layout and its five entries are wired only on the first tap; each
                // entry starts its screen and then dismisses the same myPop instance.
                if (myPop == null) {
                    View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.workstation_option, null);
                    LinearLayout addFriendLayout = (LinearLayout) contentView.findViewById(R.id.ll_add_friend);
                    LinearLayout sweepLayout = (LinearLayout) contentView.findViewById(R.id.ll_sweep);
                    LinearLayout groupChatLayout = (LinearLayout) contentView.findViewById(R.id.ll_group_chat);
                    LinearLayout userResponseLayout = (LinearLayout) contentView.findViewById(R.id.ll_user_response);
                    addFriendLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AddFriendActivity_.intent(getActivity()).start();
                            myPop.dismiss();
                        }
                    });
                    sweepLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            BarCodeActivity_.intent(getActivity()).start();
                            myPop.dismiss();
                        }
                    });
                    groupChatLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), AddGroupActivity.class);
                            startActivity(intent);
                            myPop.dismiss();
                        }
                    });
                    userResponseLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isFlag", true);
                            Intent intent = HelpAndFeedbackActivity_.intent(getActivity()).get().putExtras(bundle);
                            startActivity(intent);
                            myPop.dismiss();
                        }
                    });

                    // Besides the four entries above, this fifth entry opens the chat creation
                    // screen.
                    LinearLayout ll_sessionn = (LinearLayout) contentView.findViewById(R.id.ll_sessionn);
                    ll_sessionn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), AddChatActivity.class);
                            startActivity(intent);
                            myPop.dismiss();
                        }
                    });
                    // The popup is anchored to iv_add, which was also the tapped view.
                    myPop = new MyPop(contentView, getActivity(), iv_add);
                }
                myPop.show();
                break;

            case R.id.tv_status:
                // Status popup: each option sets the inherited status text and numeric id, updates
                // tv_status, sends the id via workStatus, then closes the popup.
                if (statusPop == null) {
                    View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.status_option, null);
                    LinearLayout ll_free = (LinearLayout) contentView.findViewById(R.id.ll_free);
                    LinearLayout ll_busy = (LinearLayout) contentView.findViewById(R.id.ll_busy);
                    LinearLayout ll_vacation = (LinearLayout) contentView.findViewById(R.id.ll_vacation);
                    ll_free.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Ids map as free to 1, busy to 2, on vacation to 3; workStatus reads
                            // the id through getStatusId, so it must be set before that call.
                            setStatus("有空") ;
                            setStatusId(1) ;
                            tv_status.setText(getStatus());
                            workStatus();
                            statusPop.dismiss();
                        }
                    });
                    ll_busy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setStatus("忙碌") ;
                            setStatusId(2) ;

                            tv_status.setText(getStatus());
                            workStatus();
                            statusPop.dismiss();
                        }
                    });
                    ll_vacation.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setStatus("休假中") ;
                            setStatusId(3) ;
                            tv_status.setText(getStatus());
                            workStatus();
                            statusPop.dismiss();
                        }
                    });
                    // The popup's ll_main entry opens the chat creation screen, as the add menu's
                    // session entry does.
                    LinearLayout ll_main = (LinearLayout) contentView.findViewById(R.id.ll_main);
                    ll_main.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), AddChatActivity.class);
                            startActivity(intent);
                            statusPop.dismiss();
                        }
                    });
                    statusPop = new MyPop(contentView, getActivity(), tv_status);
                }
                statusPop.show();
                break;

            case R.id.ll_my_integral:
                MyIntegralActivity_.intent(getActivity()).start();
                break;

            case R.id.ll_my_pennants:
                // Shows a notice that the feature is under construction instead of opening a
                // screen.
                showMessage("功能正在建设中");
                break;

            case R.id.iv_schedule_add:
                CalendarActivity_.intent(getActivity()).start();
                break;
            case R.id.iv_msg:
                SystemMsgActivity_.intent(getActivity()).start();
                break;
            case R.id.ll_vip:
                VipServiceActivity_.intent(getActivity()).start();
                break;
            case R.id.ll_patient_appointment:
                // Unlike the other tiles, the appointment screen gets the token explicitly as a
                // "token" string extra.
                Intent intent = new Intent(getActivity(), PatientActivity_.class);
                Bundle bundle = new Bundle();
                bundle.putString("token", getToken());
                intent.putExtras(bundle);
                startActivity(intent);
                break;

            case R.id.ll_consultation_invite:
                ConsultationActivity_.intent(getActivity()).start();
                break;
            case R.id.ll_remind_patient:
                RemindPatientActivity_.intent(getActivity()).start();
                break;
            case R.id.iv_schedule:
                ScheduleActivity_.intent(getActivity()).start();
                break;
            // Clears the list, then operateDay moves dateTime back one day and rebuilds whatTime,
            // so tv_week below reads the new weekday; e.g. the 1st of a month goes back to the
            // previous month's last day.
            case R.id.iv_lastday:
                list.clear();
                tv_dateTime.setText(operateDay(dateTime, -1));
                tv_week.setText(whatTime.getWeek());
                // The new display text is parsed and re-formatted to yyyy-MM-dd for getData; if
                // operateDay failed it returns null, setText shows nothing and the parse here
                // throws ParseException, which is printed.
                String date = tv_dateTime.getText().toString();

                try {
                    getData(sdf.format(simpleDateFormat.parse(date)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            // Same flow forward one day; day 31 plus one rolls over to the 1st of the following
            // month because Calendar.add normalises the date.
            case R.id.iv_nextday:
                list.clear();
                tv_dateTime.setText(operateDay(dateTime, 1));
                tv_week.setText(whatTime.getWeek());
                String nextDate = tv_dateTime.getText().toString();
                try {
                    getData(sdf.format(simpleDateFormat.parse(nextDate)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // With a network, the date already on screen (not necessarily today) is converted and its
        // schedules are reloaded, keeping arrow navigation across pauses.
        if (Tools.isNetworkAvailable(getActivity())) {
            String date = tv_dateTime.getText().toString();
            try {

                nowDate = sdf.format(simpleDateFormat.parse(date));
                getData(nowDate);
                refreshCount();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }


        // Runs whether or not a network is available: status text comes from the inherited getter,
        // and workbench data is requested again, so on the first resume getWork has already been
        // started once by init.
        tv_status.setText(getStatus());
        getWork();

        // Redraws badges from whatever Global holds right now; the fresh data arrives later and
        // getWork's success path calls refreshCount again.
        refreshCount();
    }

    // 操作时间
    public String operateDay(String shijian, int n) {
        // Parses shijian with the display format, adds n days through Calendar and stores the
        // result in dateTime and a new whatTime; on a parse error it returns null and leaves both
        // fields unchanged.
        String time = null;
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(simpleDateFormat.parse(shijian));
            // n may be negative; -1 and 1 are the only values passed in this class.
            c.add(Calendar.DAY_OF_MONTH, +n);
            dateTime = simpleDateFormat.format(c.getTime());
            whatTime = new WhatTime();
            whatTime.setDateTime(dateTime);
            whatTime.setWeek(Tools.getWeekDayString(dateTime, "yyyy年MM月dd日"));
            time = dateTime;
        } catch (Exception e) {

        }
        return time;
    }
    /**
     * 拿到日程数据
     */
    private void getData(String nowDate) {
        // Emptying and notifying first removes the previous day's rows at once, before the
        // response arrives.
        list.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        String url = "http://203.0.113.10:7959/api/schedule/list";
        Tools.print(url);
        // Token and date go as UTF-8 form parameters; the date must already be in yyyy-MM-dd.
        RequestParams requestParams = new RequestParams();
        requestParams.setContentEncoding("UTF-8");
        requestParams.put("token", getToken());
        requestParams.put("date", nowDate);

        Tools.print(requestParams);
        // The response callbacks below touch list, the adapter and the views directly.
        HttpUtil.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                Tools.print(result);
                try {
                    ScheduleResult scheduleResult = Tools.getGson().fromJson(result, ScheduleResult.class);
                    // Code 0 means data: the list is refilled in place, and a null data field
                    // leaves it empty, which shows an empty day.
                    if (scheduleResult.getCode() == 0) {
                        list.clear();
                        if (scheduleResult.getData() != null) {
                            list.addAll(scheduleResult.getData());
                        }
                        // The adapter and the item click listener are created on the first
                        // successful load only; later loads just notify, as the adapter holds the
                        // same list object.
                        if (adapter == null) {
                            adapter = new ScheduleCalendarListViewAdapter(getActivity(),
                                    R.layout.schedule_calendar_item, list);
                            lv_schedule.setAdapter(adapter);
                            lv_schedule.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Bundle bundle = new Bundle();
                                    // Position indexes the shared list, so the clicked row's
                                    // schedule id is passed as an int extra named scheduleId to
                                    // the detail screen.
                                    bundle.putInt("scheduleId", list.get(position).getScheduleId());
                                    Intent intent = ScheduleDetailActivity_.intent(getActivity()).get().putExtras(bundle);
                                    startActivity(intent);
                                }
                            });
                        } else {
                            adapter.notifyDataSetChanged();
                        }

                    } else if (scheduleResult.getCode() == 40001) {
                        // Code 40001 hands over to the inherited showExit; any other nonzero code
                        // shows a retry message.
                        showExit();
                    } else {
                        showMessage("获取数据失败，请重试");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Network or HTTP failure shows a retry message; the list was already cleared, so the
            // day appears empty.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showMessage("请求失败，请重试");
            }

            // Runs after success or failure: hides any progress indicator and notifies again so
            // the list matches its contents.
            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            }
        });
    }

    /**
     * 请求工作台数据
     */

    public void getWork() {
        // Only the token is sent; the reply's data object is the source for every badge and
        // counter on this screen.
        String url = "http://203.0.113.10:7959/api/user/getWorkbenchData";
        Tools.print(url);
        RequestParams requestParams = new RequestParams();
        requestParams.setContentEncoding("UTF-8");
        requestParams.put("token", getToken());

        Tools.print(requestParams);
        // No handling on failure: Global keeps its previous data and the badges keep their last
        // values.
        HttpUtil.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                Tools.print(result);
                try {
                    GetWorkBenchDataResult getWorkBenchDataResult = Tools.getGson().fromJson(result, GetWorkBenchDataResult.class);
                    if (getWorkBenchDataResult.getCode() == 0) {

                        if (getWorkBenchDataResult.getData() != null) {

                            // Stored globally instead of in a field, and the handler reads it back
                            // from Global, so other code that sets it is shown the same way.
                            Global.setGetWorkBenchData(getWorkBenchDataResult.getData());
                            refreshCount();

                        }
                    } else if (getWorkBenchDataResult.getCode() == 40001) {
                        showExit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
            }
        });
    }

    /**
     * 工作状态
     */
    private void workStatus() {
        // Sends the status id chosen in the popup; the text label was already set locally before
        // this call.
        String url = "http://203.0.113.10:7959/api/user/updateWorkStatus";
        Tools.print(url);
        RequestParams requestParams = new RequestParams();
        requestParams.setContentEncoding("UTF-8");
        requestParams.put("token", getToken());
        // Takes the id from the inherited getter, which the popup set to 1, 2 or 3 just before.
        requestParams.put("workStatus", getStatusId());

        Tools.print(requestParams);
        HttpUtil.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                Tools.print(result);
                try {
                    // The reply is parsed with the workbench result type, but only the code is
                    // acted upon: 40001 calls showExit, other outcomes change nothing.
                    GetWorkBenchDataResult getWorkBenchDataResult = Tools.getGson().fromJson(result, GetWorkBenchDataResult.class);
                    if (getWorkBenchDataResult.getCode() == 0) {

                        if (getWorkBenchDataResult.getData() != null) {

                        }
                    } else if (getWorkBenchDataResult.getCode() == 40001) {
                        showExit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
            }
        });
    }


    /**
     * Badge drawing is deferred to the handler so callers on any path share one redraw routine.
     */
    public void refreshCount() {
        // The fragment must be attached when posting, because the handler uses getResources and
        // getActivity; the check happens at send time only.
        if (isAdded()) {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Built with only a callback, so it binds to the looper of the thread that constructs the
     * fragment; message what is never read, so every message triggers the same full redraw.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Does nothing when no workbench data has been stored yet, so badges keep their layout
            // images until the first successful getWork.
            GetWorkBenchData getWorkBenchData = Global.getGetWorkBenchData();
            if (getWorkBenchData != null) {
                vipCount = getWorkBenchData.getVipCount();
                reservationCount = getWorkBenchData.getReservationCount();
                inviteCount = getWorkBenchData.getInviteCount();
                tipsPatientCount = getWorkBenchData.getTipsPatientCount();
                integral = getWorkBenchData.getIntegral();
                banner = getWorkBenchData.getBanner();
                integralAdd = getWorkBenchData.getIntegralAdd();
                bannerAdd = getWorkBenchData.getBannerAdd();
                notice = getWorkBenchData.getNotice();
                vipApplyCount = getWorkBenchData.getVipApplyCount();

                // Each icon is decoded fresh from resources and passed with its count to
                // Tools.addCount, whose returned bitmap is what the image view shows.
                Bitmap b1 = BitmapFactory.decodeResource(getResources(), R.drawable.student_icon);
                b1 = Tools.addCount(b1, vipCount);
                iv_patient_vip.setImageBitmap(b1);
                // For the VIP tile the second call receives the bitmap already returned for
                // vipCount, so both counts are applied in turn to the same image.
                b1 = Tools.addCount(b1, vipApplyCount);
                iv_patient_vip.setImageBitmap(b1);
                Bitmap b2 = BitmapFactory.decodeResource(getResources(), R.drawable.student_icon);
                b2 = Tools.addCount(b2, reservationCount);
                iv_patient.setImageBitmap(b2);
                Bitmap b3 = BitmapFactory.decodeResource(getResources(), R.drawable.teacher_icon);
                b3 = Tools.addCount(b3, inviteCount);
                iv_consultation_invite.setImageBitmap(b3);
                Bitmap b4 = BitmapFactory.decodeResource(getResources(), R.drawable.work_remind);
                b4 = Tools.addCount(b4, tipsPatientCount);
                iv_remind_patient.setImageBitmap(b4);
                // Totals are also handed to inherited setters as strings, so other screens reading
                // them get the same values shown here.
                tv_integral.setText(integral + "");
                setIntegral(integral + "");
                tv_banner.setText(banner + "");
                setBanner(banner + "");
                // Increments are always shown with a leading plus, including +0.
                tv_integral_add.setText("+" + integralAdd);
                tv_banner_add.setText("+" + bannerAdd);
                // notice only toggles the red dot; both branches send the main activity the same
                // sum, e.g. 2 reservations, 1 invite, 0 reminders, 3 notices and 1 VIP application
                // give 7.
                if (notice > 0) {
                    iv_point.setVisibility(View.VISIBLE);
                    ((MainActivity) getActivity()).chageStatus(1, reservationCount + inviteCount + tipsPatientCount + notice + vipApplyCount);
                } else {
                    iv_point.setVisibility(View.GONE);
                    ((MainActivity) getActivity()).chageStatus(1, reservationCount + inviteCount + tipsPatientCount + notice + vipApplyCount);
                }
                // The same sum is kept in count and sent once more, so the main activity receives
                // it after either branch.
                count = reservationCount + inviteCount + tipsPatientCount + notice + vipApplyCount;
                ((MainActivity) getActivity()).chageStatus(1, count);
            }
            return false;
        }
    });
}
