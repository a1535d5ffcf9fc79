/*
 * Binds the JSON key items to one JokeInfo stored in item, the same mapping JokeDetail uses, but
 * as its own type.
 */
package com.torvenix.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class VideoJokeDetail implements Serializable {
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
