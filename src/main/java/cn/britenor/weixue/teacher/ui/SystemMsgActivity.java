/*
 * Lists system notices page by page and lets the user mark one as read. getData posts the token
 * with page and pagesize, appends the returned notices to the shared list and advances page,
 * enabling pull-to-load only when a full page came back; pull-to-refresh clears the list and
 * resets page to 1 first. The adapter reports read taps through readMessage with a row position,
 * and optionRead posts that notice's id. On success it flips the row's read status locally and
 * lowers the notice count held in Global's workbench data. Both requests show a progress dialog
 * while they run.
 */
package cn.britenor.weixue.teacher.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.GetWorkBenchData;
import cn.britenor.weixue.library.entity.SystemMsg;
import cn.britenor.weixue.library.http.HttpUtil;
import cn.britenor.weixue.library.result.SystemMsgResult;
import cn.britenor.weixue.library.result.base.BaseResult;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.library.widget.XListView;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.adapter.SystemMsgListViewAdapter;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;
import cn.britenor.weixue.teacher.utils.Global;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

/**
 * @Title: SystemMsgActivity.java
 * @Description: (系统消息)
 */
@EActivity(R.layout.msg_list)
public class SystemMsgActivity extends BaseActivity implements SystemMsgListViewAdapter.Option{
    @ViewById
    TextView tv_back;
    @ViewById // 消息的列表
    XListView lv_system_msg;

    private List<SystemMsg> list = null;
    private SystemMsgListViewAdapter adapter = null;
    /**
     * Next page to request. It starts at 1 and advances only after a code-0 reply, so a failed
     * load asks for the same page again.
     */
    private int page = 1;// 默认为第一页
    /**
     * Page size; a reply holding at least this many items is taken to mean more may follow.
     */
    private int pagesize = 10;// 每页默认为10条
    /**
     * Set in optionRead's onSuccess and read in its onFinish, which runs afterwards; it is reset
     * in onStart so a true left by an earlier call cannot mark the wrong row.
     */
    private boolean flag = false;// 是否阅读的标志，默认为false

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so it exists before getData, the adapter or the refresh listener use it.
        list = new ArrayList<>();
    }

    @AfterViews
    void init() {
        lv_system_msg.setPullRefreshEnable(true);
        // Load-more starts disabled and is switched on only after a full page arrives, so the
        // footer cannot ask for a later page before the first one has loaded.
        lv_system_msg.setPullLoadEnable(false);
        lv_system_msg.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Clearing and notifying before the request empties the visible list at once, and
                // resetting page makes the reply refill the list from the first page.
                list.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore() {
                // Reuses the current page value, which onSuccess already moved past the last page
                // loaded.
                getData();
            }
        });
        getData();
    }

    /**
     * @return void
     * @Title: click
     * @Description: (监听点击事件)
     */
    @Click({R.id.tv_back})
    void click(View v) {
        switch (v.getId()) {
            case R.id.tv_back:// 返回键
                finish();
                break;
        }
    }

    /**
     * @return void
     * @Title: getData
     * @Description: (获取系统消息数据接口)
     */
    private void getData() {
        String url = "http://203.0.113.10:7959/api/notice/list";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token", getToken());// 登录令牌
        params.put("page", page);// 页数
        params.put("pagesize", pagesize);// 每页的条数
        Tools.print(params);

        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showProgress("正在获取数据");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] res) {
                // The refresh time is updated only for the first page; page still holds the
                // requested value here because it is incremented further down.
                if (page == 1) {
                    lv_system_msg.setRefreshTime(Tools.getRefresh());
                }

                String response = new String(res);
                Tools.print(response);
                try {
                    SystemMsgResult result = Tools.getGson().fromJson(response, SystemMsgResult.class);
                    if (result.getCode() == 0) {
                        // Incremented on every code-0 reply, even when data is null.
                        page++;
                        if (result.getData() != null) {
                            list.addAll(result.getData());

                            // With pagesize 10, for example, a reply of 10 items enables
                            // load-more, while a reply of 7 disables it as the last page.
                            if (result.getData().size() >= pagesize) {
                                lv_system_msg.setPullLoadEnable(true);
                            } else {
                                lv_system_msg.setPullLoadEnable(false);
                            }

                        }
                        if (adapter == null) {
                            // The activity is passed as the adapter's Option listener, which
                            // routes read taps back to readMessage.
                            adapter = new SystemMsgListViewAdapter(SystemMsgActivity.this, R.layout.msg_list_item, list, SystemMsgActivity.this);
                            lv_system_msg.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else if (result.getCode() == 40001) {// token 失效
                        showExit();
                    } else {
                        showMessage("获取数据失败，请重试");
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
                // Both stop calls run after every request, whichever gesture started it, so
                // neither the header nor the footer indicator keeps spinning.
                lv_system_msg.stopRefresh();
                lv_system_msg.stopLoadMore();
            }
        });
    }

    @Override
    public void readMessage(int position) {
        optionRead(position);
    }

    /**
     * @return void
     * @Title: optionRead
     * @Description: (已读操作接口)
     */
    private void optionRead(final int position) {
        String url = "http://203.0.113.10:7959/api/notice/updateReadStatus";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token", getToken());// 登录令牌
        // The id is read from list when the request is built, and the same position is used again
        // in onFinish to update the row.
        params.put("noticeId", list.get(position).getNoticeId());// 消息id
        Tools.print(params);

        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                flag = false;
                showProgress("正在处理");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] res) {
                String response = new String(res);
                Tools.print(response);
                try {
                    BaseResult result = Tools.getGson().fromJson(response, BaseResult.class);
                    if (result.getCode() == 0) {
                        showMessage("操作成功");
                        flag = true;
                    } else if (result.getCode() == 40001) {// token失效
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
                // The error message comes from the base class's httpErrorMessage, based on the
                // throwable.
                httpErrorMessage(throwable);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();

                // Local state changes only after a code-0 reply: readStatus 1 marks the row as
                // read, and the workbench notice count drops by one if that shared data has been
                // loaded.
                if (flag) {
                    list.get(position).setReadStatus(1);
                    adapter.notifyDataSetChanged();
                    // 更新主页工作台数据
                    GetWorkBenchData data = Global.getGetWorkBenchData();
                    if (data != null) {
                        data.noticeMinus();
                    }
                }
            }
        });
    }
}
