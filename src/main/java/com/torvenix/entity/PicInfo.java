/*
 * Holds one picture entry parsed by fastjson, with each accessor bound by @JSONField to the key of
 * the same name. It is Serializable so it can be passed between screens. It carries a small and a
 * full-size image address, the file suffix, and up and down counts as strings.
 */
package com.torvenix.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 一张趣图(趣图详情页使用)。标题是 UTF-8 URL 编码的。
 */
public class PicInfo implements Serializable {
	/**
	 * Pinned so that compatible changes to the fields keep serialized copies readable.
	 */
	private static final long serialVersionUID = -1296630911543817730L;

	private String id;
	private String title;
	private String content;
	private String imgSmallUrl; // 小图地址
	private String imgFileUrl; // 原图地址
	private String suffix; // 文件后缀
	private String up; // 顶数
	private String down; // 踩数

	@JSONField(name = "id")
	public String getId() {
		return id;
	}

	@JSONField(name = "id")
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Returns the title still URL-encoded; nothing in this class decodes it.
	 */
	@JSONField(name = "title")
	public String getTitle() {
		return title;
	}

	@JSONField(name = "title")
	public void setTitle(String title) {
		this.title = title;
	}

	@JSONField(name = "content")
	public String getContent() {
		return content;
	}

	@JSONField(name = "content")
	public void setContent(String content) {
		this.content = content;
	}

	@JSONField(name = "imgSmallUrl")
	public String getImgSmallUrl() {
		return imgSmallUrl;
	}

	@JSONField(name = "imgSmallUrl")
	public void setImgSmallUrl(String imgSmallUrl) {
		this.imgSmallUrl = imgSmallUrl;
	}

	@JSONField(name = "imgFileUrl")
	public String getImgFileUrl() {
		return imgFileUrl;
	}

	@JSONField(name = "imgFileUrl")
	public void setImgFileUrl(String imgFileUrl) {
		this.imgFileUrl = imgFileUrl;
	}

	@JSONField(name = "suffix")
	public String getSuffix() {
		return suffix;
	}

	@JSONField(name = "suffix")
	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	/**
	 * Counts are text and stay null when the key is absent.
	 */
	@JSONField(name = "up")
	public String getUp() {
		return up;
	}

	@JSONField(name = "up")
	public void setUp(String up) {
		this.up = up;
	}

	@JSONField(name = "down")
	public String getDown() {
		return down;
	}

	@JSONField(name = "down")
	public void setDown(String down) {
		this.down = down;
	}
}
