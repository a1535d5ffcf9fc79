/*
 * Holds one edit-system entry parsed by fastjson, with each accessor bound by @JSONField to its
 * key. It is Serializable so it can travel whole in a Bundle or Intent, tags included.
 */
package com.torvenix.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 编辑系统的一条记录(频道、标签、滚动广告),来自 esChannelJson、esLinkJson、scrollAdJson 的 items。
 */
public class EditSystemField implements Serializable {
	/**
	 * Pinned so that compatible changes to the fields keep serialized copies readable.
	 */
	private static final long serialVersionUID = -6020458123966271443L;

	/**
	 * An absent id key leaves 0.
	 */
	private int id; // 频道 id
	private String title;
	private String imageUrl;
	private String linkUrl;
	private String brief;
	/**
	 * 该频道下的标签,由客户端填入,不来自 JSON。
	 */
	private ArrayList<TagDetailTextEntity> tagDetail;

	@JSONField(name = "id")
	public int getId() {
		return id;
	}

	@JSONField(name = "id")
	public void setId(int id) {
		this.id = id;
	}

	@JSONField(name = "title")
	public String getTitle() {
		return title;
	}

	@JSONField(name = "title")
	public void setTitle(String title) {
		this.title = title;
	}

	@JSONField(name = "imageUrl")
	public String getImageUrl() {
		return imageUrl;
	}

	@JSONField(name = "imageUrl")
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	@JSONField(name = "linkUrl")
	public String getLinkUrl() {
		return linkUrl;
	}

	@JSONField(name = "linkUrl")
	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	@JSONField(name = "brief")
	public String getBrief() {
		return brief;
	}

	@JSONField(name = "brief")
	public void setBrief(String brief) {
		this.brief = brief;
	}
	/**
	 * Excluded from JSON in both directions, but as an ordinary field it is still part of Java
	 * serialization.
	 */
	@JSONField(serialize = false, deserialize = false)
	public ArrayList<TagDetailTextEntity> getTagDetail() {
		return tagDetail;
	}

	@JSONField(serialize = false, deserialize = false)
	public void setTagDetail(ArrayList<TagDetailTextEntity> tagDetail) {
		this.tagDetail = tagDetail;
	}
}
