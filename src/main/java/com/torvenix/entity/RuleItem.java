/*
 * Pairs a title with an array of content lines, set through the constructor or the public fields;
 * the constructor stores the array as passed, without copying it.
 */
package com.torvenix.entity;

public class RuleItem {
	public String title;
	public String[] content;

	public RuleItem() {

	}

	public RuleItem(String title, String[] content) {
		super();
		this.title = title;
		this.content = content;
	}

}
