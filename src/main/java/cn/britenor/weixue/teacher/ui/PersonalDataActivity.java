/*
 * Collects the user's ability and honor text and saves it to the server before moving to the main
 * screen. The save button calls savaData(), which posts both trimmed fields with the token. A code
 * 0 reply hides the keyboard and sets tag, and onFinish then opens MainActivity and closes this
 * screen. The skip button opens the main screen without saving, and back simply closes.
 */
package cn.britenor.weixue.teacher.ui;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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

@EActivity(R.layout.personal_data)
public class PersonalDataActivity extends BaseActivity {

    @ViewById
    EditText et_ability;
    @ViewById
    EditText et_honor;
    @ViewById
    TextView tv_back;
    @ViewById
    Button btn_save;
    @ViewById
    Button btn_skip;
    private Profile profile = null;
    /**
     * Reset in onStart and set only on a code 0 reply; onFinish uses it to decide whether to leave
     * the screen.
     */
    private boolean tag = false;//保存数据是否成功的标识

    @AfterViews
    void init() {

    }

    @Click({R.id.btn_save, R.id.btn_skip, R.id.tv_back})
    void click(View v) {
        switch (v.getId()) {
            //返回键
            case R.id.tv_back:
                finish();
                break;
            //保存
            case R.id.btn_save:
                savaData();
                break;
            //跳过,直接进入下一页面
            case R.id.btn_skip:
                // Skipping starts the main screen and finishes this one, so going back from the
                // main screen does not return here.
                MainActivity_.intent(this).start();
                finish();
                break;
        }
    }

    private void savaData() {
        String url = "http://203.0.113.10:7959/api/user/saveHonor";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");

        // Both values are trimmed, so input of only spaces is sent as an empty string; empty
        // values are still sent.
        params.put("ability", et_ability.getText().toString().trim());
        params.put("honor", et_honor.getText().toString().trim());
        params.put("token", getToken());
        Tools.print(params);
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showProgress("正在保存");
                tag = false;
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = new String(bytes);
                Tools.print(result);
                try {
                    ProfileResult profileResult = Tools.getGson().fromJson(result, ProfileResult.class);
                    if(profileResult.getCode() == 0) {
                        showMessage("保存成功");
                        //隐藏键盘
                        InputMethodManager imm = (InputMethodManager)  getSystemService( INPUT_METHOD_SERVICE );
                        // The keyboard is hidden only when the input method reports that it is
                        // accepting text.
                        if(imm.isAcceptingText()) {
                            imm.hideSoftInputFromWindow(et_ability.getWindowToken(), 0);
                            imm.hideSoftInputFromWindow(et_honor.getWindowToken(), 0);
                        }
                        tag = true;
                    } else if(profileResult.getCode() == 40001) {
                        showExit();
                    } else {
                        // Other codes show the server's message and keep the user on this screen
                        // to retry.
                        showMessage(profileResult.getMsg());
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
                // Navigation happens here, after the progress dialog is dismissed, and only on
                // success. A failure leaves the input in place for another try.
                if(tag) {
                    MainActivity_.intent(PersonalDataActivity.this).start();
                    finish();
                }
            }
        });
    }
}
