/*
 * Stand-in for the Easemob chat SDK's EMGroupManager (the SDK is not served by any registry). The
 * public groups are kept in this process: each has an id given here and its members (Easemob user
 * names): the logged-in user who created it and the users added. Creating and leaving a group are
 * refused when nobody is logged in.
 */
package com.easemob.chat;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import com.easemob.exceptions.EaseMobException;

public class EMGroupManager {
	private static final EMGroupManager instance = new EMGroupManager();
	private final Map<String, EMGroup> groups = new HashMap<String, EMGroup>();
	private long lastId;

	public static EMGroupManager getInstance() {
		return instance;
	}

	public synchronized EMGroup createPublicGroup(String groupName, String desc, String[] members,
			boolean needApprovalRequired) throws EaseMobException {
		String owner = EMChatManager.getInstance().getCurrentUser();
		lastId = Math.max(lastId + 1, System.currentTimeMillis());
		EMGroup group = new EMGroup(String.valueOf(lastId));
		group.members.add(owner);
		addMembers(group, members);
		groups.put(group.groupId, group);
		return group;
	}

	public synchronized void addUsersToGroup(String groupId, String[] newmembers) throws EaseMobException {
		addMembers(getGroup(groupId), newmembers);
	}

	public synchronized void exitFromGroup(String groupId) throws EaseMobException {
		EMGroup group = getGroup(groupId);
		if (!group.members.remove(EMChatManager.getInstance().getCurrentUser())) {
			throw new EaseMobException("不是群组成员");
		}
	}

	private EMGroup getGroup(String groupId) throws EaseMobException {
		EMGroup group = groupId == null ? null : groups.get(groupId);
		if (group == null) {
			throw new EaseMobException("群组不存在：" + groupId);
		}
		return group;
	}

	private void addMembers(EMGroup group, String[] members) {
		for (String member : Arrays.asList(members)) {
			if (!group.members.contains(member)) {
				group.members.add(member);
			}
		}
	}
}
