/*
 * Holds one channel record as a plain bean whose property names also serve as the JSON keys, since
 * no accessor carries a name annotation. A JSON parser that binds through these getters and
 * setters fills it, so renaming any accessor changes which key it reads. Unlike AdvertisementInfo,
 * orderNo here is an int and tabBaseChannel is an extra int, so the two classes are not
 * interchangeable for the same JSON.
 */
package com.torvenix.entity;

import java.io.Serializable;

/**
 * 解析json数据的实体,修改的变量值名称必须能和json里面的同名
 * 
 */
public class ChannelDetails implements Serializable {

	/**
	 * This is a fixed non-default value, and any change breaks reading instances serialized with
	 * the current class.
	 */
	private static final long serialVersionUID = -7487392669425359474L;

	private int id;

	/**
	 * The text fields stay null when the key is missing; the int fields stay 0.
	 */
	private String description;

	private int orderNo;

	/**
	 * This field appears only in this class among the advertisement and channel beans.
	 */
	private int tabBaseChannel;

	private String title;

	private String versionTwoTitle;

	private String linkUrl;

	private String searchLabel;

	private String imageUrl;

	private String brief;

	private String inputUser;

	private String submitDate;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(int orderNo) {
		this.orderNo = orderNo;
	}

	public int getTabBaseChannel() {
		return tabBaseChannel;
	}

	public void setTabBaseChannel(int tabBaseChannel) {
		this.tabBaseChannel = tabBaseChannel;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getVersionTwoTitle() {
		return versionTwoTitle;
	}

	public void setVersionTwoTitle(String versionTwoTitle) {
		this.versionTwoTitle = versionTwoTitle;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getSearchLabel() {
		return searchLabel;
	}

	public void setSearchLabel(String searchLabel) {
		this.searchLabel = searchLabel;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getInputUser() {
		return inputUser;
	}

	public void setInputUser(String inputUser) {
		this.inputUser = inputUser;
	}

	public String getSubmitDate() {
		return submitDate;
	}

	public void setSubmitDate(String submitDate) {
		this.submitDate = submitDate;
	}

}
