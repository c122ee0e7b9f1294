/*
 * Shows the current user's avatar, name and ID, together with a QR code that encodes the uid as a
 * decimal string. createQRCode renders the ZXing bit matrix into a square ARGB bitmap, with set
 * modules drawn black and all others white.
 */
package cn.britenor.weixue.teacher.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 我的二维码名片：二维码内容为我的uid（十进制字符串）
 */
@EActivity(R.layout.my_qr_code)
public class MyQRCodeActivity extends BaseActivity {

	@ViewById
	TextView tv_back, tv_realname, tv_uid;

	@ViewById
	ImageView iv_headurl, iv_qr_code;

	@AfterViews
	void init() {
		String uid = String.valueOf(getUid());
		Tools.setImageRound(preferences.getString("headUrl", ""), iv_headurl);
		tv_realname.setText(preferences.getString("realname", ""));
		tv_uid.setText("ID:" + uid);
		// 400 is the side length in pixels. createQRCode returns null when encoding fails, which
		// leaves the image view empty.
		iv_qr_code.setImageBitmap(createQRCode(uid, 400));
	}

	@Click({ R.id.tv_back })
	void click(View v) {
		finish();
	}

	static Bitmap createQRCode(String content, int size) {
		try {
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size);
			int[] pixels = new int[size * size];
			for (int y = 0; y < size; y++) {
				for (int x = 0; x < size; x++) {
					// Pixels are stored row-major, so (x, y) lands at y * size + x; with size 400,
					// (3, 2) is index 803.
					pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			// The stride equals size because each row in the array is exactly size pixels wide.
			bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
