/*
 * Carries one JokeInfo that fastjson reads from the JSON key item; the field is left null when the
 * response has no such key.
 */
package com.torvenix.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class NearJokeDetail implements Serializable {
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
