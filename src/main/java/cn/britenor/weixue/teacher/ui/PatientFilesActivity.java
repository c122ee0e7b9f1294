/*
 * Shows one contact's profile, looked up by the uid extra, and offers actions on that person.
 * After the views are bound, init() sets the delete button's visibility from isFlag and calls
 * getData(), which posts the token and uid and fills the read-only fields from the returned
 * UserInfo. The delete button asks for confirmation and then calls removeFriend(); a successful
 * removal deletes the matching local Contact row and closes the screen. The message, case history
 * and follow-up buttons each open another screen with the same uid and close this one. Both
 * requests share the tag flag, which each one resets in its onStart.
 */
package cn.britenor.weixue.teacher.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.Contact;
import cn.britenor.weixue.library.entity.UserInfo;
import cn.britenor.weixue.library.http.HttpUtil;
import cn.britenor.weixue.library.result.UserInfoResult;
import cn.britenor.weixue.library.result.base.BaseResult;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.easemob.activity.ChatActivity;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;

import com.activeandroid.query.Select;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity(R.layout.patient_files)
public class PatientFilesActivity extends BaseActivity {

    @ViewById
    Button btn_patientbook;
    @ViewById
    Button btn_follow_record;
    @ViewById
    Button btn_send_msg;
    @ViewById
    Button btn_delete;
    @ViewById
    EditText et_IDCardNo;
    @ViewById
    EditText et_realname;
    @ViewById
    EditText et_sex;
    @ViewById
    EditText et_birthday;
    @ViewById
    EditText et_age;
    @ViewById
    EditText et_city;
    @ViewById
    EditText et_phone;
    /**
     * Identifies the person shown. It is sent as the uid parameter in both requests and passed on
     * to every screen opened from here.
     */
    @Extra
    String uid;//点击获得这个人的uid
    /**
     * Only forwarded to the chat screen; nothing else here reads it.
     */
    @Extra
    int userType;
    //为true时隐藏删除按钮
    @Extra
    boolean isFlag;

    @ViewById
    ImageView iv_headurl;
    @ViewById
    TextView tv_back;

    /**
     * Reset to false in each request's onStart and set true only on a code 0 reply. Only
     * removeFriend's onFinish reads it, so it decides whether the local contact is deleted and the
     * screen closed.
     */
    private boolean tag = false;//请求是否成功的标识
    /**
     * Stays null until getData() receives a code 0 reply.
     */
    private UserInfo userInfo = null;

    @Override
    protected void onCreate(Bundle saveInstanceSate) {
        super.onCreate(saveInstanceSate);
    }

    @AfterViews
    void init() {
        // Visibility is set in both branches, so the button state comes only from the isFlag extra
        // and not from the layout default.
        if(isFlag) {
            btn_delete.setVisibility(View.GONE);
        } else {
            btn_delete.setVisibility(View.VISIBLE);
        }
        // Runs once after the views are bound, so the fields stay empty until the reply arrives.
        getData();
    }

    @Click({R.id.tv_back, R.id.btn_delete, R.id.btn_send_msg, R.id.btn_patientbook, R.id.btn_follow_record})
    void click(View v) {
        switch (v.getId()) {
            //返回键
            case R.id.tv_back:
                finish();
                break;
            //删除
            case R.id.btn_delete:
                // The request is sent only from the positive button; cancelling just dismisses the
                // dialog without any call.
                new AlertDialog.Builder(this).setTitle("删除好友？").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeFriend();//删除好友
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //什么都不做
                    }
                }).show();
                break;
            //发送消息
            case R.id.btn_send_msg:
                // The chat screen reads the id under the key userId, while the other two targets
                // read it under uid.
                Bundle bundle = new Bundle();
                bundle.putString("userId", uid);
                bundle.putInt("userType", userType);
                Intent intent = new Intent(this, ChatActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                // Each navigation closes this screen, so going back from the target does not
                // return here.
                finish();
                break;
            //患者病案
            case R.id.btn_patientbook:
                Bundle bundle1 = new Bundle();
                bundle1.putString("uid", uid);
                Intent intent1 = CaseHistoryActivity_.intent(this).get().putExtras(bundle1);
                startActivity(intent1);
                finish();
                break;
            //随访记录
            case R.id.btn_follow_record:
                Bundle bundle2 = new Bundle();
                bundle2.putString("uid", uid);
                Intent intent2 = FollowRecordActivity_.intent(this).get().putExtras(bundle2);
                startActivity(intent2);
                finish();
                break;
        }
    }

    private void getData() {
        String url = "http://203.0.113.10:7959/api/user/info";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.put("token", getToken());
        params.put("uid", uid);
        params.setContentEncoding("UTF-8");
        Tools.print(params);
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // Cleared before the reply so that a true value left by an earlier request cannot
                // carry over.
                tag = false;
                showProgress("正在获取数据");
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // Decoded with the platform default charset, not the UTF-8 set for the request
                // body.
                String result = new String(bytes);
                Tools.print(result);
                try {
                    UserInfoResult userInfoResult = Tools.getGson().fromJson(result, UserInfoResult.class);
                    // Code 0 fills the form, 40001 calls showExit(), and any other code shows the
                    // server's message text.
                    if(userInfoResult.getCode() == 0) {
                        //装配信息
                        userInfo = userInfoResult.getData();

                        Tools.setImageRound(userInfo.getHeadUrl(), iv_headurl);
                        et_realname.setText(userInfo.getRealname());
                        // A sex value of 0 shows 女; any other value, for example 1 or 2, shows 男.
                        et_sex.setText(userInfo.getSex() == 0 ? "女" : "男");
                        et_birthday.setText(userInfo.getBirthday());
                        // Concatenated with an empty string so setText receives a String. Passing
                        // the int age directly would be read as a resource id.
                        et_age.setText("" + userInfo.getAge());
                        et_city.setText(userInfo.getCity());
                        et_phone.setText(userInfo.getMobile());
                        et_IDCardNo.setText(userInfo.getIDCardNo());
                        //数据的标识置为true
                        tag = true;
                    } else if(userInfoResult.getCode() == 40001) {
                        showExit();
                    } else {
                        showMessage(userInfoResult.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Network or HTTP errors only show a message, and tag stays false.
                showMessage("请求失败，请重试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish follows both success and failure, so the progress dialog is dismissed
                // either way.
                dismissProgress();
            }
        });
    }

    /**
     * Posts the token and uid to the remove endpoint. The local cleanup is left to onFinish so it
     * runs after the progress dialog is gone.
     */
    private void removeFriend() {
        String url = "http://203.0.113.10:7959/api/relationship/remove";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.put("token", getToken());
        params.put("uid", uid);
        params.setContentEncoding("UTF-8");
        Tools.print(params);
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                tag = false;
                showProgress("正在删除好友");
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = new String(bytes);
                Tools.print(result);
                try {
                    BaseResult baseResult = Tools.getGson().fromJson(result, BaseResult.class);
                    if(baseResult.getCode() == 0) {
                        showMessage("删除好友成功");
                        //数据的标识置为true
                        tag = true;
                    } else if(baseResult.getCode() == 40001) {
                        showExit();
                    } else {
                        showMessage(baseResult.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                throwable.printStackTrace();
                showMessage("删除失败，请重试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
                //删除成功后，则将该人从表中删除
                if(tag) {
                    try {
                        Contact contact = new Select().from(Contact.class).where("uid=? and userid=?", uid, getUid()).executeSingle();
                        contact.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // On failure the screen stays open so the user can try again.
                    finish();
                }
            }
        });
    }
}
