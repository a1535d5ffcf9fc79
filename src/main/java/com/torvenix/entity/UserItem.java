/*
 * Wraps a response whose total key and items key each hold one User object, bound by fastjson
 * through the annotated accessors; either field stays null when its key is missing.
 */
package com.torvenix.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class UserItem implements Serializable {
	private static final long serialVersionUID = 9313594623081007l;
	private User total;
	private User items;

	@JSONField(name = "total")
	public User getTotal() {
		return total;
	}

	@JSONField(name = "total")
	public void setTotal(User total) {
		this.total = total;
	}

	@JSONField(name = "items")
	public User getItems() {
		return items;
	}

	@JSONField(name = "items")
	public void setItems(User items) {
		this.items = items;
	}

}
