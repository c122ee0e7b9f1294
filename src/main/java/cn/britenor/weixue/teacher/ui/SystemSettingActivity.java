/*
 * Notification settings screen with two saved toggles, one for sound and one for vibration, plus
 * rows for further message options. init loads both checkboxes from preferences, defaulting to
 * checked when nothing is stored, and then attaches listeners that write each change back under
 * the same key. Among the rows, only the daily-reminder row opens another screen; the others show
 * a toast with their label, and the title text closes the screen.
 */
package cn.britenor.weixue.teacher.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * @Title: SystemSettingActivity.java
 * @Description: (消息界面)
 */
@EActivity(R.layout.system_setting)
public class SystemSettingActivity extends BaseActivity {
    @ViewById
    TextView tv_system_setting;
    @ViewById
    LinearLayout ll_session_info;
    @ViewById
    LinearLayout ll_friend_requests;
    @ViewById
    LinearLayout ll_book;
    @ViewById
    LinearLayout ll_recommend;
    @ViewById
    LinearLayout ll_daily_reminder;
    @ViewById
    LinearLayout ll_interactive_info;
    @ViewById
    CheckBox cb_ring;
    @ViewById
    CheckBox cb_shake;

    @Override
    protected void onCreate(Bundle saveInstanceSate) {
        super.onCreate(saveInstanceSate);
    }

    @AfterViews
    void init() {
        // 初始化checkBox
        cb_ring.setChecked(preferences.getBoolean("tip_ring", true));
        // The listeners are attached only after the stored states are applied, so loading does not
        // trigger a write. Both keys default to true, so with nothing stored, sound and vibration
        // both show as enabled.
        cb_shake.setChecked(preferences.getBoolean("tip_shake", true));

        // 声音提醒
        cb_ring.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The box already holds isChecked when this runs, so setting it again changes
                // nothing and does not fire the listener again; the useful step is saving under
                // tip_ring, the key init reads.
                cb_ring.setChecked(isChecked);
                // 保存checkBox的状态
                putPre("tip_ring", isChecked);
            }
        });

        // 震动提醒
        cb_shake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                cb_shake.setChecked(isChecked);
                // Saved under tip_shake, the same key init reads.
                putPre("tip_shake", isChecked);
            }
        });
    }

    /**
     * @return void
     * @Title: click
     * @Description: (监听点击事件)
     */
    @Click({R.id.tv_system_setting, R.id.ll_session_info, R.id.ll_friend_requests, R.id.ll_book, R.id.ll_recommend,
            R.id.ll_daily_reminder, R.id.ll_interactive_info})
    void click(View view) {
        // Only the ids in @Click reach here, and the daily-reminder row is the only one that
        // starts another screen.
        switch (view.getId()) {
            case R.id.tv_system_setting:// 返回
                finish();
                break;
            case R.id.ll_session_info:// 会话信息
                showMessage("会话信息");
                break;
            case R.id.ll_friend_requests:// 好友申请
                showMessage("好友申请");
                break;
            case R.id.ll_book:// 预约请求
                showMessage("预约请求");
                break;
            case R.id.ll_recommend:// 推荐请求
                showMessage("推荐请求");
                break;
            case R.id.ll_daily_reminder:// 日程提醒
                DailyReminderActivity_.intent(this).start();
                break;
            case R.id.ll_interactive_info:// 我的档案互动信息
                showMessage("“我的档案”互动信息");
                break;
        }
    }
}
