/*
 * Holds one page of news results: the current page and the total count as strings, a success flag,
 * and the list of Cgnew entries.
 */
package com.fenbenix.cgt.model;

import java.util.List;

public class CgNews{
	private String currentPage;//返回当前页
	private String newstotalCount;//返回总页数
	private boolean success;
	/**
	 * Stays null until setCgNews is called.
	 */
	private List<Cgnew> cgNews;
	public List<Cgnew> getCgNews() {
		return cgNews;
	}
	public void setCgNews(List<Cgnew> cgNews) {
		this.cgNews = cgNews;
	}
	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	public String getCurrentPage() {
		return currentPage;
	}
	public void setCurrentPage(String currentPage) {
		this.currentPage = currentPage;
	}
	public String getNewstotalCount() {
		return newstotalCount;
	}
	public void setNewstotalCount(String newstotalCount) {
		this.newstotalCount = newstotalCount;
	}
	
	
}
