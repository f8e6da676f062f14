/*
 * Holds one feedback item's id, title, content and time as strings; it has setters only, so
 * nothing here reads them back.
 */
package com.fenbenix.cgt.model;

/**
 * A feedback item.
 */
public class ProblemModel {
	private String id;
	private String title;
	private String content;
	private String time;

	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
