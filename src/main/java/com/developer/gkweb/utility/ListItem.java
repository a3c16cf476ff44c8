/*
 * Holds one list row's title, description and image id, all set once by the constructor and read
 * only through getters.
 */
package com.developer.gkweb.utility;

public class ListItem {

	private String title;
	private String description;
	private int imageid;

	public ListItem(String title, String description, int imageid) {
		this.title = title;
		this.description = description;
		this.imageid = imageid;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public int getImageid() {
		return imageid;
	}
}
