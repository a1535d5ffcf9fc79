/*
 * Holds a short URL, its long URL and a type string, each bound to a JSON key equal to its field
 * name by annotations on both accessors.
 */
package com.torvenix.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class ShortUrlInfo implements Serializable {
	private static final long serialVersionUID = -5143477760881196990l;
	private String url_short;

	@JSONField(name = "url_short")
	public String getUrl_short() {
		return url_short;
	}

	/**
	 * The parameter is named urlShort, but the JSON key stays url_short, because the annotation
	 * sets the key and the parameter name does not.
	 */
	@JSONField(name = "url_short")
	public void setUrl_short(String urlShort) {
		url_short = urlShort;
	}

	private String url_long;

	@JSONField(name = "url_long")
	public String getUrl_long() {
		return url_long;
	}

	@JSONField(name = "url_long")
	public void setUrl_long(String urlLong) {
		url_long = urlLong;
	}

	/**
	 * The type value is kept as an unparsed string, so no check on its value happens here.
	 */
	private String type;

	@JSONField(name = "type")
	public String getType() {
		return type;
	}

	@JSONField(name = "type")
	public void setType(String type) {
		this.type = type;
	}
}
