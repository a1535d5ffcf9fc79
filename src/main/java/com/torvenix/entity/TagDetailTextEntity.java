package com.torvenix.entity;

import java.io.Serializable;

public class TagDetailTextEntity implements Serializable {
	private String SearchOption;// 标签字段
	private String imageUrl;
	private String title;

	/**
	 * @return the searchOption
	 */
	public String getSearchOption() {
		return SearchOption;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		// There is no id field: getId and setId read and write title, so setting an id replaces
		// the title.
		return title;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.title = id;
	}

	/**
	 * @param searchOption
	 *            the searchOption to set
	 */
	public void setSearchOption(String searchOption) {
		SearchOption = searchOption;
	}

	/**
	 * @return the imageUrl
	 */
	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * @param imageUrl
	 *            the imageUrl to set
	 */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

}
