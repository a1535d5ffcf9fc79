/*
 * Holds the text of one history entry; SearchAutoAdapter fills and filters it.
 */
package com.torvenix.entity;

/**
 * 一条搜索历史(搜索框下拉提示的一项)。
 */
public class SearchAutoData {

	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
