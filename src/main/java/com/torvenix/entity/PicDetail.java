/*
 * Holds one picture detail view made of the current PicInfo and its next and previous neighbours,
 * each bound by fastjson to a key of the same name. Each of the three stays null when its key is
 * absent, so callers paging forward or back must check nextItem and preItem before use.
 */
package com.torvenix.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 笑话图片详情
 * 
 */
public class PicDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	// 当前页
	private PicInfo currentItem;

	// 后一页
	private PicInfo nextItem;

	// 前一页
	private PicInfo preItem;

	@JSONField(name = "currentItem")
	public PicInfo getCurrentItem() {
		return currentItem;
	}

	@JSONField(name = "currentItem")
	public void setCurrentItem(PicInfo currentItem) {
		this.currentItem = currentItem;
	}

	@JSONField(name = "nextItem")
	public PicInfo getNextItem() {
		return nextItem;
	}

	@JSONField(name = "nextItem")
	public void setNextItem(PicInfo nextItem) {
		this.nextItem = nextItem;
	}

	@JSONField(name = "preItem")
	public PicInfo getPreItem() {
		return preItem;
	}

	@JSONField(name = "preItem")
	public void setPreItem(PicInfo preItem) {
		this.preItem = preItem;
	}

}
