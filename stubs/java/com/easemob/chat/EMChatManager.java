/*
 * Replacement for EaseMob's EMChatManager (the EaseMob chat SDK and its server cannot be had here):
 * a small chat kept in memory. Conversations are keyed by user name or group id; sendMessage stores
 * what the logged-in user sends, importMessage what arrives from others (counted as unread; as the SDK
 * does, an arrival is broadcast with getNewMessageBroadcastAction and the extras msgid, from and type).
 */
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;

import java.util.Hashtable;

public final class EMChatManager {
	private static final EMChatManager INSTANCE = new EMChatManager();

	private final Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
	private final EMChatOptions options = new EMChatOptions();
	private String currentUser;
	Context context;

	private EMChatManager() {
	}

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	synchronized void reset() {
		conversations.clear();
		currentUser = null;
	}

	/** Always succeeds; logging in as another user starts with no conversations. */
	public synchronized void login(String userName, String password, EMCallBack callback) {
		if (userName == null || userName.isEmpty()) {
			callback.onError(1, "user name is empty");
			return;
		}
		// Any password is taken, while the SDK checks it with the server and reports a wrong one
		// through onError.
		if (!userName.equals(currentUser)) {
			conversations.clear();
			EMGroupManager.getInstance().reset();
		}
		currentUser = userName;
		callback.onSuccess();
	}

	public synchronized void logout() {
		currentUser = null;
	}

	public synchronized String getCurrentUser() {
		return currentUser;
	}

	public EMChatOptions getChatOptions() {
		return options;
	}

	public synchronized Hashtable<String, EMConversation> getAllConversations() {
		return new Hashtable<String, EMConversation>(conversations);
	}

	/** The conversation with a user name or group id, made empty if there is none yet. */
	public synchronized EMConversation getConversation(String userNameOrGroupId) {
		EMConversation c = conversations.get(userNameOrGroupId);
		if (c == null) {
			c = new EMConversation(userNameOrGroupId);
			conversations.put(userNameOrGroupId, c);
		}
		return c;
	}

	public void sendMessage(EMMessage message) {
		// The message is only stored and never sent, so no receiver gets it.
		getConversation(message.conversationId()).add(message, false);
	}

	public void importMessage(EMMessage message, boolean unread) {
		getConversation(message.conversationId()).add(message, unread);
		if (unread && context != null) {
			context.sendBroadcast(new Intent(getNewMessageBroadcastAction()).setPackage(context.getPackageName())
					.putExtra("msgid", message.getMsgId()).putExtra("from", message.getFrom())
					.putExtra("type", message.getType().ordinal()));
		}
	}

	public String getNewMessageBroadcastAction() {
		return "easemob.newmsg." + (context == null ? "" : context.getPackageName());
	}

	public synchronized EMMessage getMessage(String msgId) {
		for (EMConversation c : conversations.values()) {
			for (EMMessage m : c.getAllMessages()) {
				if (m.getMsgId().equals(msgId)) {
					return m;
				}
			}
		}
		return null;
	}

	synchronized void deleteConversation(String userNameOrGroupId) {
		conversations.remove(userNameOrGroupId);
	}
}
