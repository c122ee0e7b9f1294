/*
 * Replacement for EaseMob's EMMessage (the EaseMob chat SDK cannot be had here):
 * a text message of the in-memory chat, with sender, receiver (user name or group id) and time.
 */
package com.easemob.chat;

public final class EMMessage {
	public enum ChatType {
		Chat, GroupChat
	}

	public enum Direct {
		SEND, RECEIVE
	}

	private final String from;
	private final String to;
	private final String text;
	private final Direct direct;
	private final long msgTime = System.currentTimeMillis();
	private ChatType chatType = ChatType.Chat;

	private EMMessage(String from, String to, String text, Direct direct) {
		this.from = from;
		this.to = to;
		this.text = text;
		this.direct = direct;
	}

	/** A message from the logged-in user to a user name or, with setChatType(GroupChat), a group id. */
	public static EMMessage createTxtSendMessage(String content, String to) {
		return new EMMessage(EMChatManager.getInstance().getCurrentUser(), to, content, Direct.SEND);
	}

	/** A message that arrives from another user; to is the logged-in user or a group id. */
	public static EMMessage createTxtReceiveMessage(String content, String from, String to) {
		return new EMMessage(from, to, content, Direct.RECEIVE);
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public Direct direct() {
		return direct;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public String getText() {
		return text;
	}

	public long getMsgTime() {
		return msgTime;
	}

	String conversationId() {
		return chatType == ChatType.GroupChat || direct == Direct.SEND ? to : from;
	}
}
