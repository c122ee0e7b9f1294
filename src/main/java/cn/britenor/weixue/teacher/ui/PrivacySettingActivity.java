/*
 * Menu screen for privacy settings. It opens MainActivity, BusyFreeActivity or FreeBusyActivity
 * through their generated intent builders without finishing itself, so back returns here.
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
 * 隐私设置（空闲时间、忙碌时间）
 */
@EActivity(R.layout.privacy_setting)
public class PrivacySettingActivity extends BaseActivity {

    @ViewById
    TextView tv_privacy_setting;

    @ViewById
    LinearLayout ll_busy_free, ll_free_busy;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
    }

    /**
     * Nothing is set up after binding; all behaviour is in click.
     */
    @AfterViews
    void init() {

    }

    @Click({R.id.tv_privacy_setting, R.id.ll_free_busy, R.id.ll_busy_free})
    void click(View v) {
        switch (v.getId()) {
            case R.id.tv_privacy_setting:
                // Unlike the two rows, this entry leads to MainActivity rather than to a
                // sub-setting screen.
                MainActivity_.intent(this).start();
                break;
            case R.id.ll_busy_free:
                BusyFreeActivity_.intent(this).start();
                break;
            case R.id.ll_free_busy:
                FreeBusyActivity_.intent(this).start();
                break;
            default:
                break;
        }
    }
}
