/*
 * Wraps one page of advertisement results as fastjson reads it, with the count from the JSON key
 * total and the records from result. The list is stored and returned as the same reference, and it
 * stays null when the key is absent.
 */
package com.torvenix.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 广告列表实体类
 */
public class AdvertisementInfoList implements Serializable {

	private static final long serialVersionUID = 1L;

	private int total;

	private ArrayList<AdvertisementInfo> result;

	@JSONField(name = "total")
	public int getTotal() {
		return total;
	}

	@JSONField(name = "total")
	public void setTotal(int total) {
		this.total = total;
	}

	@JSONField(name = "result")
	public ArrayList<AdvertisementInfo> getResult() {
		return result;
	}

	@JSONField(name = "result")
	public void setResult(ArrayList<AdvertisementInfo> result) {
		this.result = result;
	}

}
