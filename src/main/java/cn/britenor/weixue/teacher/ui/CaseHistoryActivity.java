/*
 * Shows a paged, searchable list of one student's records fetched from a server, and lets the
 * teacher open a record or add a new one. init sets up pull-to-refresh and loads page 1. getData
 * posts the token, the uid extra, the paging fields and optional keywords, then appends each
 * successful page to the shared list and advances page. Refresh, search and a returning add screen
 * all reset page to 1 and clear the list before calling getData again. The add button first calls
 * isVipRelation, whose response decides whether the add screen opens.
 */
package cn.britenor.weixue.teacher.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.PatientBookList;
import cn.britenor.weixue.library.entity.VipRelation;
import cn.britenor.weixue.library.http.HttpUtil;
import cn.britenor.weixue.library.result.PatientBookListResult;
import cn.britenor.weixue.library.result.VipRelationResult;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.library.widget.MyPop;
import cn.britenor.weixue.library.widget.XListView;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.adapter.CaseHistoryListViewAdapter;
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

@EActivity(R.layout.case_history_list)
public class CaseHistoryActivity extends BaseActivity {

    @ViewById
    EditText et_search;
    @ViewById
    ImageView iv_search;
    @ViewById
    TextView tv_back;
    @ViewById
    XListView lv_patientbook;
    @ViewById
    ImageView iv_add;
    @Extra
    String uid;

    /**
     * Built once on the first successful load and kept wrapping the same list instance, so list
     * must be cleared and refilled, never reassigned.
     */
    private CaseHistoryListViewAdapter adapter = null;
    private List<PatientBookList> list = null;

    private MyPop myPop = null;
    private View view = null;

    /**
     * Number of the next page to request; it starts at 1 and advances only after a response with
     * code 0.
     */
    private int page = 1;
    private int pagesize = 10;

    /**
     * Request code used when starting the add screen.
     */
    public static int REFRESH = 1;

    /**
     * Both are set by isVipRelation: isVip holds the server's answer, and vipChecked records that
     * a code-0 answer arrived, which lets onFinish tell "not a member" apart from a failed check.
     */
    private boolean isVip = false;
    private boolean vipChecked = false;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @AfterViews
    void init() {
        list = new ArrayList<PatientBookList>();
        initEmptyList();

        lv_patientbook.setPullRefreshEnable(true);
        // Load-more stays off until a full page arrives, as decided in getData.
        lv_patientbook.setPullLoadEnable(false);
        lv_patientbook.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // Order matters: page is reset and the emptied list is pushed to the adapter
                // before fetching, so stale rows never mix with the new first page.
                page = 1;
                list.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                getData();
            }

            @Override
            public void onLoadMore() {
                // page already points past the last loaded page, so this fetches the next one.
                getData();
            }

        });

        getData();
    }

    private void initEmptyList() {
        // setEmptyView only toggles visibility, so the inflated view is added to the list's parent
        // to make it part of the layout.
        View empty = LayoutInflater.from(this).inflate(R.layout.empty_list, null);
        ((TextView) empty.findViewById(R.id.tv_empty)).setText("该学生当前没有解答作业");
        ((ViewGroup) lv_patientbook.getParent()).addView(empty);
        lv_patientbook.setEmptyView(empty);
    }


    @Click({R.id.tv_back, R.id.iv_search, R.id.iv_add})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;

            case R.id.iv_search:
                et_search.getText().toString().trim();
                list.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // Restarts from page 1; getData reads the search box itself, so its current text
                // becomes the keywords filter.
                page = 1;
                getData();
                break;
            case R.id.iv_add:
                isVipRelation();
                break;
        }
    }

    private void getData() {
        String url = "http://203.0.113.10:7959/api/patientbook/list";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token", getToken());
        params.put("uid", uid);
        params.put("page", page);
        params.put("pagesize", pagesize);
        String keywords = et_search.getText().toString().trim();
        // An empty or blank box sends no keywords parameter at all.
        if (!TextUtils.isEmpty(keywords)) {
            params.put("keywords", keywords);
        }
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showProgress("正在加载");

            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // page is read here before it is incremented below, so the refresh time is updated
                // only for a first-page response.
                if (page == 1) {
                    //记得更新刷新时间
                    lv_patientbook.setRefreshTime(Tools.getRefresh());
                }
                String json = new String(bytes);
                Tools.print(json);
                try {
                    PatientBookListResult result = null;
                    result = Tools.getGson().fromJson(json, PatientBookListResult.class);
                    if (result.getCode() == 0) {
                        // Advances even when data is null, so the next load-more asks for the
                        // following page.
                        page++;
                        if (result.getData() != null) {
                            list.addAll(result.getData());

                            // With pagesize 10, a page of 10 rows keeps load-more on, while a page
                            // of 7 rows marks the end and turns it off.
                            if (result.getData().size() >= pagesize) {
                                lv_patientbook.setPullLoadEnable(true);
                            } else {
                                lv_patientbook.setPullLoadEnable(false);
                            }
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
                            imm.hideSoftInputFromWindow(iv_search.getWindowToken(), 0);
                        }
                        // The item click listener is set only once, together with the adapter.
                        if (adapter == null) {
                            adapter = new CaseHistoryListViewAdapter(CaseHistoryActivity.this, R.layout.case_history_list_item,
                                    list);
                            lv_patientbook.setAdapter(adapter);
                            lv_patientbook.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Intent intent = new Intent(CaseHistoryActivity.this, BrowseRecordActivity_.class);
                                    Bundle bundle = new Bundle();
                                    // The clicked position is shifted down by one before indexing,
                                    // so position 1 opens list element 0.
                                    bundle.putInt("patientBookId", list.get(position - 1).getPatientBookId());
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            });
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else if (result.getCode() == 40001) {
                        // Code 40001 gets its own handling through showExit, apart from the other
                        // non-zero codes.
                        showExit();
                    } else {
                        showMessage("获取数据失败，请重试");
                    }
                } catch (Exception e) {
                    // Parse failures and nulls inside the result are caught here and only logged,
                    // so the user sees no message.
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
                // Both animations stop on every completion, success or failure, so the list never
                // stays stuck in a loading state.
                lv_patientbook.stopRefresh();
                lv_patientbook.stopLoadMore();
            }
        });
    }

    private void isVipRelation() {
        String url = "http://203.0.113.10:7959/api/relationship/isVipRelation";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token", getToken());
        params.put("targetUid", uid);
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // Reset on each request so that an earlier answer cannot open the add screen.
                isVip = false;
                vipChecked = false;
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String json = new String(bytes);
                Tools.print(json);
                try {
                    VipRelationResult result = null;
                    result = Tools.getGson().fromJson(json, VipRelationResult.class);
                    if (result.getCode() == 0) {
                        VipRelation vipRelation = result.getData();
                        isVip = vipRelation.isVip();
                        vipChecked = true;
                    } else if (result.getCode() == 40001) {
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
                throwable.printStackTrace();
                showMessage("请求失败，请重试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
                // onFinish runs after success and failure alike; on failure or a non-zero code
                // vipChecked stays false, so only the earlier error message appears.
                if (isVip) {
                    Bundle bundle = new Bundle();
                    bundle.putString("patientUid", uid);
                    // The student's uid is passed as patientUid, and the screen is started for a
                    // result so that a reload can be triggered on return.
                    Intent intent = AddCaseHistoryActivity_.intent(CaseHistoryActivity.this).get().putExtras(bundle);
                    startActivityForResult(intent, REFRESH);
                }else if (vipChecked){
                    showMessage("该学生不是您的会员，无法为他布置作业");
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 carrying an isRefresh extra set to true reloads the list from page 1;
        // any other result leaves the list as it is.
        if (data != null) {
            switch (resultCode) {
                case 1:
                    if (data.getExtras().getBoolean("isRefresh")) {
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
}
