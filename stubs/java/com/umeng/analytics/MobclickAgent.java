/*
 * Stand-in for Umeng's MobclickAgent (the analytics service cannot be had here): events are only logged.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public final class MobclickAgent {
	private MobclickAgent() {
	}

	public static void onEvent(Context context, String eventId) {
		// Only logs the event, unlike Umeng's SDK, which records it for its analytics.
		Log.i("MobclickAgent", "stand-in: event " + eventId);
	}
}
