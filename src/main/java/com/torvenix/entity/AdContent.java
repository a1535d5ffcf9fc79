/*
 * Holds one banner ad as fastjson reads it, with each getter and setter bound by @JSONField to the
 * JSON key of the same name. The icon and the large ad picture are nested objects that carry only
 * a url.
 */
package com.torvenix.entity;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 横幅广告的内容(BannerView 显示):标题、描述、图标、广告图、评分和落地页地址。
 */
public class AdContent {

	private String title;
	private String description;
	private Image icon;
	private Image adContent;// 广告大图
	/**
	 * A missing rating key leaves 0; the other fields stay null when their keys are absent.
	 */
	private float rating;
	private String landing_url;

	@JSONField(name = "title")
	public String getTitle() {
		return title;
	}

	@JSONField(name = "title")
	public void setTitle(String title) {
		this.title = title;
	}

	@JSONField(name = "description")
	public String getDescription() {
		return description;
	}

	@JSONField(name = "description")
	public void setDescription(String description) {
		this.description = description;
	}

	@JSONField(name = "icon")
	public Image getIcon() {
		return icon;
	}

	@JSONField(name = "icon")
	public void setIcon(Image icon) {
		this.icon = icon;
	}

	@JSONField(name = "adContent")
	public Image getAdContent() {
		return adContent;
	}

	@JSONField(name = "adContent")
	public void setAdContent(Image adContent) {
		this.adContent = adContent;
	}

	@JSONField(name = "rating")
	public float getRating() {
		return rating;
	}

	@JSONField(name = "rating")
	public void setRating(float rating) {
		this.rating = rating;
	}

	/**
	 * Bound explicitly to landing_url, so the snake_case key still matches if the accessor name
	 * changes.
	 */
	@JSONField(name = "landing_url")
	public String getLanding_url() {
		return landing_url;
	}

	@JSONField(name = "landing_url")
	public void setLanding_url(String landing_url) {
		this.landing_url = landing_url;
	}

	/**
	 * 一张广告图片。
	 */
	public static class Image {
		/**
		 * Only the url key is read from a picture object.
		 */
		private String url;

		@JSONField(name = "url")
		public String getUrl() {
			return url;
		}

		@JSONField(name = "url")
		public void setUrl(String url) {
			this.url = url;
		}
	}
}
