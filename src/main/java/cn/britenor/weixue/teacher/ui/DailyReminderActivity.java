/*
 * Shows a daily reminder screen whose only behaviour is closing itself when the reminder text view
 * is tapped; onCreate and init add nothing beyond the base activity.
 */
package cn.britenor.weixue.teacher.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.daily_reminder)
public class DailyReminderActivity extends BaseActivity {
    @ViewById
    TextView tv_daily_reminder;
    @Override
    protected void onCreate(Bundle saveInstanceSate) {
        super.onCreate(saveInstanceSate);
    }
    @AfterViews
    void init(){
    }
    /**
     * Tapping the reminder text itself is the only way this screen closes on its own.
     */
    @Click(R.id.tv_daily_reminder)
    void click(View view){
        switch (view.getId()){
            case R.id.tv_daily_reminder:
                finish();
                break;

        }
    }
}
