package com.fenbenix.cgt.model;

/**
 * A message to the inspector, as getMessageCountAndTop answers it; dateTime is
 * "yyyy-MM-dd HH:mm:ss".
 */
public class MessageModel extends BaseModel {
	private static final long serialVersionUID = 1L;
	private String title;
	private String content;
	private String dateTime;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	/** The day part of dateTime, e.g. "2026-11-01". */
	public String getDateTimeDate() {
		return dateTime.substring(0, 10);
	}

	/** The hour and minute of dateTime, e.g. "09:10". */
	public String getDateTimeTime() {
		return dateTime.substring(11, 16);
	}
}
