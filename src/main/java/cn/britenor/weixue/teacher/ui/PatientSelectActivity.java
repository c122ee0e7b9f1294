/*
 * Lets the user pick at most one patient from a list fetched from the server and hands the choice
 * back to the caller. getData() posts the token with userType 1, fills the list, and pre-marks the
 * row whose uid equals the linkmanUid extra. Tapping a row makes it the only chosen one, or
 * unchooses it if it was already chosen, and updates name and linkmanUid to match. The confirm
 * button returns those two values with result code 2; the back button returns nothing.
 */
package cn.britenor.weixue.teacher.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.RemindPatient;
import cn.britenor.weixue.library.http.HttpUtil;
import cn.britenor.weixue.library.result.RemindPatientResult;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.adapter.PatientSelectListViewAdapter;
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

@EActivity(R.layout.patient_select)
public class PatientSelectActivity extends BaseActivity {

    public static Map<Integer, Boolean> isSelected;
    @ViewById
    ListView lv_patient_select;
    @ViewById
    TextView tv_back;
    @ViewById
    Button btn_sure;
    /**
     * Holds the preselected uid on entry and the current choice afterwards; -1 means the user
     * cleared the selection.
     */
    @Extra
    int linkmanUid;
    /**
     * Stays empty until a row is matched or chosen, and is returned as realname on confirm.
     */
    private String name = "";
    private PatientSelectListViewAdapter adapter = null;
    private List<RemindPatient> list = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    void init() {
        list = new ArrayList<RemindPatient>();
        lv_patient_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Read before the loop below runs, because that loop resets every row, including
                // this one.
                boolean wasChosen = list.get(position).isChoose();
                for(RemindPatient patient : list) {
                    patient.setChoose(false);
                }
                // Single choice: if row 0 is chosen and row 2 is tapped, row 0 is cleared and row
                // 2 is set. Tapping row 2 again clears it, leaving nothing chosen.
                list.get(position).setChoose(!wasChosen);
                adapter.notifyDataSetChanged();
                //点击选择后将值带回
                if(wasChosen) {
                    name = "";
                    // If the user never taps a row, linkmanUid keeps its incoming value, so
                    // confirming right away returns the original uid.
                    linkmanUid = -1;
                } else {
                    name =  list.get(position).getRealname();
                    linkmanUid =  list.get(position).getUid();
                }
            }
        });
        getData();
    }

    @Click({R.id.tv_back, R.id.btn_sure})
    void click(View v) {
        switch (v.getId()) {
            //返回键
            case R.id.tv_back:
                finish();
                break;
            //确定键
            case R.id.btn_sure:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("realname", name);
                bundle.putInt("linkmanUid", linkmanUid);
                intent.putExtras(bundle);
                // Returns result code 2 with realname and linkmanUid; the caller has to match on
                // that code.
                setResult(2, intent);
                finish();
                break;
        }
    }

    private void getData() {
        String url = "http://203.0.113.10:7959/api/relationship/getFriends";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token", getToken());
        // Always sends userType 1, whatever extras the screen was started with.
        params.put("userType", 1);
        Tools.print(params);
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showProgress("正在获取数据");
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = new String(bytes);
                Tools.print(result);
                try {
                    RemindPatientResult remindPatientResult = Tools.getGson().fromJson(result, RemindPatientResult.class);
                    if(remindPatientResult.getCode() == 0) {
                        //添加数据
                        if(remindPatientResult.getData() != null) {
                            list.addAll(remindPatientResult.getData());
                        }
                        // Marks each row whose uid matches the preselected linkmanUid. If none
                        // match, name stays empty; if several match, name ends as the last one's
                        // realname.
                        for(RemindPatient patient:list) {
                            if(patient.getUid() == linkmanUid) {
                                patient.setChoose(true);
                                name = patient.getRealname();
                            }
                        }

                        //刷新数据
                        if(adapter == null) {
                            adapter = new PatientSelectListViewAdapter(PatientSelectActivity.this, R.layout.patient_select_item, list);
                            lv_patient_select.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else if(remindPatientResult.getCode() == 40001) {
                        showExit();
                    } else {
                        // Codes other than 0 and 40001 show a fixed message rather than the
                        // server's msg.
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
            }
        });
    }
}
