/*
 * Loads a user's profile by the uid extra and shows it in one of two layouts, depending on
 * userType. The one button opens a chat if the loaded profile says the user is already a friend;
 * otherwise it sends a friend application. If the lookup returns any code other than 0 or 40001, a
 * dialog that cannot be dismissed offers an SMS invitation addressed to the uid. isFriend and
 * userInfo are set only by a successful load, so the button depends on getData finishing first.
 */
package cn.britenor.weixue.teacher.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.UserInfo;
import cn.britenor.weixue.library.http.HttpUtil;
import cn.britenor.weixue.library.result.UserInfoResult;
import cn.britenor.weixue.library.result.base.BaseResult;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.easemob.activity.ChatActivity;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

/**
 * 扫描后跳转页面
 */
@EActivity(R.layout.after_barcode)
public class AfterBarCodeActivity extends BaseActivity {

    @ViewById
    TextView tv_back, tv_realname, tv_sex, tv_uid, tv_age, tv_province;

    @ViewById
    LinearLayout ll_age, ll_city, ll_hospital, ll_job, ll_office;

    @ViewById
    TextView tv_hospital, tv_office, tv_job, tv_checkstatus;

    @ViewById
    ImageView iv_headurl;

    @ViewById
    Button btn_add_friend;

    @Extra
    String uid;

    /**
     * Set true after a successful profile load or friend application, and cleared when an
     * application starts.
     */
    private boolean tag = false;
    /**
     * Stays false until a profile loads, so a press before then takes the applyFriend path.
     */
    private boolean isFriend = false;

    private UserInfo userInfo = null;

    /**
     * Sent as the ftype parameter of the friend application.
     */
    public static final int PEER = 1;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
    }

    @Click({R.id.tv_back, R.id.btn_add_friend})
    void click(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_add_friend:
                // An existing friend gets a chat opened with the loaded uid as a string under
                // "userId", and this screen closes. Otherwise an application is sent.
                if(isFriend){
                    Bundle bundle = new Bundle();
                    bundle.putString("userId", userInfo.getUid() + "");
                    Intent intent = new Intent(this, ChatActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                }else {
                    applyFriend();
                }
                break;
        }
    }

    @AfterViews
    void init() {
        getData();
    }

    private void getData() {
        String url = "http://203.0.113.10:7959/api/user/info";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        // Posts the uid extra and the session token. The response is parsed as a UserInfoResult.
        params.put("uid", uid);
        params.put("token", getToken());
        Tools.print(params);

        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showProgress("正在加载");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String json = new String(responseBody);
                Tools.print(json);
                try {
                    UserInfoResult result = Tools.getGson().fromJson(json, UserInfoResult.class);
                    if (result.getCode() == 0) {
                        userInfo = result.getData();
                        ImageLoader.getInstance().displayImage(result.getData().getHeadUrl(), iv_headurl);
                        tv_realname.setText(userInfo.getRealname());
                        // A sex value of 1 gets the male label, and every other value gets the
                        // female label.
                        tv_sex.setText(userInfo.getSex() == 1 ? "（男）" : "（女）");
                        tv_uid.setText(userInfo.getUid() + "");

                        // For userType 1, age and school are shown, with the school in
                        // tv_province, and the age and city rows are visible. Any other type shows
                        // the certification status, city, office and job title, and hides the age
                        // and city rows instead.
                        if (userInfo.getUserType() == 1) {
                            tv_age.setText(userInfo.getAge() + "");
                            tv_province.setText(userInfo.getSchool());
                            ll_age.setVisibility(View.VISIBLE);
                            ll_city.setVisibility(View.VISIBLE);
                            ll_hospital.setVisibility(View.GONE);
                            ll_office.setVisibility(View.GONE);
                        } else {
                            // A checkStatus of 1 shows the certified label in the mine_sure color;
                            // any other value shows the uncertified label in red.
                            tv_checkstatus.setText(userInfo.getCheckStatus() == 1 ? "（已认证）" : "（未认证）");
                            tv_checkstatus.setTextColor(userInfo.getCheckStatus() == 1 ? getResources().getColor(R.color.mine_sure) : getResources().getColor(R.color.red));
                            tv_hospital.setText(userInfo.getCity());
                            tv_office.setText(userInfo.getOffice());
                            tv_job.setText(userInfo.getJobTitle());
                            ll_age.setVisibility(View.GONE);
                            ll_city.setVisibility(View.GONE);
                            ll_hospital.setVisibility(View.VISIBLE);
                            ll_office.setVisibility(View.VISIBLE);
                        }

                        isFriend = userInfo.isFriend();
                        // The button text changes only for friends; otherwise it keeps the text
                        // from the layout.
                        if(isFriend){
                            btn_add_friend.setText("发送消息");
                        }

                        tag = true;
                    } else if (result.getCode() == 40001) {
                        showExit();
                    } else {
                        LayoutInflater inflater = LayoutInflater.from(AfterBarCodeActivity.this);
                        inflater.inflate(R.layout.dialog_title_view, null);
                        // Reached for any result code other than 0 and 40001. setCancelable(false)
                        // forces a choice, and both buttons close this screen.
                        new AlertDialog.Builder(AfterBarCodeActivity.this)
                                .setMessage(R.string.sms_message)
                                .setPositiveButton("确认",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                Uri smsToUri = Uri
                                                        .parse("smsto:"
                                                                + uid);
                                                Intent mIntent = new Intent(
                                                        android.content.Intent.ACTION_SENDTO,
                                                        smsToUri);
                                                String content = getString(R.string.msg_regist);
                                                // The template's #{doctor} and #{id} placeholders
                                                // are replaced with the current user's real name and
                                                // uid from the base activity, not the scanned
                                                // profile.
                                                content = content.replace("#{doctor}", getRealname());
                                                content = content.replace("#{id}", getUid()+"");
                                                mIntent.putExtra("sms_body",
                                                        content);
                                                startActivity(mIntent);
                                                finish();
                                            }
                                        }).setCancelable(false)
                                .setNegativeButton("取消",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                finish();
                                            }
                                        }).show();
                    }

                } catch (Exception e) {
                    // A parse failure is only logged with no toast; onFinish still removes the
                    // progress indicator.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showMessage("加载失败，请重试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
            }
        });
    }

    private void applyFriend() {
        String url = "http://203.0.113.10:7959/api/relationship/applyFriend";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        // Reads the uid from tv_uid, which getData fills, so a press before a successful load
        // sends that view's unfilled text.
        params.put("friendUid", tv_uid.getText().toString());
        params.put("ftype", PEER);
        params.put("token", getToken());
        Tools.print(params);
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                tag = false;
                showProgress("正在申请");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json = new String(responseBody);
                Tools.print(json);
                try {
                    BaseResult result = Tools.getGson().fromJson(json, BaseResult.class);
                    if (result.getCode() == 0) {
                        showMessage("添加成功，请等待对方回复");
                        // Only code 0 sets tag back to true. Code 40001 goes to showExit, and any
                        // other code shows the server's message.
                        tag = true;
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
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showMessage("添加失败，请重试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
                // Runs after success and failure alike, so this screen closes once any application
                // attempt ends, after the progress is dismissed.
                finish();
            }
        });
    }
}
