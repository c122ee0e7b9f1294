/*
 * Routes the app launch: it loads saved settings and, when a network is connected, opens the main
 * screen for a logged-in user or the welcome screen otherwise; with no network it only shows a
 * message.
 */
package cn.britenor.weixue.teacher.ui;

import android.os.Bundle;

import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;
import cn.britenor.weixue.teacher.utils.Settings;

public class EnterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.print("test");
        Settings.readSetting(getApplicationContext());
        if (!Tools.isNetWorkConnected(getApplicationContext())){
            showMessage("当前没有网络，请连接网络再尝试");
        }else{
            if (Settings.getLogin()) {
                MainActivity_.intent(this).start();
            } else {
                WelcomeActivity_.intent(this).start();
            }
        }
        // finish() runs in every branch, so this screen never stays on the back stack.
        finish();
    }
}
