/*
 * Lists a patient's reminder items page by page in a pull-to-refresh list. init() sets up the
 * list, wires refresh and load-more to getData(), and loads the first page. getData() posts the
 * token, uid, page and pagesize, appends the reply to the shared list and advances page. A short
 * page turns load-more off and a full one turns it on. Pulling to refresh resets page to 1 and
 * empties the list before reloading.
 */
package cn.britenor.weixue.teacher.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.RemindMatter;
import cn.britenor.weixue.library.http.HttpUtil;
import cn.britenor.weixue.library.result.RemindMatterResult;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.library.widget.XListView;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.adapter.RemindMatterListViewAdapter;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity(R.layout.patient_matter)
public class PatientMatterActivity extends BaseActivity {

    @ViewById
    XListView lv_remind_matter;
    @ViewById
    TextView tv_back;

    /**
     * Sent unchanged as the uid parameter on every page request.
     */
    @Extra
    int uid;
    private RemindMatterListViewAdapter adapter = null;
    private List<RemindMatter> list = null;
    /**
     * The 1-based number of the next page to request; it advances only after a code 0 reply.
     */
    private int page = 1;
    /**
     * Also the threshold for load-more: a reply with at least this many items means more may
     * follow.
     */
    private int pagesize = 10;
    private boolean isModify = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @AfterViews
    void init() {
        list = new ArrayList<RemindMatter>();
        lv_remind_matter.setPullRefreshEnable(true);
        // Load-more starts off and is enabled only once a full page arrives.
        lv_remind_matter.setPullLoadEnable(false);
        lv_remind_matter.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                page = 1;
                // Clearing and notifying before the request stops the adapter from showing rows
                // that are about to be replaced. It also keeps the reloaded first page from being
                // appended after them.
                list.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                getData();
            }

            @Override
            public void onLoadMore() {
                // Uses the page number already advanced by the last success, so nothing needs
                // resetting here.
                getData();
            }
        });
        getData();
    }

    @Click({R.id.tv_back, R.id.tv_patient_matter})
    void click(View v) {
        switch (v.getId()) {
            //返回
            case R.id.tv_back:
                finish();
                break;
        }
    }

    private void getData() {
        String url = "http://203.0.113.10:7959/api/schedule/userTipslist";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token", getToken());
        params.put("uid", uid);
        params.put("page", page);
        params.put("pagesize", pagesize);
        Tools.print(params);
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showProgress("正在获取数据");
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // Checked before page++ below, so only the reply to a first-page request updates
                // the refresh time.
                if(page == 1) {
                    //刷新数据时间
                    lv_remind_matter.setRefreshTime(Tools.getRefresh());
                }
                String result = new String(bytes);
                Tools.print(result);
                try {
                    RemindMatterResult remindMatterResult = Tools.getGson().fromJson(result, RemindMatterResult.class);
                    if(remindMatterResult.getCode() == 0) {
                        // Worked example with pagesize 10: page 1 returns 10 items, page becomes 2
                        // and load-more turns on. Page 2 then returns 4 items, page becomes 3 and
                        // load-more turns off.
                        page++;
                        //添加数据
                        if(remindMatterResult.getData() != null) {
                            list.addAll(remindMatterResult.getData());
                            if(remindMatterResult.getData().size() >= pagesize) {
                                lv_remind_matter.setPullLoadEnable(true);
                            } else {
                                lv_remind_matter.setPullLoadEnable(false);
                            }
                        }
                        //请求到的数据刷新listview
                        if(adapter == null) {
                            adapter = new RemindMatterListViewAdapter(PatientMatterActivity.this, R.layout.remind_matter_list_item, list);
                            lv_remind_matter.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else if(remindMatterResult.getCode() == 40001) {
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
                super.onFinish();
                dismissProgress();
                // Both indicators are stopped because this handler serves refresh and load-more
                // alike and does not track which one started the request.
                lv_remind_matter.stopRefresh();
                lv_remind_matter.stopLoadMore();
            }
        });
    }
}
