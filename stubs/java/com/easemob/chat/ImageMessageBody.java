/*
 * Replacement for EaseMob's ImageMessageBody (the EaseMob chat SDK cannot be had here): a picture's local file.
 */
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends MessageBody {
	private final String localUrl;

	public ImageMessageBody(File file) {
		localUrl = file.getAbsolutePath();
	}

	public String getLocalUrl() {
		return localUrl;
	}
}
