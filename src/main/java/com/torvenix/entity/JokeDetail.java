/*
 * Binds the JSON key items to a single JokeInfo held in item, whereas NearJokeDetail reads the
 * same type from the key item.
 */
package com.torvenix.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class JokeDetail implements Serializable {
	private static final long serialVersionUID = 7208968248488970097l;
	private JokeInfo item;

	@JSONField(name = "items")
	public JokeInfo getItem() {
		return item;
	}

	@JSONField(name = "items")
	public void setItem(JokeInfo item) {
		this.item = item;
	}

}
