/*
 * Replacement for EaseMob's EMChat (the EaseMob chat SDK and its server cannot be had here).
 * Part of a small in-memory chat: init starts an empty store, as a new app process would.
 */
package com.easemob.chat;

import android.content.Context;

public final class EMChat {
	private static final EMChat INSTANCE = new EMChat();

	private EMChat() {
	}

	public static EMChat getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		EMChatManager.getInstance().reset();
		EMChatManager.getInstance().context = context;
		EMGroupManager.getInstance().reset();
	}

	/**
	 * Ignored here, while the SDK turns its logging on or off.
	 */
	public void setDebugMode(boolean debug) {
	}
}
