/*
 * Replacement for EaseMob's EMGroupManager (the EaseMob chat SDK and its server cannot be had here):
 * groups created by the logged-in user, kept in memory.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public final class EMGroupManager {
	private static final EMGroupManager INSTANCE = new EMGroupManager();

	private final List<EMGroup> groups = new ArrayList<EMGroup>();
	private long lastId;

	private EMGroupManager() {
	}

	public static EMGroupManager getInstance() {
		return INSTANCE;
	}

	synchronized void reset() {
		groups.clear();
	}

	public synchronized List<EMGroup> getAllGroups() {
		return new ArrayList<EMGroup>(groups);
	}

	/** Makes a group of the logged-in user and the given member user names. */
	public EMGroup createPrivateGroup(String groupName, String desc, String[] members, boolean allowInvite) {
		String me = EMChatManager.getInstance().getCurrentUser();
		List<String> all = new ArrayList<String>();
		if (me != null) {
			all.add(me);
		}
		for (String m : members) {
			if (!all.contains(m)) {
				all.add(m);
			}
		}
		synchronized (this) {
			// The id is made here, unlike the SDK's server-given id: clock milliseconds, kept
			// above the last one.
			lastId = Math.max(lastId + 1, System.currentTimeMillis());
			EMGroup group = new EMGroup(String.valueOf(lastId), groupName, all);
			groups.add(group);
			return group;
		}
	}

	public synchronized EMGroup getGroup(String groupId) {
		for (EMGroup g : groups) {
			if (g.getGroupId().equals(groupId)) {
				return g;
			}
		}
		return null;
	}

	/** Leaves the group: it and its conversation are gone for the logged-in user. */
	public void exitFromGroup(String groupId) {
		synchronized (this) {
			groups.remove(getGroup(groupId));
		}
		EMChatManager.getInstance().deleteConversation(groupId);
	}
}
