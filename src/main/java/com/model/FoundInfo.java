/*
 * Plain holder of a link and a title, set through setters.
 */
package com.model;

public class FoundInfo {

	private String link;
	private String title;

	public void setLink(String link) {
		this.link = link;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
