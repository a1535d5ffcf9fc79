/*
 * Holds one comment as a plain bean with a getter and a setter for each field. Both accessors of
 * every pair carry a fastjson JSONField name equal to the field name, so each JSON key maps one to
 * one onto a field. The initiative fields describe the user who wrote the comment, and the
 * passivity fields describe the user being answered. All ten fields are strings, date included, so
 * no parsing or formatting of values happens here.
 */
package com.torvenix.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class JokeComment implements Serializable {
	/**
	 * An explicit serial version, so Java serialization of this class does not depend on a
	 * compiler-computed value.
	 */
	private static final long serialVersionUID = 9313594623081006l;
	
	private String id;               // id:评论ID;
	private String content;          // content:评论内容;
	/**
	 * Only the parent id is stored here; the class holds no link to the parent object or to any
	 * child list.
	 */
	private String rid;              // rid:父评论ID;
	private String date;             // date:评论时间;
	private String initiativeNick;   // initiativeNick:主动评论者的昵称;
	private String initiativePhoto;  // initiativePhoto:主动评论者的头像;
	private String initiativeUserId; // initiativeUserId:主动评论者的用户id;
	private String passivityUserId;  //被主动用户id
	private String passivityNick;    //被主动者昵称
	private String passivityPhoto;   //被主动用户的图像

	/**
	 * The same key is declared on the getter and the setter, so reading and writing JSON both use
	 * id.
	 */
	@JSONField(name = "id")
	public String getId() {
		return id;
	}

	@JSONField(name = "id")
	public void setId(String id) {
		this.id = id;
	}

	@JSONField(name = "content")
	public String getContent() {
		return content;
	}

	@JSONField(name = "content")
	public void setContent(String content) {
		this.content = content;
	}

	@JSONField(name = "rid")
	public String getRid() {
		return rid;
	}

	@JSONField(name = "rid")
	public void setRid(String rid) {
		this.rid = rid;
	}

	@JSONField(name = "date")
	public String getDate() {
		return date;
	}

	@JSONField(name = "date")
	public void setDate(String date) {
		this.date = date;
	}

	@JSONField(name="initiativeNick")
	public String getInitiativeNick() {
		return initiativeNick;
	}

	@JSONField(name="initiativeNick")
	public void setInitiativeNick(String initiativeNick) {
		this.initiativeNick = initiativeNick;
	}

	@JSONField(name="initiativePhoto")
	public String getInitiativePhoto() {
		return initiativePhoto;
	}

	@JSONField(name="initiativePhoto")
	public void setInitiativePhoto(String initiativePhoto) {
		this.initiativePhoto = initiativePhoto;
	}
	
	@JSONField(name="initiativeUserId")
	public String getInitiativeUserId() {
		return initiativeUserId;
	}

	@JSONField(name="initiativeUserId")
	public void setInitiativeUserId(String initiativeUserId) {
		this.initiativeUserId = initiativeUserId;
	}

	
	/**
	 * When a response omits a passivity key, its setter is never called and the field stays null,
	 * so callers must handle a null nick, photo or user id.
	 */
	@JSONField(name="passivityUserId")
	public String getPassivityUserId() {
		return passivityUserId;
	}
    @JSONField(name="passivityUserId")
	public void setPassivityUserId(String passivityUserId) {
		this.passivityUserId = passivityUserId;
	}

    @JSONField(name="passivityNick")
	public String getPassivityNick() {
		return passivityNick;
	}

    @JSONField(name="passivityNick")
	public void setPassivityNick(String passivityNick) {
		this.passivityNick = passivityNick;
	}

    @JSONField(name="passivityPhoto")
	public String getPassivityPhoto() {
		return passivityPhoto;
	}

    @JSONField(name="passivityPhoto")
	public void setPassivityPhoto(String passivityPhoto) {
		this.passivityPhoto = passivityPhoto;
	}

	@Override
	public String toString() {
		// Prints every field in declaration order, and string concatenation shows null fields as
		// the text null; the result suits logging and is not meant to be parsed back.
		return "JokeComment [id=" + id + ", content=" + content + ", rid="
				+ rid + ", date=" + date + ", initiativeNick=" + initiativeNick
				+ ", initiativePhoto=" + initiativePhoto
				+ ", initiativeUserId=" + initiativeUserId
				+ ", passivityUserId=" + passivityUserId
				+ ", passivityNick=" + passivityNick
				+ ", passivityPhoto=" + passivityPhoto + "]";
	}
	
	
	
}
