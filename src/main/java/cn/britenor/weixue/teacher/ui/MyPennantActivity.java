/*
 * Shows the user's pennant records as a paged list fetched from the server, with pull-to-refresh
 * and load-more. init creates the empty list, wires the XListView listener and issues the first
 * request. Each getData call posts the current page and pagesize, appends the returned rows to the
 * shared list, and advances page only on a code-0 reply. The adapter is built on the first
 * successful reply and wraps that same list, so later pages only need a notify. onResume refreshes
 * the banner count text.
 */
package cn.britenor.weixue.teacher.ui;

import android.view.View;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.GetWorkBenchData;
import cn.britenor.weixue.library.entity.MyPennant;
import cn.britenor.weixue.library.http.HttpUtil;
import cn.britenor.weixue.library.result.MyPennantResult;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.library.widget.XListView;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.adapter.MyPennantListViewAdapter;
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

/**
 * 我的旗标记录
 */
@EActivity(R.layout.my_pennant_list)
public class MyPennantActivity extends BaseActivity {

    @ViewById
    XListView lv_my_pennant;
    @ViewById
    TextView tv_back;
    @ViewById
    TextView tv_now_banner;

    /**
     * Created lazily in onSuccess around the shared list, so appends and clears only need
     * notifyDataSetChanged afterwards.
     */
    private MyPennantListViewAdapter adapter = null;
    private List<MyPennant> list = null;
    /**
     * Next page to request, starting at 1; refresh resets it and each code-0 reply increments it,
     * so after pages 1 and 2 load it holds 3.
     */
    private int page = 1;
    /**
     * Rows asked for per request; a reply with fewer rows than this is treated as the last page.
     */
    private int pagesize = 10;

    @Override
    public void onResume() {
        super.onResume();
        // Guarded because the text view field is filled in by injection and may not be set when
        // onResume runs.
        if (tv_now_banner != null) {
            tv_now_banner.setText(getBanner() + "");
        }
    }

    @AfterViews
    void init() {
        list = new ArrayList<>();

        // Load-more starts off and is switched on only after a reply brings a full page.
        lv_my_pennant.setPullRefreshEnable(true);
        lv_my_pennant.setPullLoadEnable(false);
        lv_my_pennant.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts paging and empties the list before requesting, so page 1 is not
                // appended after the old rows.
                page = 1;
                list.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                getData();
            }

            @Override
            public void onLoadMore() {
                getData();
            }
        });

        getData();
    }

    /**
     * Only tv_back has a case below; clicks on the other bound ids do nothing here.
     */
    @Click({R.id.tv_back, R.id.tv_now_banner, R.id.tv_history_record})
    void click(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
        }
    }

    private void getData() {
        String url = "http://203.0.113.10:7959/api/purse/bannerRecordList";
        Tools.print(url);

        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token", getToken());
        // page is read when the request is built, so it carries whatever value the last successful
        // reply left.
        params.put("page", page);
        params.put("pagesize", pagesize);
        Tools.print(params);

        HttpUtil .post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // page has not been incremented yet at this point, so only the reply for page 1
                // updates the refresh time.
                if (page == 1) {
                    lv_my_pennant.setRefreshTime(Tools.getRefresh());
                }

                String result = new String(bytes);
                Tools.print(result);

                try {
                    MyPennantResult buildResult = Tools.getGson().fromJson(result, MyPennantResult.class);
                    if (buildResult.getCode() == 0) {
                        // A successful fetch sets bannerAdd on the shared workbench data to 0, if
                        // that data has been loaded.
                        GetWorkBenchData getWorkBenchData = Global.getGetWorkBenchData();
                        if (getWorkBenchData != null) {
                            getWorkBenchData.setBannerAdd(0);
                        }

                        page++;
                        if (buildResult.getData() != null) {
                            list.addAll(buildResult.getData());

                            // With pagesize 10, a reply of 10 rows enables load-more and a reply
                            // of 7 disables it; a null data field leaves the setting as it was.
                            if (buildResult.getData().size() >= pagesize) {
                                lv_my_pennant.setPullLoadEnable(true);
                            } else {
                                lv_my_pennant.setPullLoadEnable(false);
                            }
                        }

                        if (adapter == null) {
                            adapter = new MyPennantListViewAdapter(MyPennantActivity.this, R.layout.my_pennant_list_item, list);
                            lv_my_pennant.setAdapter(adapter);
                            lv_my_pennant.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else if (buildResult.getCode() == 40001) {
                        showExit();
                    } else {
                        showMessage("获取数据失败，请重试");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                showMessage("请求失败，请重试");
            }

            @Override
            public void onFinish() {
                super.onFinish();

                // onFinish runs after both success and failure, so the refresh and load-more
                // indicators stop either way.
                dismissProgress();
                lv_my_pennant.stopRefresh();
                lv_my_pennant.stopLoadMore();
            }
        });
    }
}
