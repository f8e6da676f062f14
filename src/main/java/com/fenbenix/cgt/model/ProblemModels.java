/*
 * Carries one page of feedback items: the page number and total count as text, plus the items; it
 * has setters only, so nothing here reads them.
 */
package com.fenbenix.cgt.model;

import java.util.List;

/**
 * One page of feedback items.
 */
public class ProblemModels {
	private String currentPage;
	private String problemsTotalCount;
	private List<ProblemModel> problemModels;

	public void setCurrentPage(String currentPage) {
		this.currentPage = currentPage;
	}

	public void setProblemsTotalCount(String problemsTotalCount) {
		this.problemsTotalCount = problemsTotalCount;
	}

	public void setProblemModels(List<ProblemModel> problemModels) {
		this.problemModels = problemModels;
	}
}
