/*
 * Lists pending relationship requests in pages and lets the user pass or ignore each one. Paging
 * works through page and pagesize, and pull-to-refresh clears the list and reloads from page 1.
 * Row buttons call pass or ignore through the adapter's Option callbacks. These go to checkFriend,
 * which posts the decision, removes the row, and lowers the shared pending count. A pass also
 * starts saveUserInfo, which fetches that user's profile on a background thread and stores it as a
 * Contact. Once a successful action empties the list the screen finishes, and onDestroy always
 * starts the main activity.
 */
package cn.britenor.weixue.teacher.ui;

import android.view.View;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.Contact;
import cn.britenor.weixue.library.entity.Request;
import cn.britenor.weixue.library.entity.UserInfo;
import cn.britenor.weixue.library.entity.WaitCount;
import cn.britenor.weixue.library.http.HttpUtil;
import cn.britenor.weixue.library.result.RequestsResult;
import cn.britenor.weixue.library.result.UserInfoResult;
import cn.britenor.weixue.library.result.base.BaseResult;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.library.widget.XListView;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.adapter.MyPatientListViewAdapter;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;
import cn.britenor.weixue.teacher.utils.Global;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

@EActivity(R.layout.my_patient_list)
public class MyPatientActivity extends BaseActivity implements MyPatientListViewAdapter.Option{

    @ViewById
    TextView tv_back;
    @ViewById
    XListView lv_doctor_patient;

    // 分页
    private int page = 1;
    /**
     * Page size sent to the server; a response with at least this many rows turns load-more on.
     */
    private int pagesize = 10;
    private List<Request> list = null;
    private MyPatientListViewAdapter adapter = null;

    /**
     * Set to false when each checkFriend starts and to true only on a successful response.
     * onFinish uses it so the screen closes only when a successful action emptied the list.
     */
    private boolean tag = false;

    @AfterViews
    void init() {
        this.list = new ArrayList<Request>();
        lv_doctor_patient.setPullRefreshEnable(true);
        lv_doctor_patient.setPullLoadEnable(false);
        lv_doctor_patient.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // The page is reset and the list cleared before fetching, so refreshed rows
                // replace the old ones instead of being added after them.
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

    @Click(R.id.tv_back)
    void click(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
        }
    }

    /**
     * 获取列表数据
     */
    private void getData() {
        String url = "http://203.0.113.1:7959/api/relationship/getWaitToConfirmList";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token", getToken());
        // These filter values are sent unchanged with every page request.
        params.put("ftype", 2);
        params.put("userType", 1);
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
                if (page == 1) {
                    lv_doctor_patient.setRefreshTime(Tools.getRefresh());
                }
                String json = new String(bytes);
                Tools.print(json);
                try {
                    RequestsResult result = Tools.getGson().fromJson(json, RequestsResult.class);
                    if (result.getCode() == 0) {
                        // page moves forward only on code 0, so a failed or rejected request is
                        // retried with the same page.
                        page++;
                        if (result.getData() != null) {
                            list.addAll(result.getData());
                            // With pagesize 10, 10 rows turns load-more on; 4 rows marks the last
                            // page.
                            if (result.getData().size() >= pagesize) {
                                lv_doctor_patient.setPullLoadEnable(true);
                            } else {
                                lv_doctor_patient.setPullLoadEnable(false);
                            }
                        }
                        if (adapter == null) {
                            // The activity passes itself as the Option, so the row buttons call
                            // pass or ignore with their row position.
                            adapter = new MyPatientListViewAdapter(MyPatientActivity.this, R.layout.new_peer_list_item, list, MyPatientActivity.this);
                            lv_doctor_patient.setAdapter(adapter);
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
                super.onFinish();
                // getData never shows a progress dialog, so only the list indicators are stopped
                // here.
                lv_doctor_patient.stopRefresh();
                lv_doctor_patient.stopLoadMore();
            }
        });
    }

    // 通过
    @Override
    public void pass(int position) {
        // The position indexes the same list the adapter displays; status 1 means pass.
        checkFriend(list.get(position).getUid(), 1, position);
    }

    // 忽略
    @Override
    public void ignore(int position) {
        // Status 2 means ignore; the contact is saved only for status 1.
        checkFriend(list.get(position).getUid(), 2, position);
    }

    /**
     * 确认好友请求
     * @param status 1.通过 2.忽略
     */
    private void checkFriend(final int uid, final int status, final int position) {
        // The Request object is captured now so that removal on success targets this entry by
        // identity, even if positions have shifted before the response arrives.
        final Request request = list.get(position);
        String url = "http://203.0.113.1:7959/api/relationship/checkFriend";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token", getToken());
        params.put("uid", uid);
        params.put("status", status);
        Tools.print(params);
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // Cleared at the start of each action so a success from an earlier action cannot
                // close the screen.
                tag = false;
                showProgress("正在处理");
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String json = new String(bytes);
                Tools.print(json);
                try {
                    BaseResult result = Tools.getGson().fromJson(json, BaseResult.class);
                    if (result.getCode() == 0) {
                        showMessage("操作成功");
                        if(status == 1) {
                            // The profile is fetched and stored only when the request is passed.
                            saveUserInfo(uid);
                        }
                        // The entry is removed by object, not by index, for the reason given where
                        // it is captured.
                        list.remove(request);
                        adapter.notifyDataSetChanged();
                        WaitCount count = Global.getWaitCount();
                        if (count != null) {
                            // Lowers the shared pending count by one for the handled request;
                            // nothing happens if the count was never loaded.
                            count.recommendCount--;
                        }
                        tag = true;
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
                super.onFinish();
                dismissProgress();
                // Example: one request is left and passing it succeeds, so tag is true and the
                // size is 0, and the activity finishes.
                if(tag && list != null && list.size() == 0) {
                    finish();
                }
            }
        });
    }

    /**
     * A uid of -1 returns at once. Otherwise a new thread sends a blocking GET to the user-info
     * endpoint. On HTTP 200 and code 0 with non-null data, the profile is copied into a Contact
     * tied to the current user and saved.
     */
    public void saveUserInfo(final int uid) {
        if (uid == -1) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The base URL here comes from the server string resource, not the literal address
                // used by the other requests.
                String url = getString(R.string.server) + "/api/user/info";
                List<BasicNameValuePair> params = new LinkedList<>();
                params.add(new BasicNameValuePair("token", getToken()));
                params.add(new BasicNameValuePair("uid", uid + ""));
                // Encodes the token and uid pairs as a UTF-8 percent-encoded query string, which
                // is added after the question mark.
                String param = URLEncodedUtils.format(params, "UTF-8");
                HttpGet getMethod = new HttpGet(url + "?" + param);
                HttpClient client = new DefaultHttpClient();
                try {
                    HttpResponse response = client.execute(getMethod);
                    // Responses other than HTTP 200 are ignored and nothing is saved.
                    if (response.getStatusLine().getStatusCode() == 200) {

                        String data = "" + EntityUtils.toString(response.getEntity(), "utf-8");
                        Tools.print(data);
                        try {
                            UserInfoResult result = Tools.getGson().fromJson(data, UserInfoResult.class);
                            if (result.getCode() == 0) {
                                UserInfo userInfo = result.getData();
                                if(userInfo != null) {
                                    Contact contact = new Contact();
                                    // Contact stores the uid as a string, so the int is turned
                                    // into text.
                                    contact.uid = userInfo.getUid() + "";
                                    contact.token = userInfo.getToken();
                                    contact.mobile = userInfo.getMobile();
                                    contact.nickname = userInfo.getNickname();
                                    contact.sex = userInfo.getSex();
                                    contact.userType = userInfo.getUserType();
                                    contact.realname = userInfo.getRealname();
                                    contact.headUrl = userInfo.getHeadUrl();
                                    // Records which logged-in account this contact belongs to.
                                    contact.userid = getUid() + "";
                                    contact.save();
                                }
                            } else if (result.getCode() == 40001) {
                                showExit();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each destroy of this activity starts the main activity, including a back press and the
        // finish after the last request.
        MainActivity_.intent(this).start();
    }
}
