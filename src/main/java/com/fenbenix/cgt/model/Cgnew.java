/*
 * Holds two groups of string properties behind getters and setters: a news or rule item (id,
 * title, creation time, image URL) and a real results row (the real* fields). Nothing here links
 * the two groups or checks any value.
 */
package com.fenbenix.cgt.model;

/**
 * A news or rule item (also a favourite kept in the local FinalDb), or a row of the real results
 * list (the real* fields).
 */
public class Cgnew {
	/**
	 * News item fields; a results row leaves these null unless they are set.
	 */
	private String newId;
	private String title;
	private String createTime;
	private String imgUrl;
	/**
	 * Results row fields; a news item leaves these null unless they are set.
	 */
	private String realResultId;
	private String realTitle;
	private String realState;
	private String realContent;
	private String realAddress;

	public String getNewId() {
		return newId;
	}

	public void setNewId(String newId) {
		this.newId = newId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getRealResultId() {
		return realResultId;
	}

	public void setRealResultId(String realResultId) {
		this.realResultId = realResultId;
	}

	public String getRealTitle() {
		return realTitle;
	}

	public void setRealTitle(String realTitle) {
		this.realTitle = realTitle;
	}

	public String getRealState() {
		return realState;
	}

	public void setRealState(String realState) {
		this.realState = realState;
	}

	public String getRealContent() {
		return realContent;
	}

	public void setRealContent(String realContent) {
		this.realContent = realContent;
	}

	public String getRealAddress() {
		return realAddress;
	}

	public void setRealAddress(String realAddress) {
		this.realAddress = realAddress;
	}
}
