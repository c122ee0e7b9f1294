/*
 * Collects a mobile number and password, checks them locally, posts them to the login endpoint,
 * and on a zero result code stores the user and credentials before opening the main screen. A
 * click on the login button runs check(), which stores the trimmed input in the account and
 * password fields. login() then sends those fields, and its response handler reads them again when
 * saving the session. onSuccess only sets the loggedIn flag, and onFinish, which the HTTP handler
 * calls after either success or failure, is where the activity closes and MainActivity is started.
 * check() must therefore always run before login().
 */
package cn.britenor.weixue.teacher.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.User;
import cn.britenor.weixue.library.http.HttpUtil;
import cn.britenor.weixue.library.result.UserResult;
import cn.britenor.weixue.library.utils.CheckFormat;
import cn.britenor.weixue.library.utils.MD5Utils;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;
import cn.britenor.weixue.teacher.utils.Global;
import cn.britenor.weixue.teacher.utils.Settings;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity(R.layout.login)
public class LoginActivity extends BaseActivity {

    @ViewById EditText et_account;
    @ViewById EditText et_password;
    @ViewById TextView tv_forget_pwd;
    @ViewById Button btn_login;
    @ViewById Button btn_register;
    /**
     * Trimmed input captured by check(); login() and its callback read these fields, so they are
     * only meaningful after check() has run.
     */
    private String account;
    private String password;
    /**
     * Set only in onSuccess on result code 0 and read in onFinish, so navigation waits until the
     * request has fully finished.
     */
    boolean loggedIn = false;

    @Override
    protected void onCreate(Bundle saveInstanceSate) {
        super.onCreate(saveInstanceSate);
    }

    @AfterViews
    void init() {
        Tools.print("login");

    }

    @Click({R.id.tv_forget_pwd, R.id.btn_login, R.id.btn_register})
    void click(View v) {
        switch (v.getId()) {
            case R.id.tv_forget_pwd:
                ForgetPwdActivity_.intent(LoginActivity.this).start();
                break;
            case R.id.btn_login:
                // check() both validates the fields and stores the trimmed values, and login()
                // sends whatever it last stored.
                if (check()) {
                    login();
                }
                break;
            case R.id.btn_register:
                RegisterActivity_.intent(LoginActivity.this).start();
                // Finishing here removes the login screen from the back stack, so the registration
                // screen replaces it rather than sitting on top.
                finish();
                break;
        }
    }


    /**
     * 登录代码
     */
    private void login() {
        String url = "http://203.0.113.10:7959/api/user/login";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("mobile", account);
        params.put("password", password);
        params.put("type", 2);
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showProgress("正在登录");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                String json = new String(bytes);
                Tools.print(json);
                try {
                    UserResult result = Tools.getGson().fromJson(json, UserResult.class);
                    // Code 0 is the only branch that saves a session; 40001 goes to showExit(),
                    // and any other code shows the server's message.
                    if (result.getCode() == 0) {
                        User user = result.getData();
                        Settings.setUser(user);
                        Settings.setAccount(account);
                        Settings.setPassword(password);
                        // Settings keeps both the entered password and its MD5 digest; Global
                        // receives the user id as a string together with the same digest.
                        Settings.setPwd(MD5Utils.GetMD5Code(password));
                        Settings.setLogin(true);
                        Global.setIsLogin(true);
                        Global.setAccount(user.getUid() + "", MD5Utils.GetMD5Code(password));

                        // The keyboard is hidden for both input fields, but only when the input
                        // method is currently accepting text.
                        InputMethodManager imm = (InputMethodManager) LoginActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm.isAcceptingText()) {
                            imm.hideSoftInputFromWindow(et_account.getWindowToken(), 0);
                            imm.hideSoftInputFromWindow(et_password.getWindowToken(), 0);
                        }
                        loggedIn = true;
                    } else if (result.getCode() == 40001) {
                        showExit();
                    } else {
                        showMessage(result.getMsg());
                    }
                } catch (Exception e) {
                    // A parse error or a missing result is only printed, so loggedIn stays false
                    // and the user remains on this screen.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                throwable.printStackTrace();
                showMessage("请求失败，请重试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();

                // The login screen is finished before MainActivity starts, so Back from the main
                // screen does not return here.
                if (loggedIn) {
                    finish();
                    MainActivity_.intent(LoginActivity.this).start();
                }
            }
        });
    }

    /**
     * Returns true only if the account is non-empty, passes CheckFormat.isMobileNO, and the
     * password is non-empty; the first rule that fails shows its message. For example, an account
     * of "   " trims to "" and shows the fill-in prompt.
     */
    private boolean check(){
        boolean flag = false;
        account = et_account.getText().toString().trim();
        password = et_password.getText().toString().trim();
        if(TextUtils.isEmpty(account)){
            showMessage("请填写手机号");
        }else if(!CheckFormat.isMobileNO(account)){
            showMessage("请正确填写手机号");
        }else if(TextUtils.isEmpty(password)){
            showMessage("请填写密码");
        }else{
            flag = true;
        }
        return flag;
    }
}
