/*
 * Static rules screen whose only handler closes it when the back text is tapped.
 */
package cn.britenor.weixue.teacher.ui;

import android.view.View;
import android.widget.TextView;

import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 积分规则
 */
@EActivity(R.layout.integral_rule)
public class IntegralRuleActivity extends BaseActivity {

	@ViewById
	TextView tv_back;

	/**
	 * The handler does not check which view was clicked, since tv_back is the only id bound to it.
	 */
	@Click({ R.id.tv_back })
	void click(View v) {
		finish();
	}
}
