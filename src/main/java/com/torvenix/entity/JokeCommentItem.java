/*
 * Wraps a response with a total key and an items key, and fastjson binds each of them to a single
 * JokeComment object; either field stays null when its key is missing.
 */
package com.torvenix.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class JokeCommentItem implements Serializable {
	private static final long serialVersionUID = 9313594623081007l;
	private JokeComment total;
	private JokeComment items;
	
	
	
	@JSONField(name = "total")
	public JokeComment getTotal() {
		return total;
	}
	@JSONField(name = "total")
	public void setTotal(JokeComment total) {
		this.total = total;
	}
	@JSONField(name = "items")
	public JokeComment getItems() {
		return items;
	}
	@JSONField(name = "items")
	public void setItems(JokeComment items) {
		this.items = items;
	}
	
	
}
