/*
 * Replacement for EaseMob's EMGroup (the EaseMob chat SDK cannot be had here): a group of the
 * in-memory chat, with its id, name and member user names.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public final class EMGroup {
	private final String groupId;
	private final String groupName;
	private final List<String> members;

	EMGroup(String groupId, String groupName, List<String> members) {
		this.groupId = groupId;
		this.groupName = groupName;
		this.members = members;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public List<String> getMembers() {
		return new ArrayList<String>(members);
	}
}
