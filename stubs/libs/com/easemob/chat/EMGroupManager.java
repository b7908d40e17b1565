// Stand-in for the Easemob chat SDK 2.x group manager: groups are kept in memory.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class EMGroupManager {

	private static final EMGroupManager instance = new EMGroupManager();

	/** Every group, in creation order. */
	private final List<EMGroup> groups = new ArrayList<EMGroup>();

	public static EMGroupManager getInstance() {
		return instance;
	}

	/** The groups live in memory only, so they are always loaded. */
	public void loadAllGroups() {
	}

	/** The groups the logged-in user is a member of, in creation order. */
	public synchronized List<EMGroup> getAllGroups() {
		String user = EMChatManager.getInstance().getCurrentUser();
		List<EMGroup> list = new ArrayList<EMGroup>();
		for (EMGroup group : groups) {
			if (group.getMembers().contains(user)) {
				list.add(group);
			}
		}
		return list;
	}

	/** Makes a group owned by the logged-in user with the given members (duplicates dropped). */
	public synchronized EMGroup createPublicGroup(String groupName, String desc, String[] members,
			boolean needApprovalRequired, int maxUsers) throws EaseMobException {
		String owner = EMChatManager.getInstance().getCurrentUser();
		if (owner == null) {
			throw new EaseMobException("not logged in");
		}
		if (groupName == null || groupName.isEmpty()) {
			throw new EaseMobException("group name is empty");
		}
		Set<String> list = new LinkedHashSet<String>();
		list.add(owner);
		if (members != null) {
			for (String member : members) {
				list.add(member);
			}
		}
		if (list.size() > maxUsers) {
			throw new EaseMobException("too many members");
		}
		EMGroup group = new EMGroup(String.valueOf(groups.size() + 1), groupName, desc,
				new ArrayList<String>(list));
		groups.add(group);
		return group;
	}
}
