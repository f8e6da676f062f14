package com.fenbenix.cgt.model;

/**
 * An entry of the inspector's contact list.
 */
public class ContactModel extends BaseModel {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String number;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}
}
