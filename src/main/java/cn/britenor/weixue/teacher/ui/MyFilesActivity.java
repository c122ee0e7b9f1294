/*
 * Shows the signed-in teacher's profile, fetched from the profile endpoint with the session token,
 * and offers a button to open MyFilesEditActivity. The verification label is set once in init()
 * from getCheckStatus(). The profile itself is requested on every onResume, so the screen is
 * filled on first display and again after returning from the edit screen. Each response with code
 * 0 overwrites all the text fields and the round head image. A failed request or parse error
 * leaves the previous values in place.
 */
package cn.britenor.weixue.teacher.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.Profile;
import cn.britenor.weixue.library.http.HttpUtil;
import cn.britenor.weixue.library.result.ProfileResult;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity(R.layout.my_files)
public class MyFilesActivity extends BaseActivity {

    @ViewById TextView tv_my_files;
    @ViewById TextView tv_sure;
    @ViewById TextView tv_name;
    @ViewById TextView tv_uid;
    @ViewById TextView tv_fans;
    @ViewById TextView tv_publish;
    @ViewById TextView tv_integral;
    @ViewById TextView tv_banner;
    @ViewById TextView tv_hospital;
    @ViewById TextView tv_office;
    @ViewById TextView tv_ability;
    @ViewById TextView tv_honor;
    @ViewById Button btn_edit;
    @ViewById ImageView iv_head;

    @Override
    protected void onCreate(Bundle saveInstanceSate) {
        super.onCreate(saveInstanceSate);
    }

    @AfterViews
    void init() {
        // A check status of 1 gives the verified text and the mine_sure color; any other value
        // gives the unverified text in red.
        tv_sure.setText(getCheckStatus() == 1 ? "（已认证）" : "（未认证）");
        tv_sure.setTextColor(getCheckStatus() == 1 ? getResources().getColor(R.color.mine_sure) : getResources().getColor(R.color.red));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in init() means edits saved in MyFilesEditActivity appear as
        // soon as the user comes back.
        getData();
    }

    @Click({R.id.btn_edit,R.id.tv_my_files})
    void click(View v) {
        switch (v.getId()) {
            case R.id.btn_edit:
                Bundle bundle = new Bundle();
                bundle.putBoolean("isModify", true);
                // The intent builder's Intent is used directly so the isModify=true bundle can be
                // attached before starting it.
                Intent it = MyFilesEditActivity_.intent(MyFilesActivity.this).get().putExtras(bundle);
                startActivity(it);
                break;
            case R.id.tv_my_files:
                finish();
                break;

        }
    }

    /**
     * 个人档案信息
     */
    private void getData() {
        String url = "http://203.0.113.10:7959/api/user/profile";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token", getToken());
        Tools.print(params);
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showProgress("正在获取数据");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                String json = new String(bytes);
                Tools.print(json);
                try {
                    ProfileResult result = Tools.getGson().fromJson(json, ProfileResult.class);
                    if (result.getCode() == 0) {
                        Profile profile = result.getData();
                        tv_name.setText(profile.getRealname());
                        // Appending "" ensures a string is passed, because an int argument would
                        // select the setText overload that takes a resource id.
                        tv_uid.setText(profile.getUid() + "");
                        tv_fans.setText(profile.getFans() + "");
                        tv_publish.setText(profile.getPublish() + "");
                        tv_integral.setText(profile.getIntegral() + "");
                        tv_banner.setText(profile.getBanner() + "");
                        tv_hospital.setText(profile.getCity());
                        tv_office.setText(profile.getOffice());
                        tv_ability.setText(profile.getAbility());
                        tv_honor.setText(profile.getHonor());
                        Tools.setImageRound(profile.getHeadUrl(), iv_head);
                    } else if (result.getCode() == 40001) {
                        // A 40001 code goes to showExit() instead of showing the server message.
                        showExit();
                    } else {
                        showMessage(result.getMsg());
                    }

                } catch (Exception e) {
                    // Parse errors and missing profile data are only printed, so the views keep
                    // whatever they showed before.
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
            }
        });
    }
}
