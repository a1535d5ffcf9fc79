/*
 * Holds one advertisement record as plain string and int properties, which fastjson fills and
 * reads through the annotated getters and setters. Each @JSONField pair fixes the JSON key to the
 * exact property name, so renaming a Java method does not change the wire format. Nothing is
 * validated: every setter stores its argument as given, null included. Only id is numeric, while
 * orderNo and submitDate are kept as text, so callers handle any ordering or date parsing.
 */
package com.torvenix.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 广告实体类
 * 
 */
public class AdvertisementInfo implements Serializable {

	/**
	 * Fixed at 1; changing it makes instances serialized with the current value fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private int id;

	// 描述
	private String description;

	// 排序号
	private String orderNo;

	// 标题
	private String title;

	// 板块二级页标题
	private String versionTwoTitle;

	// 图片地址
	private String imageUrl;

	private String brief;

	// 活动提交人
	private String inputUser;

	// 提交时间
	private String submitDate;

	// 跳转地址
	private String linkUrl;

	// 查询标签
	private String searchLabel;

	/**
	 * Getter and setter carry the same name so reading and writing stay symmetric; if only one
	 * side were renamed, a serialize-then-parse round trip would lose the value.
	 */
	@JSONField(name = "id")
	public int getId() {
		return id;
	}

	@JSONField(name = "id")
	public void setId(int id) {
		this.id = id;
	}

	@JSONField(name = "description")
	public String getDescription() {
		return description;
	}

	@JSONField(name = "description")
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * The sort number is kept as a String, so comparing two values as text orders "10" before "9".
	 */
	@JSONField(name = "orderNo")
	public String getOrderNo() {
		return orderNo;
	}

	@JSONField(name = "orderNo")
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	@JSONField(name = "title")
	public String getTitle() {
		return title;
	}

	@JSONField(name = "title")
	public void setTitle(String title) {
		this.title = title;
	}

	@JSONField(name = "versionTwoTitle")
	public String getVersionTwoTitle() {
		return versionTwoTitle;
	}

	@JSONField(name = "versionTwoTitle")
	public void setVersionTwoTitle(String versionTwoTitle) {
		this.versionTwoTitle = versionTwoTitle;
	}

	@JSONField(name = "imageUrl")
	public String getImageUrl() {
		return imageUrl;
	}

	@JSONField(name = "imageUrl")
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	@JSONField(name = "brief")
	public String getBrief() {
		return brief;
	}

	@JSONField(name = "brief")
	public void setBrief(String brief) {
		this.brief = brief;
	}

	@JSONField(name = "inputUser")
	public String getInputUser() {
		return inputUser;
	}

	@JSONField(name = "inputUser")
	public void setInputUser(String inputUser) {
		this.inputUser = inputUser;
	}

	@JSONField(name = "submitDate")
	public String getSubmitDate() {
		return submitDate;
	}

	@JSONField(name = "submitDate")
	public void setSubmitDate(String submitDate) {
		this.submitDate = submitDate;
	}

	@JSONField(name = "linkUrl")
	public String getLinkUrl() {
		return linkUrl;
	}

	@JSONField(name = "linkUrl")
	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	@JSONField(name = "searchLabel")
	public String getSearchLabel() {
		return searchLabel;
	}

	@JSONField(name = "searchLabel")
	public void setSearchLabel(String searchLabel) {
		this.searchLabel = searchLabel;
	}

}
