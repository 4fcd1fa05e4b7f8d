/*
 * Stand-in for the Easemob chat SDK's EMGroup (the SDK is not served by any registry): a public
 * group kept by EMGroupManager, with its id and its members (Easemob user names).
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {
	final String groupId;
	final List<String> members = new ArrayList<String>();

	EMGroup(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupId() {
		return groupId;
	}
}
