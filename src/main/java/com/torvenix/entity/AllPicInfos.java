/*
 * Holds a picture listing response with a count and PicInfo items, bound by fastjson to the keys
 * total and items. Nothing checks that total matches items.size(), because the two are set
 * independently.
 */
package com.torvenix.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 笑话图片列表实体类
 * 
 */
public class AllPicInfos implements Serializable {

	private static final long serialVersionUID = 1L;

	// 数据总数
	private int total;

	// 图片信息
	private ArrayList<PicInfo> items;

	@JSONField(name = "total")
	public int getTotal() {
		return total;
	}

	@JSONField(name = "total")
	public void setTotal(int total) {
		this.total = total;
	}

	@JSONField(name = "items")
	public ArrayList<PicInfo> getItems() {
		return items;
	}

	@JSONField(name = "items")
	public void setItems(ArrayList<PicInfo> items) {
		this.items = items;
	}

}
