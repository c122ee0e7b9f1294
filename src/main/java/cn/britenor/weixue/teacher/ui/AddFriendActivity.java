/*
 * Takes a trimmed search key and opens AfterBarCodeActivity_ with it as uid; the back text closes
 * the screen.
 */
package cn.britenor.weixue.teacher.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 添加好友：按手机号或ID查找，资料与好友申请在AfterBarCodeActivity
 */
@EActivity(R.layout.add_friend)
public class AddFriendActivity extends BaseActivity {

	@ViewById
	EditText et_search;

	@Click({R.id.tv_back, R.id.btn_search})
	void click(View v) {
		switch (v.getId()) {
			case R.id.tv_back:
				finish();
				break;
			case R.id.btn_search:
				String key = et_search.getText().toString().trim();
				// An empty or all-space entry only shows a prompt and opens nothing; a phone
				// number and an ID go through the same path, with nothing here telling them apart.
				if (TextUtils.isEmpty(key)) {
					showMessage("请输入手机号或ID");
				} else {
					AfterBarCodeActivity_.intent(this).uid(key).start();
				}
				break;
		}
	}
}
