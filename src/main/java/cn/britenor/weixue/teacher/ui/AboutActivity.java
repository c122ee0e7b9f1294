/*
 * Shows the app name and the versionName from the package manager; the back text closes the
 * screen.
 */
package cn.britenor.weixue.teacher.ui;

import android.view.View;
import android.widget.TextView;

import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 关于：应用名称和版本
 */
@EActivity(R.layout.about)
public class AboutActivity extends BaseActivity {

	@ViewById
	TextView tv_back, tv_app_name, tv_version;

	@AfterViews
	void init() {
		tv_app_name.setText(R.string.app_name);
		try {
			tv_version.setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Click({ R.id.tv_back })
	void click(View v) {
		finish();
	}
}
