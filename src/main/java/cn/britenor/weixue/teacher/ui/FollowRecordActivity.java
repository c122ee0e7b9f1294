/*
 * Shows a paged, pull-to-refresh list of follow records for the patient given by the uid extra,
 * fetched from the server. The user can add records on another screen and delete them after a
 * confirmation dialog. The list field is shared with the adapter: getData appends each page to it,
 * a refresh clears it and resets page to 1, and a delete removes the record and then tells the
 * adapter. Every request posts the session token, and a response code of 40001 leads to showExit.
 */
package cn.britenor.weixue.teacher.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.FollowRecord;
import cn.britenor.weixue.library.http.HttpUtil;
import cn.britenor.weixue.library.result.FollowRecordResult;
import cn.britenor.weixue.library.result.PatientBookResult;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.library.widget.XListView;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.adapter.FollowRecordListViewAdapter;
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

@EActivity(R.layout.follow_record_list)
public class FollowRecordActivity extends BaseActivity implements FollowRecordListViewAdapter.Option {
    @ViewById
    ImageView iv_add;
    @ViewById
    TextView tv_back;
    @ViewById
    XListView lv_follow_record;
    /**
     * The uid is sent as patientUid when listing records and is passed to the add screen under the
     * "uid" key.
     */
    @Extra
    String uid;
    private FollowRecordListViewAdapter adapter=null;
    /**
     * The list is created in onCreate, and the adapter displays this same instance. It is
     * therefore cleared and refilled rather than replaced.
     */
    private List<FollowRecord> list=null;
    /**
     * The 1-based page to request next. It advances only after a response with code 0.
     */
    private int page=1;
    private int pagesize=10;
    /**
     * 添加条目
     */
    public static final int REFRESH=1;
    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        list=new ArrayList<FollowRecord>();
    }
    @AfterViews
    void init() {
        lv_follow_record.setPullRefreshEnable(true);
        // Load-more stays off until a page comes back full.
        lv_follow_record.setPullLoadEnable(false);
        lv_follow_record.setXListViewListener(new XListView.IXListViewListener(){
            @Override
            public void onRefresh() {
                page=1;
                // The list is cleared and the adapter notified before fetching, so old rows are
                // not shown while page 1 reloads.
                list.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                getData();
            }

            @Override
            public void onLoadMore() {
                // Requests the current page number, which the last successful load has already
                // moved past the rows shown.
                getData();
            }
        });
        getData();
    }

        /**
         * This is called only when the adapter is first created, so the empty view is added to the
         * list's parent just once. That parent must be a ViewGroup.
         */
        private void initEmptyList(){
            View emptyView = LayoutInflater.from(this)
                    .inflate(R.layout.empty_list, null);
            TextView tvEmpty= (TextView) emptyView.findViewById(R.id.tv_empty);
            tvEmpty.setText("该学生没有随访记录");
            ((ViewGroup) lv_follow_record.getParent()).addView(emptyView);
            lv_follow_record.setEmptyView(emptyView);
    }

    @Click({R.id.tv_back,R.id.iv_add})
    void click(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.iv_add:
                Bundle params=new Bundle();
                params.putString("uid", uid);
                Intent intent=AddFollowRecordActivity_.intent(this).get().putExtras(params);
                // The add screen's answer comes back through onActivityResult.
                startActivityForResult(intent, REFRESH);
                break;
        }
    }
    /**
     * 获取随访数据
     */
    private void getData() {
        String url = "http://203.0.113.10:7959/api/patientvisit/list";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token", getToken());
        params.put("patientUid", uid);
        // After the first successful load page is 2, so the first load-more sends page=2 and
        // pagesize=10.
        params.put("page", page);
        params.put("pagesize", pagesize);
        Tools.print(params);
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                showProgress("正在加载");
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                if(page == 1){
                    // The refresh time is updated only when the first page loads.
                    lv_follow_record.setRefreshTime(Tools.getRefresh());
                }
                // The bytes are decoded with the platform's default charset.
                String json = new String(bytes);
                Tools.print(json);
                try {
                    FollowRecordResult followRecordResult = Tools.getGson().fromJson(json, FollowRecordResult.class);
                    if (followRecordResult.getCode() == 0) {
                        // The page advances even when data is null, so the next load asks for the
                        // following page.
                        page++;
                        if (followRecordResult.getData()!= null) {
                            list.addAll(followRecordResult.getData());
                            // With pagesize 10, a page of 10 rows turns load-more on and a page of
                            // 7 turns it off, since a short page is taken as the last one.
                            if (followRecordResult.getData().size() >= pagesize) {
                                lv_follow_record.setPullLoadEnable(true);
                            } else {
                                lv_follow_record.setPullLoadEnable(false);
                            }
                        }
                        // The first successful load creates the adapter and the empty view; later
                        // loads only notify the adapter.
                        if (adapter == null) {
                            adapter = new FollowRecordListViewAdapter(FollowRecordActivity.this,
                                    R.layout.follow_record_list_item, list, FollowRecordActivity.this);
                            lv_follow_record.setAdapter(adapter);
                            initEmptyList();
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else if (followRecordResult.getCode() == 40001) {
                        showExit();
                    } else {
                        showMessage("获取数据失败，请重试");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showMessage("获取数据失败，请重试");
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                showMessage("请求失败，请重试");
            }

            @Override
            public void onFinish() {
                // This runs after both success and failure, so the progress dialog and both list
                // indicators always stop.
                super.onFinish();
                dismissProgress();
                lv_follow_record.stopRefresh();
                lv_follow_record.stopLoadMore();
            }
        });
    }

    /**
     * 返回刷新
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A null intent, as when the add screen closes without a result, leaves the list
        // unchanged.
        if (intent != null) {
            Bundle b = intent.getExtras();
            boolean flag = false;
            // The switch is on resultCode, not requestCode: only a REFRESH result with isRefresh
            // set to true reloads from page 1.
            switch (resultCode) {
                case REFRESH:
                    flag = b.getBoolean("isRefresh");
                    if (flag) {
                        page = 1;
                        list.clear();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        getData();
                    }
                break;
            }
        }
    }

    @Override
    public void delete(final int position) {
        // The record is captured now, so a confirmed delete targets it even if the list changes
        // while the dialog is open.
        final FollowRecord record = list.get(position);
        new AlertDialog.Builder(this)
                .setTitle("删除该记录？")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteFollowRecord(record, record.getItemId());
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    /**
     * tag is reset in onStart and set to true only on a successful delete, so onFinish notifies
     * the adapter only when a row was actually removed.
     */
    private boolean tag=false;

    private void deleteFollowRecord(final FollowRecord record, int itemId) {
        String url = "http://203.0.113.10:7959/api/patientvisit/remove";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token", getToken());
        params.put("itemId", itemId);
        Tools.print(params);
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                showProgress("正在删除数据");
                tag=false;
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String json = new String(bytes);
                Tools.print(json);
                try {
                    PatientBookResult pbr = Tools.getGson().fromJson(json, PatientBookResult.class);
                    if (pbr.getCode() == 0) {
                        showMessage("删除成功");
                        // The record is removed by object rather than by index, matching the
                        // record captured when the dialog opened.
                        list.remove(record);
                        tag = true;
                    } else if (pbr.getCode() == 40001) {
                        showExit();
                    } else {
                        showMessage(pbr.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showMessage("删除失败，请重试");
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                showMessage("删除失败，请重试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
                if (tag) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
