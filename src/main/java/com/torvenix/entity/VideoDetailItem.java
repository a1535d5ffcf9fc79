/*
 * Carries one JokeInfo that fastjson reads from the JSON key item; it has the same shape as
 * NearJokeDetail but is a separate type.
 */
package com.torvenix.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * @Description:用于获取item
 */
public class VideoDetailItem implements Serializable {
	private static final long serialVersionUID = 7208968248488970097l;
	private JokeInfo item;

	@JSONField(name = "item")
	public JokeInfo getItem() {
		return item;
	}

	@JSONField(name = "item")
	public void setItem(JokeInfo item) {
		this.item = item;
	}

}
