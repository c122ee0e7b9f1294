/*
 * Lists the current user's friends from the server for single selection. Picking one opens
 * RemindMatterActivity_ for that person's uid. init builds an empty list and its adapter, attaches
 * them, then calls getData, whose callback fills the shared list in place and notifies the
 * adapter. When the picked screen returns an isRefresh flag, that result is passed on to this
 * screen's caller.
 */
package cn.britenor.weixue.teacher.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.RemindPatient;
import cn.britenor.weixue.library.http.HttpUtil;
import cn.britenor.weixue.library.result.RemindPatientResult;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.adapter.AddRemindPatientListViewAdapter;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

/**
 * 添加提醒病人
 */
@EActivity(R.layout.add_remind_patient_list)
public class AddRemindPatientActivity extends BaseActivity {

    @ViewById
    TextView tv_back;

    @ViewById
    ImageView iv_search;

    @ViewById
    ListView lv_add_remind_patient;

    /**
     * Holds the same list object as the list field, so adding to the list and calling
     * notifyDataSetChanged redraws the rows.
     */
    private AddRemindPatientListViewAdapter adapter = null;
    private List<RemindPatient> list = null;
    public static Map<Integer, Boolean> isSelected;

    @Extra
    int uid;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @AfterViews
    void init() {
        list = new ArrayList<>();
        adapter = new AddRemindPatientListViewAdapter(this, R.layout.add_remind_patient_list_item, list);
        lv_add_remind_patient.setAdapter(adapter);
        lv_add_remind_patient.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Clears every row's choose flag before setting the tapped one, so at most one row
                // is marked at a time.
                for (RemindPatient p : list) {
                    p.setChoose(false);
                }

                list.get(position).setChoose(true);
                adapter.notifyDataSetChanged();
                Intent intent = new Intent(AddRemindPatientActivity.this, RemindMatterActivity_.class);
                Bundle bundle = new Bundle();
                // The chosen patient's uid goes under the key "uid", and isModify is always true.
                // Request code 1 ties the answer to onActivityResult.
                bundle.putInt("uid", list.get(position).getUid());
                bundle.putBoolean("isModify",true);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);


            }
        });

        // Runs after the adapter is attached, so the success callback normally finds it set and
        // only needs to notify it.
        getData();
    }

    @Click({R.id.tv_back, R.id.iv_search})
    void click(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
        }
    }

    private void getData() {
        String url = "http://203.0.113.10:7959/api/relationship/getFriends";
        Tools.print(url);
        RequestParams params = new RequestParams();
        // Sends the session token and userType 1. The response is parsed as a RemindPatientResult
        // whose code decides the outcome.
        params.setContentEncoding("UTF-8");
        params.put("token", getToken());
        params.put("userType", 1);
        Tools.print(params);

        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The progress shown here is dismissed in onFinish, which runs after both success
                // and failure.
                showProgress("正在获取数据");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String json = new String(responseBody);
                Tools.print(json);
                try {
                    RemindPatientResult result = Tools.getGson().fromJson(json, RemindPatientResult.class);
                    // Code 0 appends the returned patients to the list. Null data leaves the list
                    // as it is. Code 40001 calls showExit, and any other code shows the failure
                    // toast.
                    if (result.getCode() == 0) {

                        if (result.getData() != null)
                            list.addAll(result.getData());

                        if (adapter == null) {
                            //通过创建的适配器显示数据
                            adapter = new AddRemindPatientListViewAdapter(AddRemindPatientActivity.this, R.layout.add_remind_patient_list_item, list);
                            lv_add_remind_patient.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }


                    } else if(result.getCode() == 40001) {
                        showExit();
                    } else{
                        showMessage("获取数据失败，请重试");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    showMessage("获取数据失败，请重试");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[]
                    responseBody, Throwable error) {
                showMessage("请求失败，请重试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores requestCode and resultCode. Only a returned intent whose isRefresh extra is true
        // is passed up, with result code 1, and this screen then closes.
        if (data != null && data.getExtras().getBoolean("isRefresh")) {
            setResult(1, data);
            finish();
        }
    }
}
