/*
 * Carries one VideoDetailInfo that fastjson reads from the JSON key item, so the video detail
 * fields are parsed straight into that type.
 */
package com.torvenix.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class NearVideoJokeDetail implements Serializable {
	private static final long serialVersionUID = 7208968248488970097l;
	private VideoDetailInfo item;

	@JSONField(name = "item")
	public VideoDetailInfo getItem() {
		return item;
	}

	@JSONField(name = "item")
	public void setItem(VideoDetailInfo item) {
		this.item = item;
	}

}
