package com.developer.gkweb;

/** A phone contact's number (as GroupSummary.GetManageNumber gives it) and name. */
class GroupContacts {
	String number;
	String name;

	GroupContacts(String number, String name) {
		this.number = number;
		this.name = name;
	}
}
