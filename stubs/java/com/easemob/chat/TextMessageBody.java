/*
 * Replacement for EaseMob's TextMessageBody (the EaseMob chat SDK cannot be had here): a text message's text.
 */
package com.easemob.chat;

public class TextMessageBody extends MessageBody {
	private final String message;

	public TextMessageBody(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
