/*
 * Replacement for EaseMob's EMCallBack (the EaseMob chat SDK cannot be had here): result of
 * EMChatManager.login in the in-memory chat replacement.
 */
package com.easemob.chat;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);
}
