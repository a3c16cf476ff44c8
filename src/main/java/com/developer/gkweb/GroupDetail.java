/*
 * Plain holder for a group's id, name and contact count, stored as text.
 */
package com.developer.gkweb;

public class GroupDetail {
	int GroupId;
	String GroupName;
	String ContactCount;

	GroupDetail(int Id, String GName, String Count)
	{
		this.GroupId=Id;
		this.GroupName=GName;
		this.ContactCount=Count;
	}
}
