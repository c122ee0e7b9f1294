/*
 * Lets a teacher pick one friend from a server-provided list and recommend that friend for a
 * reservation, then hands the caller's row position back. init creates the backing list, starts
 * the friend fetch and installs a click listener that marks a single entry as chosen and stores
 * its uid in recommendUid. The confirm button refuses to go on while recommendUid is still -1;
 * otherwise it posts the recommendation. The success flag set in the response handler is read in
 * onFinish, which sets the result for the caller and closes the screen. The adapter is created on
 * the first successful fetch and shares the same list instance.
 */
package cn.britenor.weixue.teacher.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.Request;
import cn.britenor.weixue.library.http.HttpUtil;
import cn.britenor.weixue.library.result.RequestsResult;
import cn.britenor.weixue.library.result.base.BaseResult;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.adapter.RecommendDoctorListViewAdapter;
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

@EActivity(R.layout.recommend_doctor_list)
public class RecommendDoctorListActivity extends BaseActivity {

    @ViewById
    TextView tv_back;

    @ViewById
    ListView lv_recommend_doctor;

    @ViewById
    Button btn_sure;

    @ViewById
    ImageView iv_search;

    @Extra
    String realname;

    @Extra
    int uid;

    @Extra
    int reservationId;

    @Extra
    int position;

    @Extra
    int patientId;

    private String doctorname;

    /**
     * -1 means no teacher has been picked yet, and the confirm button checks for this value before
     * sending anything.
     */
    private int recommendUid = -1;
    /**
     * Written in onSuccess and read in onFinish of the recommend request, so the screen closes
     * only after a code-0 reply.
     */
    private boolean isRecommended = false;

    private RecommendDoctorListViewAdapter adapter = null;

    /**
     * The same instance is handed to the adapter, so both item clicks and fetched data change what
     * the list view shows once notifyDataSetChanged is called.
     */
    private List<Request> list = null;//好友列表

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only redraws the existing rows and does not fetch again; before the first successful
        // fetch creates the adapter it does nothing.
        refreshData();
    }

    public void refreshData() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @AfterViews
    void init() {

        // Must exist before getData runs, because the response handler appends into it and the
        // click listener reads from it.
        list = new ArrayList<>();

        getData();

        lv_recommend_doctor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Here position is the clicked row index, which shadows the position extra that is
                // later returned to the caller.
                int selectUid = list.get(position).getUid();
                recommendUid = selectUid;
                // Marks entries with the clicked uid as chosen and clears every other entry,
                // giving a single selection; entries sharing that uid would all be marked.
                for (Request r : list) {
                    r.setChoose(r.getUid() == selectUid);
                }
                adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Adds an inflated placeholder beside the list view in its parent and registers it as the
     * empty view, so the list view hides it once rows exist.
     */
    private void initEmptyList() {
        View emptyList = LayoutInflater.from(this).inflate(R.layout.empty_list, null);
        TextView tv_empty = (TextView) emptyList.findViewById(R.id.tv_empty);
        tv_empty.setText("当前没有老师好友");

        ((ViewGroup) lv_recommend_doctor.getParent()).addView(emptyList);
        lv_recommend_doctor.setEmptyView(emptyList);
    }


    @Click({R.id.tv_back, R.id.btn_sure, R.id.iv_search})
    void click(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_sure:

                // Without a selection the request is never sent and the screen stays open.
                if (recommendUid == -1) {
                    showMessage("请选择一个老师");
                    return;
                } else
                    recommendDoctor(recommendUid);

                break;
        }

    }

    /**
     * Fetches the friend list with the stored token and userType 2, and appends any returned
     * entries to list.
     */
    private void getData() {
        String url = "http://203.0.113.1:7959/api/relationship/getFriends";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token", getToken());
        params.put("userType", 2);
        Tools.print(params);

        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                RecommendDoctorListActivity.this.showProgress("正在获取数据");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json = new String(responseBody);
                Tools.print(json);

                try {
                    RequestsResult result = Tools.getGson().fromJson(json, RequestsResult.class);
                    // Code 0 is success, 40001 leads to showExit, and any other code shows a
                    // generic retry message; parse errors are printed and otherwise ignored.
                    if (result.getCode() == 0) {

                        // A null data field leaves the list unchanged, so the empty-case check
                        // below still runs and shows the placeholder if nothing was loaded.
                        if(result.getData() != null) {
                            list.addAll(result.getData());
                        }

                        if (list.size() == 0) {
                            initEmptyList();
                        }

                        // The adapter is created only once, so later refreshes reuse the same
                        // adapter and list.
                        if (adapter == null) {
                            adapter = new RecommendDoctorListViewAdapter(RecommendDoctorListActivity.this, R.layout.recommend_doctor_list_item, list);
                            lv_recommend_doctor.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else if (result.getCode() == 40001) {
                        showExit();
                    } else
                        showMessage("获取数据失败，请重试");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showMessage("请求失败，请重试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                RecommendDoctorListActivity.this.dismissProgress();
            }
        });
    }

    /**
     * Sends the friend uid, the reservation id and the chosen teacher's uid; the only caller
     * passes recommendUid from the confirm click.
     */
    private void recommendDoctor(int receiverId) {
        String url = "http://203.0.113.1:7959/api/reservation/recommendDoctor";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("friendUid", uid);
        params.put("reservationId", reservationId);
        params.put("recommendUid", receiverId);
        params.put("token", getToken());
        Tools.print(params);

        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                // Reset at start so a true value from an earlier call cannot close the screen
                // after a retry that fails.
                isRecommended = false;
                showProgress("正在申请");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String json = new String(responseBody);
                Tools.print(json);

                BaseResult result = Tools.getGson().fromJson(json, BaseResult.class);
                if (result.getCode() == 0) {
                    showMessage("推荐成功");
                    isRecommended = true;
                } else if (result.getCode() == 40001) {
                    showExit();
                } else {
                    // Codes other than 0 and 40001 show the server's own message text.
                    showMessage(result.getMsg());
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showMessage("推荐失败，请重试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();

                // onFinish runs after either onSuccess or onFailure, so this branch is taken only
                // when the reply code was 0; the caller receives the position extra with result
                // code PatientActivity.RECOMMEND.
                if (isRecommended) {
                    Intent data = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", position);
                    data.putExtras(bundle);
                    setResult(PatientActivity.RECOMMEND, data);

                    finish();
                }
            }
        });
    }

}
