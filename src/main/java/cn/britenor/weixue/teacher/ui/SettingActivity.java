/*
 * Settings menu that maps each row tap to its own sub-screen and maps the title text to closing
 * the screen. It holds no state, and init does nothing. Navigation only starts the generated
 * activity intents without finishing this activity, so it stays on the back stack beneath each
 * sub-screen.
 */
package cn.britenor.weixue.teacher.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * @Title: SettingActivity.java
 * @Description: (设置界面)
 */
@EActivity(R.layout.setting)
public class SettingActivity extends BaseActivity {
    @ViewById
    LinearLayout ll_account_pwd;
    @ViewById
    LinearLayout ll_general;
    @ViewById
    LinearLayout ll_message_reminder;
    @ViewById
    LinearLayout ll_state_privacy;
    @ViewById
    LinearLayout ll_log_backup;
    @ViewById
    LinearLayout ll_about;
    @ViewById
    TextView tv_setting;

    @Override
    protected void onCreate(Bundle saveInstanceSate) {
        super.onCreate(saveInstanceSate);
    }

    @AfterViews
    void init() {


    }

    /**
     * @return void
     * @Title: click
     * @Description: (监听点击事件)
     */
    @Click({R.id.tv_setting, R.id.ll_account_pwd, R.id.ll_general, R.id.ll_message_reminder,
            R.id.ll_state_privacy, R.id.ll_log_backup, R.id.ll_about})
    void click(View v) {
        // Only the ids listed in the @Click annotation reach this switch. The back text finishes
        // the screen, and every other id starts its target, so pressing back from a sub-screen
        // returns here.
        switch (v.getId()) {
            case R.id.tv_setting:// 返回键
                finish();
                break;
            case R.id.ll_account_pwd:// 账户与密码
                AlterPwdActivity_.intent(this).start();
                break;
            case R.id.ll_general:// 通用
                GeneralActivity_.intent(this).start();
                break;
            case R.id.ll_message_reminder:// 消息提醒
                // The message-reminder row opens SystemSettingActivity, the screen that holds the
                // ring and vibration toggles.
                SystemSettingActivity_.intent(this).start();
                break;
            case R.id.ll_state_privacy:// 状态、隐私
                PrivacySettingActivity_.intent(this).start();
                break;
            case R.id.ll_log_backup:// 日志备份与同步
                LogBackupActivity_.intent(this).start();
                break;
            case R.id.ll_about:// 关于
                AboutActivity_.intent(this).start();
                break;
        }
    }
}
