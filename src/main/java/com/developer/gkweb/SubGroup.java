/*
 * Holds one subgroup's id, name, contact count and its list of OptinGroup entries. toString
 * renders the name with the count in brackets, so a subgroup named Sales with 12 contacts gives
 * "Sales[12]".
 */
package com.developer.gkweb;

import com.developer.gkweb.utility.OptinGroup;

import java.util.List;

class SubGroup {
	int SubGroupId;
	String SubGroupName;
	List<OptinGroup> objSubGroup;
	int ContactCount;

	public SubGroup(int SubGroupId, String SubGroupName, int ContactCount,
			List<OptinGroup> objSubGroup) {
		this.SubGroupId = SubGroupId;
		this.SubGroupName = SubGroupName;
		this.objSubGroup = objSubGroup;
		this.ContactCount = ContactCount;

	}

	@Override
	public String toString() {
		return SubGroupName + "[" + ContactCount + "]";
	}
}
