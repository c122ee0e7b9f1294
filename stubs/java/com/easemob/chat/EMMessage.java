/*
 * Replacement for EaseMob's EMMessage (the EaseMob chat SDK cannot be had here):
 * a message of the in-memory chat, with type, body, sender, receiver (user name or group id) and time.
 */
package com.easemob.chat;

public final class EMMessage {
	public enum ChatType {
		Chat, GroupChat
	}

	public enum Type {
		TXT, IMAGE, VOICE
	}

	public enum Direct {
		SEND, RECEIVE
	}

	private final Type type;
	private final Direct direct;
	/**
	 * Creation time here even for received messages, while the SDK gives a received one the
	 * server's time.
	 */
	private final long msgTime = System.currentTimeMillis();
	private final String msgId = java.util.UUID.randomUUID().toString();
	private String from;
	private String to;
	private MessageBody body;
	private ChatType chatType = ChatType.Chat;

	private EMMessage(Type type, Direct direct) {
		this.type = type;
		this.direct = direct;
	}

	/** A message from the logged-in user; setReceipt names the user or, with GroupChat, the group. */
	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(type, Direct.SEND);
		message.from = EMChatManager.getInstance().getCurrentUser();
		return message;
	}

	/** A message that arrives from another user (setFrom) to the logged-in user or a group (setReceipt). */
	public static EMMessage createReceiveMessage(Type type) {
		return new EMMessage(type, Direct.RECEIVE);
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public Type getType() {
		return type;
	}

	public void setReceipt(String to) {
		this.to = to;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public String getFrom() {
		return from;
	}

	public String getMsgId() {
		return msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	String conversationId() {
		return chatType == ChatType.GroupChat || direct == Direct.SEND ? to : from;
	}
}
