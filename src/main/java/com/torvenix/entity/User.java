/*
 * Holds one user's profile as fastjson reads it from JSON or writes it to JSON, with each accessor
 * pair annotated with a key equal to the field name. Level and the three counters are ints, so
 * they read as 0 when a response omits them, while the string fields stay null. Nothing here
 * derives one field from another, so the fan and focus counts are stored exactly as received.
 */
package com.torvenix.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class User implements Serializable {
	/**
	 * A fixed serial version of 1 for Java serialization, so the stream does not depend on a value
	 * computed from the class layout.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	/**
	 * Sex is a free string; this class enforces no set of allowed values.
	 */
	private String sex;
	private int level;
	private String nickname;
	private int totalFocus; // 关注数
	private String relation; // 相互关系
	private String account;
	private String photo;
	private int totalFans; // 粉丝数
	/**
	 * Like the other counters, totalSms is a plain int with no range check, so negative values are
	 * kept just as they arrive.
	 */
	private int totalSms;
	private String userTitle;

	@JSONField(name = "id")
	public String getId() {
		return id;
	}

	@JSONField(name = "id")
	public void setId(String id) {
		this.id = id;
	}

	@JSONField(name = "sex")
	public String getSex() {
		return sex;
	}

	@JSONField(name = "sex")
	public void setSex(String sex) {
		this.sex = sex;
	}

	/**
	 * Level is an int, so a JSON level that is missing leaves 0, which cannot be told apart from a
	 * real level of 0.
	 */
	@JSONField(name = "level")
	public int getLevel() {
		return level;
	}

	@JSONField(name = "level")
	public void setLevel(int level) {
		this.level = level;
	}

	@JSONField(name = "nickname")
	public String getNickname() {
		return nickname;
	}

	@JSONField(name = "nickname")
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	@JSONField(name = "totalFocus")
	public int getTotalFocus() {
		return totalFocus;
	}

	@JSONField(name = "totalFocus")
	public void setTotalFocus(int totalFocus) {
		this.totalFocus = totalFocus;
	}

	@JSONField(name = "relation")
	public String getRelation() {
		return relation;
	}

	@JSONField(name = "relation")
	public void setRelation(String relation) {
		this.relation = relation;
	}

	@JSONField(name = "account")
	public String getAccount() {
		return account;
	}

	@JSONField(name = "account")
	public void setAccount(String account) {
		this.account = account;
	}

	@JSONField(name = "photo")
	public String getPhoto() {
		return photo;
	}

	@JSONField(name = "photo")
	public void setPhoto(String photo) {
		this.photo = photo;
	}

	@JSONField(name = "totalFans")
	public int getTotalFans() {
		return totalFans;
	}

	@JSONField(name = "totalFans")
	public void setTotalFans(int totalFans) {
		this.totalFans = totalFans;
	}

	@JSONField(name = "totalSms")
	public int getTotalSms() {
		return totalSms;
	}

	@JSONField(name = "totalSms")
	public void setTotalSms(int totalSms) {
		this.totalSms = totalSms;
	}

	@JSONField(name = "userTitle")
	public String getUserTitle() {
		return userTitle;
	}

	@JSONField(name = "userTitle")
	public void setUserTitle(String userTitle) {
		this.userTitle = userTitle;
	}

}
