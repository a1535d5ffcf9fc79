package com.torvenix.entity;

import java.io.Serializable;

/**
 * 解析json数据的实体,修改的变量值名称必须能和json里面的同名
 * 
 */
public class ChannelDetails implements Serializable {

	/**
	 * Unlike the other entities this value is not 1; changing it makes previously serialized
	 * instances fail to deserialize.
	 */
	private static final long serialVersionUID = -7487392669425359474L;

	private int id;

	/**
	 * Every field is an int, so a missing or null key leaves 0, never null.
	 */
	private int description;

	private int orderNo;

	private int tabBaseChannel;

	private int title;

	private int versionTwoTitle;

	private int linkUrl;

	private int searchLabel;

	private int imageUrl;

	private int brief;

	private int inputUser;

	private int submitDate;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getDescription() {
		return description;
	}

	public void setDescription(int description) {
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

	public int getTitle() {
		return title;
	}

	public void setTitle(int title) {
		this.title = title;
	}

	public int getVersionTwoTitle() {
		return versionTwoTitle;
	}

	public void setVersionTwoTitle(int versionTwoTitle) {
		this.versionTwoTitle = versionTwoTitle;
	}

	public int getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(int linkUrl) {
		this.linkUrl = linkUrl;
	}

	public int getSearchLabel() {
		return searchLabel;
	}

	public void setSearchLabel(int searchLabel) {
		this.searchLabel = searchLabel;
	}

	public int getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(int imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getBrief() {
		return brief;
	}

	public void setBrief(int brief) {
		this.brief = brief;
	}

	public int getInputUser() {
		return inputUser;
	}

	public void setInputUser(int inputUser) {
		this.inputUser = inputUser;
	}

	public int getSubmitDate() {
		return submitDate;
	}

	public void setSubmitDate(int submitDate) {
		this.submitDate = submitDate;
	}

}
