/*
 * Shows the app's download address, built from the server string resource plus /download, and
 * renders the same text as a QR image that another device can scan.
 */
package cn.britenor.weixue.teacher.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 应用下载：下载地址和它的二维码，供他人扫描下载
 */
@EActivity(R.layout.app_download)
public class AppDownloadActivity extends BaseActivity {

	@ViewById
	TextView tv_back, tv_url;

	@ViewById
	ImageView iv_qr_code;

	@AfterViews
	void init() {
		String url = getString(R.string.server) + "/download";
		tv_url.setText(url);
		// 400 is passed as the size argument to the QR helper on MyQRCodeActivity.
		iv_qr_code.setImageBitmap(MyQRCodeActivity.createQRCode(url, 400));
	}

	@Click({ R.id.tv_back })
	void click(View v) {
		finish();
	}
}
