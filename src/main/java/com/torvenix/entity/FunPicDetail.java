/*
 * A serializable holder for one PicInfo, which fastjson maps to and from the JSON key "items"
 * through the annotated getter and setter.
 */
package com.torvenix.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class FunPicDetail implements Serializable {

	private static final long serialVersionUID = 7208968248488970097L;
	private PicInfo item;

	@JSONField(name = "items")
	public PicInfo getItem() {
		return item;
	}

	@JSONField(name = "items")
	public void setItem(PicInfo item) {
		this.item = item;
	}

}
