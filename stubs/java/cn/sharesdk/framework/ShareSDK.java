/*
 * Stand-in for ShareSDK's ShareSDK (the share service cannot be had here): initSDK only logs.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

public final class ShareSDK {
	private ShareSDK() {
	}

	public static void initSDK(Context context) {
		Log.i("ShareSDK", "stand-in: initSDK");
	}
}
