/*
 * Collects a phone number, a password entered twice, a verification code and an optional invite
 * code, and registers a new account of userType 2. Requesting a code first saves the typed account
 * and passwords through Settings, and init restores them when the screen is built again. The
 * register button runs check, which copies the trimmed inputs into fields and validates them in a
 * fixed order. Only if check passes is the draft cleared and the request sent with those fields. A
 * code-0 reply stores the returned user and marks the app as logged in, and onFinish then replaces
 * this screen with the detail step, carrying the account and password.
 */
package cn.britenor.weixue.teacher.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.RegInfo;
import cn.britenor.weixue.library.entity.User;
import cn.britenor.weixue.library.http.HttpUtil;
import cn.britenor.weixue.library.result.UserResult;
import cn.britenor.weixue.library.result.base.BaseResult;
import cn.britenor.weixue.library.utils.CheckFormat;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.library.widget.MyPop;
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

@EActivity(R.layout.register)
public class RegisterActivity extends BaseActivity {

    @ViewById
    Button btn_register, btn_code;

    @ViewById
    TextView tv_protocol, tv_code, tv_register;

    @ViewById
    EditText et_password, et_re_password, et_account, et_code;

    @ViewById
    ImageView iv_look, iv_re_look;

    @ViewById
    LinearLayout layout;

    /**
     * Filled by check (account also by the code button) and then read by the requests, so they
     * hold the values from the last validation, not the live text.
     */
    private String account, password, rePassword, code;
    /**
     * Set only by a code-0 register reply and read in onFinish to decide whether to move on to the
     * detail screen.
     */
    boolean registered = false;
    /**
     * Invite-code popup, built on the first tap and then reused, so its typed text survives
     * between openings.
     */
    private MyPop myPop = null;

    /**
     * True while the matching field masks its text; each eye icon flips only its own flag.
     */
    private boolean passwordHidden = true, rePasswordHidden = true;
    /**
     * Empty means no invite code; it is still sent to the server as an empty parameter.
     */
    private String inviteCode = "";

    @Override
    protected void onCreate(Bundle saveInstanceSate) {
        super.onCreate(saveInstanceSate);
    }

    @AfterViews
    void init() {
        tv_protocol.setText(Html.fromHtml("<font color=#4A4A4A>点击上面的”注册“按钮，即表示你同意</font> <u><i><font color=#009BAE>《微学2015服务协议》</font></i></u>"));
        tv_code.setText(Html.fromHtml("<i><font color=#009BAE>填邀请码，赢积分!>></font></i>"));

        // Restores the draft saved when a verification code was last requested; any failure here
        // is only printed and leaves the fields as they are.
        try {
            RegInfo regInfo = Settings.getRegInfo();
            if (regInfo != null) {
                et_account.setText(regInfo.getAcount());
                et_password.setText(regInfo.getPassword());
                et_re_password.setText(regInfo.getRePassword());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Click({R.id.tv_protocol, R.id.btn_code, R.id.tv_register, R.id.btn_register, R.id.tv_code, R.id.iv_look, R.id.iv_re_look})
    void click(View v) {
        switch (v.getId()) {
            case R.id.tv_protocol:
                ProtocolActivity_.intent(this).start();
                break;
            case R.id.btn_code:

                // Only emptiness is checked before requesting a code; the phone format is
                // validated later, in check.
                account = et_account.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    showMessage("请先填写手机号");
                    return;
                }

                // Saves all three entries before the request so that init can refill them if this
                // screen is created again.
                RegInfo regInfo = new RegInfo();
                regInfo.setAcount(et_account.getText().toString().trim());
                regInfo.setPassword(et_password.getText().toString().trim());
                regInfo.setRePassword(et_re_password.getText().toString().trim());
                Settings.setRegInfo(regInfo);

                getAuthCode();
                break;
            case R.id.tv_register:
                finish();
                break;
            case R.id.btn_register:
                // The draft is cleared as soon as validation passes, before the server replies, so
                // a failed registration does not restore it.
                if (check()) {
                    Settings.clearRegInfo();
                    register();
                }
                break;
            case R.id.iv_look:
                if (passwordHidden) {
                    // HideReturnsTransformationMethod shows plain text, while the else branch puts
                    // the password mask back.
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                passwordHidden = !passwordHidden;
                // Requests a redraw so the new transformation shows right away.
                et_password.postInvalidate();
                // 切换后将EditText光标置于末尾
                CharSequence charSequence = et_password.getText();
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
                break;
            case R.id.iv_re_look:
                if (rePasswordHidden) {
                    et_re_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    et_re_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                rePasswordHidden = !rePasswordHidden;
                et_re_password.postInvalidate();
                // 切换后将EditText光标置于末尾
                CharSequence charSequence2 = et_re_password.getText();
                if (charSequence2 instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence2;
                    Selection.setSelection(spanText, charSequence2.length());
                }
                break;

            case R.id.tv_code:
                if (myPop == null) {
                    View contentView = LayoutInflater.from(this).inflate(R.layout.invitation_code, null);
                    final EditText et_content = (EditText) contentView.findViewById(R.id.et_content);
                    TextView tv_cancle = (TextView) contentView.findViewById(R.id.tv_cancle);
                    TextView tv_ok = (TextView) contentView.findViewById(R.id.tv_ok);

                    tv_cancle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            myPop.dismiss();
                        }
                    });
                    tv_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An empty entry clears inviteCode and restores the default prompt;
                            // otherwise the label echoes the code and offers to change it.
                            if (TextUtils.isEmpty(et_content.getText())) {
                                tv_code.setText(Html.fromHtml("<i><font color=#009BAE>填邀请码，赢积分!>></font></i>"));
                                inviteCode = "";
                            } else {
                                inviteCode = et_content.getText().toString();
                                tv_code.setText(Html.fromHtml("<i><font color=#009BAE>" + "邀请码" + inviteCode + ",点击修改</font></i>"));
                            }
                            myPop.dismiss();
                        }
                    });
                    myPop = new MyPop(contentView, this, tv_code, true);
                }
                myPop.showCenter();
                break;
        }
    }


    /**
     * Asks the server to send a verification code to account with type 1; a code-0 reply only
     * shows a confirmation and nothing is stored.
     */
    private void getAuthCode() {

        String url = "http://203.0.113.1:7959/api/user/getValidateCode";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("mobile", account);
        params.put("type", 1);
        Tools.print(params);

        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                RegisterActivity.this.showProgress("正在获取验证码");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json = new String(responseBody);
                Tools.print(json);

                try {
                    BaseResult result = Tools.getGson().fromJson(json, BaseResult.class);
                    if (result.getCode() == 0) {
                        showMessage("获取验证码成功");
                    } else if (result.getCode() == 40001) {
                        showExit();
                    } else
                        showMessage(result.getMsg());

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
                dismissProgress();
            }
        });
    }

    /**
     * Depends on check having just filled account, password and code; inviteCode comes from the
     * popup and defaults to empty.
     */
    private void register() {

        String url = "http://203.0.113.1:7959/api/user/register";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("mobile", account);
        params.put("password", password);
        params.put("code", code);
        params.put("userType", 2);
        params.put("inviteCode", inviteCode);

        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                RegisterActivity.this.showProgress("正在注册");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json = new String(responseBody);
                Tools.print(json);

                UserResult result = Tools.getGson().fromJson(json, UserResult.class);
                if (result.getCode() == 0) {
                    User user = result.getData();
                    Settings.setUser(user);
                    Global.setIsLogin(true);

                    // Hides the keyboard from the account and password windows only when the input
                    // method reports that it is accepting text.
                    InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (im.isAcceptingText()) {
                        im.hideSoftInputFromWindow(et_account.getWindowToken(), 0);
                        im.hideSoftInputFromWindow(et_password.getWindowToken(), 0);
                    }

                    registered = true;
                } else if (result.getCode() == 40001) {
                    showExit();
                } else {
                    showMessage(result.getMsg());
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showMessage("请求失败，请重试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();

                // Because onFinish follows onSuccess or onFailure, this runs once per request and
                // only after a code-0 reply; finish is called first, and then the detail screen
                // starts with account and password in its extras.
                if (registered) {
                    finish();

                    Bundle bundle = new Bundle();
                    bundle.putString("account", account);
                    bundle.putString("password", password);

                    Intent intent = RegisterDetailActivity_.intent(RegisterActivity.this)
                            .get().putExtras(bundle);
                    startActivity(intent);
                }

            }
        });

    }

    /**
     * Checks run in this order, and the first one that fails shows its message and leaves b false.
     * For example, a 5-character password passes the empty test but fails the 6-20 length test, so
     * the confirmation is never compared.
     */
    private boolean check() {
        boolean b = false;
        account = et_account.getText().toString().trim();
        password = et_password.getText().toString().trim();
        code = et_code.getText().toString().trim();
        rePassword = et_re_password.getText().toString().trim();

        if (TextUtils.isEmpty(account)) {
            showMessage("请填写手机号");
        } else if (!CheckFormat.isMobileNO(account)) {
            showMessage("请正确填写手机号");
        } else if (TextUtils.isEmpty(password)) {
            showMessage("请填写密码");
        } else if (password.length() < 6 || password.length() > 20) {
            showMessage("密码长度为6-20个字,区分大小写");
        } else if (TextUtils.isEmpty(rePassword)) {
            showMessage("请输入确认密码");
        } else if (!rePassword.equals(password)) {
            showMessage("两次输入的密码不一致,请重新输入");
        } else if (TextUtils.isEmpty(code)) {
            showMessage("请填写验证码");
        } else {
            b = true;
        }

        return b;
    }


}
