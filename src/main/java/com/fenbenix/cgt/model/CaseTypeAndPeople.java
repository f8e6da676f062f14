package com.fenbenix.cgt.model;

/**
 * A count per case type or person.
 */
public class CaseTypeAndPeople {
	private String name;
	private String count;

	public void setName(String name) {
		this.name = name;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
