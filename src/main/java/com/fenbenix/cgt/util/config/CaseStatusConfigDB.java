package com.fenbenix.cgt.util.config;

/**
 * Reads case state names from the local "dictionary" table.
 */
public class CaseStatusConfigDB extends BaseXmlConfig {
	private static CaseStatusConfigDB caseStatusConfigDB = new CaseStatusConfigDB();

	public static CaseStatusConfigDB getInstance() {
		return caseStatusConfigDB;
	}

	public String getStatusNameById(String statusId) {
		throw new UnsupportedOperationException("CaseStatusConfigDB");
	}
}
