/*
 * Settings screen with a back button and a row that empties both the memory cache and the disk
 * cache of the shared ImageLoader, then confirms with a message.
 */
package cn.britenor.weixue.teacher.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 通用：清除图片缓存
 */
@EActivity(R.layout.general)
public class GeneralActivity extends BaseActivity {

	@ViewById
	TextView tv_back;

	@ViewById
	LinearLayout ll_clear_cache;

	@Click({ R.id.tv_back, R.id.ll_clear_cache })
	void click(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.ll_clear_cache:
			// Both caches are cleared, so neither the memory store nor the disk store keeps a
			// cached image afterwards.
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().clearDiskCache();
			showMessage("缓存已清除");
			break;
		}
	}
}
