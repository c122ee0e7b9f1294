/*
 * Shows the schedule entries for one date passed in by the previous screen. After the views are
 * bound, init sets the title from that date, attaches an empty-list placeholder and sends one POST
 * carrying the login token and the date. The response handler appends the returned entries to the
 * shared list, creates the adapter on the first code-0 reply and wires row taps to open the detail
 * screen for that entry's id. A token-expired code leads to showExit and any other non-zero code
 * to a failure toast, and the progress dialog is opened in onStart and closed in onFinish.
 */
package cn.britenor.weixue.teacher.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.Schedule;
import cn.britenor.weixue.library.http.HttpUtil;
import cn.britenor.weixue.library.result.ScheduleResult;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.adapter.ScheduleListViewAdapter;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

/**
 * @Title: SearchDateActivity.java
 * @Description: (搜索本月的某一天，查看当天的日程安排)
 */
@EActivity(R.layout.search_date)
public class SearchDateActivity extends BaseActivity {
    @ViewById
    ListView lv_search_date;
    @ViewById // 日程
    TextView tv_back;

    /**
     * Placeholder shown by the ListView whenever its adapter has no rows; it is built and attached
     * in initEmptyList.
     */
    private View empty = null;
    private ScheduleListViewAdapter adapter = null;
    /**
     * The same list object is given to the adapter and indexed by the row click listener, so a
     * clicked position maps directly onto it.
     */
    private List<Schedule> list = null;
    private boolean tag = false;
    /**
     * Used both in the title text and as the date request parameter, sent exactly as received.
     */
    @Extra // 获取上个页面传递过来的当前所选的日期
    String date;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
    }

    @AfterViews
    void init() {
        // Must exist before getData runs, because the response handler calls addAll on it.
        list = new ArrayList<>();
        tv_back.setText(date + "日程安排");
        initEmptyList();
        getData();
    }

    private void initEmptyList() {
        // Inflated without a parent, so it has to be added to the ListView's parent before
        // setEmptyView can show it.
        empty = LayoutInflater.from(this).inflate(R.layout.empty_list, null);
        TextView tv_empty = (TextView) empty.findViewById(R.id.tv_empty);
        tv_empty.setText("当前没有日程");
        ((ViewGroup) lv_search_date.getParent()).addView(empty);
        // A ListView only toggles the empty view's visibility and never attaches it to the
        // hierarchy, which is why the addView above is needed.
        lv_search_date.setEmptyView(empty);
    }

    /**
     * @return void
     * @Title: click
     * @Description: (监听点击事件)
     */
    @Click({R.id.tv_back})
    void click(View view) {
        switch (view.getId()) {
            case R.id.tv_back:// 返回
                finish();
                break;
        }
    }

    /**
     * @return void
     * @Title: getData
     * @Description: (获取选择日期的日程安排接口)
     */
    private void getData() {
        String url = "http://203.0.113.10:7959/api/schedule/list";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token", getToken());// 登录令牌
        params.put("date", date);// 日程日期
        Tools.print(params);

        // The callbacks run in the order onStart, then onSuccess or onFailure, then onFinish, so
        // the progress dialog opened in onStart is closed on every outcome.
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showProgress("正在加载");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] res) {
                // The response bytes are decoded with the platform default charset before JSON
                // parsing.
                String response = new String(res);
                Tools.print(response);
                // Any parsing or runtime error inside is only printed, and the list and adapter
                // stay as they were.
                try {
                    ScheduleResult result = Tools.getGson().fromJson(response, ScheduleResult.class);
                    // Code 0 means success; with null data the list stays empty, but the adapter
                    // is still created, so the empty view appears.
                    if (result.getCode() == 0) {
                        if (result.getData() != null) {
                            list.addAll(result.getData());
                        }
                        // The adapter and click listener are set up once; any later successful
                        // reply only notifies the adapter.
                        if (adapter == null) {
                            adapter = new ScheduleListViewAdapter(SearchDateActivity.this, R.layout.schedule_item, list);
                            lv_search_date.setAdapter(adapter);
                            lv_search_date.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    // 当前点击item的Bean对象
                                    Bundle bundle = new Bundle();
                                    // Position i indexes straight into list, because no header
                                    // views are added to this ListView.
                                    bundle.putInt("scheduleId", list.get(i).getScheduleId());
                                    Intent intent = ScheduleDetailActivity_.intent(SearchDateActivity.this).get().putExtras(bundle);
                                    startActivity(intent);
                                }
                            });
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else if (result.getCode() == 40001) {// token失效
                        showExit();
                    } else {
                        showMessage("获取数据失败，请重试");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Network or HTTP failures only show a retry toast; the list is left unchanged and
                // the request is not repeated.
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
