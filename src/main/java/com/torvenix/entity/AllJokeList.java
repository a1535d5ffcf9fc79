/*
 * Carries a joke list response, with ptotal and list mapped by fastjson to JSON keys of the same
 * names. The setters store the given ArrayList reference directly, so later changes to that list
 * show through getList.
 */
package com.torvenix.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 全部笑话列表实体类
 */
public class AllJokeList implements Serializable {

	private static final long serialVersionUID = 1L;

	private int ptotal;

	private ArrayList<JokeInfo> list;

	@JSONField(name = "ptotal")
	public int getPtotal() {
		return ptotal;
	}

	@JSONField(name = "ptotal")
	public void setPtotal(int ptotal) {
		this.ptotal = ptotal;
	}
	
	@JSONField(name = "list")
	public ArrayList<JokeInfo> getList() {
		return list;
	}

	@JSONField(name = "list")
	public void setList(ArrayList<JokeInfo> list) {
		this.list = list;
	}

}
