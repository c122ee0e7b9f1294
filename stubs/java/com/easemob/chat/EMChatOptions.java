/*
 * Replacement for EaseMob's EMChatOptions (the EaseMob chat SDK cannot be had here):
 * only the speaker option the voice player reads; voice is played on the speaker.
 */
package com.easemob.chat;

public final class EMChatOptions {
	public boolean getUseSpeaker() {
		// Fixed here, while the SDK returns what setUseSpeaker set.
		return true;
	}
}
