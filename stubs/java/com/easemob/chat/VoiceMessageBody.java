/*
 * Replacement for EaseMob's VoiceMessageBody (the EaseMob chat SDK cannot be had here): a recording's local
 * file, its length in seconds and the address it was uploaded to.
 */
package com.easemob.chat;

import java.io.File;

public class VoiceMessageBody extends MessageBody {
	private final String localUrl;
	private final int length;
	private String remoteUrl;

	public VoiceMessageBody(File file, int length) {
		localUrl = file.getAbsolutePath();
		this.length = length;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}
}
