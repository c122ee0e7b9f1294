/*
 * Reads a QR code from a camera photo and opens AfterBarCodeActivity_ with the decoded text as its
 * uid. The camera opens as soon as the views are ready and again on the scan button.
 * onActivityResult turns the returned bitmap into a pixel array for the ZXing QR reader, and on
 * success this screen closes.
 */
package cn.britenor.weixue.teacher.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;

import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

/**
 * 扫一扫：拍下二维码，读出其中的uid后打开AfterBarCodeActivity
 */
@EActivity(R.layout.barcode)
public class BarCodeActivity extends BaseActivity {

	public static final int CAMERA = 1;

	@AfterViews
	void init() {
		scan();
	}

	@Click({R.id.tv_back, R.id.btn_scan})
	void click(View v) {
		switch (v.getId()) {
			case R.id.tv_back:
				finish();
				break;
			case R.id.btn_scan:
				scan();
				break;
		}
	}

	private void scan() {
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without an output file, the capture intent returns a small Bitmap under the data extra;
		// a cancelled capture or missing extras ends here with no message.
		if (requestCode != CAMERA || resultCode != RESULT_OK || data == null || data.getExtras() == null) {
			return;
		}
		Bitmap bitmap = (Bitmap) data.getExtras().get("data");
		if (bitmap == null) {
			return;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		try {
			String uid = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)))).getText();
			AfterBarCodeActivity_.intent(this).uid(uid).start();
			finish();
		} catch (Exception e) {
			showMessage("未识别到二维码，请重试");
		}
	}
}
