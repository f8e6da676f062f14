package com.fenbenix.cgt.model;

/**
 * A count of the user's reports in one state (tempName).
 */
public class SelfCenter {
	private String tempName;
	private String count;

	public String getTempName() {
		return tempName;
	}

	public void setTempName(String tempName) {
		this.tempName = tempName;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
