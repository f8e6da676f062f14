package com.fenbenix.cgt.model;

import java.util.HashMap;
import java.util.List;

/**
 * One page of a list answer; each row is a map of the item's keys to their text.
 */
public class PagModel {
	private String currentPage;
	private String totalCount;
	private List<HashMap<String, String>> dataList;

	public void setCurrentPage(String currentPage) {
		this.currentPage = currentPage;
	}

	public String getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(String totalCount) {
		this.totalCount = totalCount;
	}

	public List<HashMap<String, String>> getDataList() {
		return dataList;
	}

	public void setDataList(List<HashMap<String, String>> dataList) {
		this.dataList = dataList;
	}
}
