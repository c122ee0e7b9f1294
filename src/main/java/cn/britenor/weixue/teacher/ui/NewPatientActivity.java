/*
 * Lists pending relationship requests awaiting the user's confirmation, page by page, and lets the
 * user accept or ignore each one through the adapter's Option callbacks. getData pages like other
 * list screens: it posts page and pagesize, appends the rows to the shared list, and enables
 * load-more only after a full page. pass and ignore both go through checkFriend with status 1 or
 * 2. On success checkFriend removes the row and decrements the global waiting count; for status 1
 * it also starts addFriend, which fetches that user's info and saves it as a local Contact. Once
 * the list is emptied by a handled request the screen finishes, and onDestroy starts
 * MainActivity_.
 */
package cn.britenor.weixue.teacher.ui;

import android.view.View;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.Contact;
import cn.britenor.weixue.library.entity.Request;
import cn.britenor.weixue.library.entity.WaitCount;
import cn.britenor.weixue.library.http.HttpUtil;
import cn.britenor.weixue.library.result.RequestResult;
import cn.britenor.weixue.library.result.RequestsResult;
import cn.britenor.weixue.library.result.base.BaseResult;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.library.widget.XListView;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.adapter.NewPatientListViewAdapter;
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
 * 新的患者
 */
@EActivity(R.layout.new_patient_list)
public class NewPatientActivity extends BaseActivity implements NewPatientListViewAdapter.Option {

    @ViewById
    TextView tv_back;
    @ViewById
    XListView lv_self_patient;

    /**
     * Next page to request; reset to 1 on refresh and incremented after each code-0 reply.
     */
    private int page = 1;
    private int pagesize = 10;
    private List<Request> list = null;
    /**
     * Built on the first successful reply around the shared list; checkFriend's success path
     * notifies it.
     */
    private NewPatientListViewAdapter adapter = null;

    /**
     * Cleared at the start of each checkFriend call and set only when the server accepts it;
     * onFinish reads it to decide whether an emptied list should close the screen.
     */
    private boolean tag = false;

    @AfterViews
    void init() {
        list = new ArrayList<>();

        lv_self_patient.setPullRefreshEnable(true);
        lv_self_patient.setPullLoadEnable(false);
        lv_self_patient.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Clearing before the request keeps page 1 from being appended after the old rows.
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

    @Click({R.id.tv_back})
    void click(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
        }
    }

    private void getData() {
        String url = "http://203.0.113.10:7959/api/relationship/getWaitToConfirmList";
        Tools.print(url);

        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token", getToken());
        params.put("ftype", 1);
        params.put("userType", 1);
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
                // page still holds the requested value here, so only a page-1 reply updates the
                // refresh time.
                if (page == 1) {
                    lv_self_patient.setRefreshTime(Tools.getRefresh());
                }

                String result = new String(bytes);
                Tools.print(result);

                try {
                    RequestsResult buildResult = Tools.getGson().fromJson(result, RequestsResult.class);
                    if (buildResult.getCode() == 0) {
                        // Incremented before the null check, so a code-0 reply with no data still
                        // moves on to the next page.
                        page++;
                        if (buildResult.getData() != null) {
                            list.addAll(buildResult.getData());

                            // With pagesize 10, 10 rows enable load-more and 4 rows disable it.
                            if (buildResult.getData().size() >= pagesize) {
                                lv_self_patient.setPullLoadEnable(true);
                            } else {
                                lv_self_patient.setPullLoadEnable(false);
                            }
                        }

                        if (adapter == null) {
                            adapter = new NewPatientListViewAdapter(NewPatientActivity.this, R.layout.new_patient_list_item, list, NewPatientActivity.this);
                            lv_self_patient.setAdapter(adapter);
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

                lv_self_patient.stopRefresh();
                lv_self_patient.stopLoadMore();
            }
        });
    }

    @Override
    public void pass(int which) {
        // which is the adapter position, used directly as the index into list; status 1 accepts
        // the request.
        checkFriend(list.get(which).getUid(), 1 , which);
    }

    @Override
    public void ignore(int which) {
        // Same path as pass, but with status 2 and so no contact is saved afterwards.
        checkFriend(list.get(which).getUid(), 2 , which);
    }

    private void checkFriend(final int uid, final int status, final int index) {
        // The item is held as an object, so the success handler removes it with remove(Object)
        // rather than by the index it had when the call was made.
        final Request request = list.get(index);
        String url = "http://203.0.113.10:7959/api/relationship/checkFriend";
        Tools.print(url);

        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token", getToken());
        params.put("uid", uid);
        params.put("status", status);
        Tools.print(params);

        HttpUtil .post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();

                // Reset for each call so a previous success cannot trigger the close check in
                // onFinish.
                tag = false;
                showProgress("正在处理");
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = new String(bytes);
                Tools.print(result);

                try {
                    BaseResult buildResult = Tools.getGson().fromJson(result, BaseResult.class);
                    if (buildResult.getCode() == 0) {
                        showMessage("操作成功");

                        // Only an accepted request (status 1) starts addFriend, which runs as its
                        // own request after this one.
                        if (status == 1) {
                            addFriend(uid);
                        }

                        // Removing the row and then notifying keeps the adapter's view in step
                        // with the shared list.
                        list.remove(request);
                        adapter.notifyDataSetChanged();

                        WaitCount waitCount = Global.getWaitCount();
                        if (waitCount != null) {
                            // The shared waiting count is lowered by one per handled request, if
                            // it has been loaded.
                            waitCount.selfCount--;
                        }

                        tag = true;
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

                dismissProgress();

                // Closes the screen only when this call succeeded and the removal left the list
                // empty.
                if (tag) {
                    if (list != null && list.size() == 0) {
                        finish();
                    }
                }
            }
        });
    }

    public void addFriend(int id) {
        String url = "http://203.0.113.10:7959/api/user/info";
        Tools.print(url);

        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token", getToken());
        params.put("uid", id);
        Tools.print(params);

        HttpUtil .post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = new String(bytes);
                Tools.print(result);

                try {
                    RequestResult buildResult = Tools.getGson().fromJson(result, RequestResult.class);
                    if (buildResult.getCode() == 0) {
                        // The fetched user's fields are copied into a Contact; uid is stored as
                        // text, and userid is the current user's uid, so saved contacts are tied
                        // to the account that accepted them.
                        Request request = buildResult.getData();
                        Contact contact = new Contact();
                        contact.uid = request.getUid() + "";
                        contact.token = request.getToken();
                        contact.mobile = request.getMobile();
                        contact.nickname = request.getNickname();
                        contact.sex = request.getSex();
                        contact.userType = request.getUserType();
                        contact.realname = request.getRealname();
                        contact.headUrl = request.getHeadUrl();
                        contact.userid = getUid()  + "";
                        // Only a positive return from save is logged as a saved friend.
                        if (contact.save() > 0) {
                            Tools.print("保存好友成功");
                        }
                    } else if (buildResult.getCode() == 40001) {
                        showExit();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Runs every time this activity is destroyed, so leaving by back or by finish opens
        // MainActivity_.
        MainActivity_.intent(this).start();
    }
}
