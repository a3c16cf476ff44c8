package com.developer.gkweb.utility;

import java.util.List;

/** An opt-in group or subgroup as the portal's optingroups JSON gives it (read by Gson). */
public class OptinGroup {

	private int GroupId;
	private String GroupName;
	private int ContactsCount;
	private List<OptinGroup> OptinSubGroups;

	public int getGroupId() {
		return GroupId;
	}

	public String getGroupName() {
		return GroupName;
	}

	public int getContactsCount() {
		return ContactsCount;
	}

	public List<OptinGroup> getOptinSubGroups() {
		return OptinSubGroups;
	}
}
