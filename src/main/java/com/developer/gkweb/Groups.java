/*
 * Pairs a contact group's id with its name, both set at construction.
 */
package com.developer.gkweb;

class Groups {
	public int GroupId;
	public String GroupName;
	
	public Groups(int id,String name)
	{
		this.GroupId=id;
		this.GroupName=name;	
	}


}
