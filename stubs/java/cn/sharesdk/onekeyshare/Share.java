/*
 * Stand-in for the app's ShareSDK one-key-share helper (the share service cannot be had here):
 * each share only logs where it would have shared.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

public final class Share {
	private Share() {
	}

	public static void shareWechat(Context context) {
		Log.i("Share", "stand-in: share to WeChat friends");
	}

	public static void shareWechatCircle(Context context) {
		Log.i("Share", "stand-in: share to WeChat Moments");
	}

	public static void shareQQ(Context context) {
		Log.i("Share", "stand-in: share to QQ");
	}
}
