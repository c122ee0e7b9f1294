/*
 * Shows the user's current points balance and a paged list of point records loaded from the
 * server. init sets up pull-to-refresh and loads the first page. getData posts the token, page and
 * pagesize, appends the returned rows to the list the adapter shares, and advances page. A
 * pull-down refresh, or a return from the exchange screen with the REFRESH result code, resets
 * page to 1 and clears the list before reloading. onResume re-reads the balance text on every
 * resume.
 */
package cn.britenor.weixue.teacher.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.GetWorkBenchData;
import cn.britenor.weixue.library.entity.Integral;
import cn.britenor.weixue.library.http.HttpUtil;
import cn.britenor.weixue.library.result.IntegralResult;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.library.widget.XListView;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.adapter.MyIntegralListViewAdapter;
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

@EActivity(R.layout.my_integral_list)
public class MyIntegralActivity extends BaseActivity {

    @ViewById
    TextView tv_back;
    @ViewById
    TextView tv_now_integral;
    @ViewById
    XListView lv_my_integral;
    @ViewById
    TextView tv_integral_rule;
    @ViewById
    TextView tv_exchange;

    // 分页
    private int page = 1;
    /**
     * Sent as the page size and also used as the test for more pages: a response with at least
     * this many rows turns load-more on.
     */
    private int pagesize = 10;
    private MyIntegralListViewAdapter adapter = null;
    /**
     * Created in init and handed to the adapter, so rows that getData appends or a refresh clears
     * show after notifyDataSetChanged.
     */
    private List<Integral> list = null;

    /**
     * Used as the request code when opening the exchange screen and as the result code that
     * onActivityResult checks.
     */
    public static final int REFRESH = 1;
    @Override
    public void onResume() {
        super.onResume();
        // The balance is set again on every resume; the null check skips it while the view is not
        // yet bound.
        if(tv_now_integral != null) {
            tv_now_integral.setText(getIntegral() + "");
        }
    }

    @AfterViews
    void init() {
        // The list must exist before getData runs, because its success callback appends to it.
        this.list = new ArrayList<Integral>();
        lv_my_integral.setPullRefreshEnable(true);
        // Load-more starts off and is turned on only after a full page arrives.
        lv_my_integral.setPullLoadEnable(false);
        lv_my_integral.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Resetting page and clearing the list before fetching makes the next response
                // load as page 1 instead of being added after old rows.
                page = 1;
                list.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                getData();
            }

            @Override
            public void onLoadMore() {
                // Uses the current page, which the last successful response already advanced.
                getData();
            }
        });
        getData();
    }

    @Click({R.id.tv_back, R.id.tv_integral_rule, R.id.tv_exchange})
    void click(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_integral_rule:
                IntegralRuleActivity_.intent(this).start();
                break;
            case R.id.tv_exchange:
                IntegralExchangeActivity_.intent(this).startForResult(REFRESH);
                break;
        }
    }

    /**
     * 获取积分记录列表
     */
    private void getData() {
        String url = "http://203.0.113.1:7959/api/purse/jifenRecordList";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token", getToken());
        // page goes up only after a successful response, so a failed request is retried with the
        // same page.
        params.put("page", page);
        params.put("pagesize", pagesize);
        Tools.print(params);
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // The refresh time label changes only for first-page loads, not for load-more.
                if (page == 1) {
                    lv_my_integral.setRefreshTime(Tools.getRefresh());
                }
                String json = new String(bytes);
                Tools.print(json);
                try {
                    IntegralResult result = Tools.getGson().fromJson(json, IntegralResult.class);
                    if (result.getCode() == 0) {
                        GetWorkBenchData data = Global.getGetWorkBenchData();
                        if (data != null) {
                            // After the records load, the pending-points counter in the shared
                            // workbench data is set to 0, if that data exists.
                            data.setIntegralAdd(0);
                        }
                        // page moves forward on code 0 even when data is null.
                        page++;
                        if (result.getData() != null) {
                            list.addAll(result.getData());
                            // With pagesize 10, a response of 10 rows turns load-more on; 7 rows
                            // marks the last page and turns it off.
                            if (result.getData().size() >= pagesize) {
                                lv_my_integral.setPullLoadEnable(true);
                            } else {
                                lv_my_integral.setPullLoadEnable(false);
                            }
                        }
                        if (adapter == null) {
                            adapter = new MyIntegralListViewAdapter(MyIntegralActivity.this, R.layout.my_integral_list_item, list);
                            lv_my_integral.setAdapter(adapter);
                            lv_my_integral.setAdapter(adapter);

                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else if (result.getCode() == 40001) {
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
                showMessage("请求失败，请重试");
            }

            @Override
            public void onFinish() {
                // Runs after success or failure, so the refresh and load-more indicators always
                // stop.
                super.onFinish();
                dismissProgress();
                lv_my_integral.stopRefresh();
                lv_my_integral.stopLoadMore();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is compared, not the request code, and a match reloads from page 1.
        if(resultCode == REFRESH) {
            page = 1;
            list.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            getData();
        }
    }


}
