/*
 * Replacement for EaseMob's MessageBody (the EaseMob chat SDK cannot be had here): what a message carries.
 */
package com.easemob.chat;

public abstract class MessageBody {
}
