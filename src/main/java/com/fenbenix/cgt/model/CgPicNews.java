package com.fenbenix.cgt.model;

import java.util.List;

/**
 * The banner photos of the news page, read with Gson from the photoList answer.
 */
public class CgPicNews {
	public List<CgPicNew> photoList;

	public List<CgPicNew> getPhotoList() {
		return photoList;
	}

	/** One banner photo; it opens the news item with this id. */
	public static class CgPicNew {
		private String id;
		private String title;
		private String createTime;
		private String imgUrl;

		public String getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public String getCreateTime() {
			return createTime;
		}

		public String getImgUrl() {
			return imgUrl;
		}
	}
}
