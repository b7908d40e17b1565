// Stand-in for the Easemob chat SDK 2.x group manager: groups are kept in memory.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMGroupManager {

	private static final EMGroupManager instance = new EMGroupManager();

	/** Group name to its members (the owner first), in creation order. */
	private final Map<String, List<String>> groups = new LinkedHashMap<String, List<String>>();

	public static EMGroupManager getInstance() {
		return instance;
	}

	/** The groups live in memory only, so they are always loaded. */
	public void loadAllGroups() {
	}

	public synchronized void createPublicGroup(String groupName, String desc, String[] members,
			boolean needApprovalRequired, int maxUsers) throws EaseMobException {
		String owner = EMChatManager.getInstance().getCurrentUser();
		if (owner == null) {
			throw new EaseMobException("not logged in");
		}
		if (groupName == null || groupName.isEmpty()) {
			throw new EaseMobException("group name is empty");
		}
		if (groups.containsKey(groupName)) {
			throw new EaseMobException("group already exists");
		}
		List<String> list = new ArrayList<String>();
		list.add(owner);
		if (members != null) {
			list.addAll(Arrays.asList(members));
		}
		if (list.size() > maxUsers) {
			throw new EaseMobException("too many members");
		}
		groups.put(groupName, list);
	}
}
