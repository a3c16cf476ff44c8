/*
 * Holds one group's id, name, contact count and OptinGroup sub-groups, and renders as its name
 * plus count.
 */
package com.developer.gkweb;

import com.developer.gkweb.utility.OptinGroup;

import java.util.List;

class Group {

	int GroupId;
	String GroupName;
	List<OptinGroup> objSubGroup ;
	int ContactCount;

	public Group(int grpId, String title,int contactCount,List<OptinGroup> objSubGroup) 
	{			
		this.GroupId=grpId;
		this.GroupName=title;
		this.objSubGroup=objSubGroup;
		this.ContactCount=contactCount;
	}
	
	public String toString()
	{
		// For example, a group named Friends with 12 contacts gives "Friends[12]".
		return this.GroupName+"["+this.ContactCount+"]";
	}
	
	
}
