/*
 * A plain data bean for one reminder entry, mapped to JSON by fastjson through a JSONField
 * annotation on every getter and setter. It keeps strings for an initiating side (photo, user id,
 * nickname, content) and a passive side (content, image), plus mentioned user ids and nicknames, a
 * record id, and integer width and height. Every method only reads or assigns its own field, so
 * the class enforces no rules and does no checks or conversion.
 */
package com.torvenix.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class Remind {

	/*
	 * 时间 date 主动发布者的照片 initiativePhoto 主动发布者的用户id initiativeUserId
	 * 主动发布者的昵称initiativeNickName 主动发布者的内容initiativeInfo 被动者的内容passivityInfo
	 * 被动方图片passivityImg @的用户id atIds @用户的nickName atNickNames
	 */

	private String date;
	private String initiativePhoto;
	private String initiativeUserId;
	private String initiativeNickName;
	private String initiativeInfo;
	private String passivityInfo;
	private String passivityImg;
	/**
	 * The mentioned ids are held in one String rather than a collection, so code that builds or
	 * reads it must agree on how several ids are joined.
	 */
	private String atIds;
	private String atNickNames;
	private String rid;
	/**
	 * Height and width are primitives, so they read as 0 when never set or absent from the JSON,
	 * while the String fields stay null.
	 */
	private int height;
	private int width;

	/**
	 * Each getter and setter names its JSON key explicitly, and here the key equals the property
	 * name. A rename must keep the annotation value, or the JSON format changes.
	 */
	@JSONField(name = "date")
	public String getDate() {
		return date;
	}

	@JSONField(name = "date")
	public void setDate(String date) {
		this.date = date;
	}

	@JSONField(name = "height")
	public int getHeight() {
		return height;
	}

	@JSONField(name = "height")
	public void setHeight(int height) {
		this.height = height;
	}

	@JSONField(name = "width")
	public int getWidth() {
		return width;
	}

	@JSONField(name = "width")
	public void setWidth(int width) {
		this.width = width;
	}
	@JSONField(name = "rid")
	public String getRid() {
		return rid;
	}
	@JSONField(name = "rid")
	public void setRid(String rid) {
		this.rid = rid;
	}

	@JSONField(name = "initiativePhoto")
	public String getInitiativePhoto() {
		return initiativePhoto;
	}
	@JSONField(name = "initiativePhoto")
	public void setInitiativePhoto(String initiativePhoto) {
		this.initiativePhoto = initiativePhoto;
	}

	@JSONField(name = "initiativeUserId")
	public String getInitiativeUserId() {
		return initiativeUserId;
	}
	@JSONField(name = "initiativeUserId")
	public void setInitiativeUserId(String initiativeUserId) {
		this.initiativeUserId = initiativeUserId;
	}

	@JSONField(name = "initiativeNickName")
	public String getInitiativeNickName() {
		return initiativeNickName;
	}

	@JSONField(name = "initiativeNickName")
	public void setInitiativeNickName(String initiativeNickName) {
		this.initiativeNickName = initiativeNickName;
	}

	@JSONField(name = "initiativeInfo")
	public String getInitiativeInfo() {
		return initiativeInfo;
	}

	@JSONField(name = "initiativeInfo")
	public void setInitiativeInfo(String initiativeInfo) {
		this.initiativeInfo = initiativeInfo;
	}
	@JSONField(name="passivityInfo")
	public String getPassivityInfo() {
		return passivityInfo;
	}
	@JSONField(name="passivityInfo")
	public void setPassivityInfo(String passivityInfo) {
		this.passivityInfo = passivityInfo;
	}
	@JSONField(name="passivityImg")
	public String getPassivityImg() {
		return passivityImg;
	}
	@JSONField(name="passivityImg")
	public void setPassivityImg(String passivityImg) {
		this.passivityImg = passivityImg;
	}
	@JSONField(name="atIds")
	public String getAtIds() {
		return atIds;
	}
	@JSONField(name="atIds")
	public void setAtIds(String atIds) {
		this.atIds = atIds;
	}
	@JSONField(name="atNickNames")
	public String getAtNickNames() {
		return atNickNames;
	}
	@JSONField(name="atNickNames")
	public void setAtNickNames(String atNickNames) {
		this.atNickNames = atNickNames;
	}
	
	
}
