/*
 * Holds a voice joke listing response, with fastjson filling ptotal and list from keys of the same
 * names. Its shape mirrors AllJokeList but holds VoiceJokeInfo elements, and both setters store
 * their argument unchanged, null included.
 */
package com.torvenix.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 语音笑话列表实体类
 */
public class AllVoiceJokeInfos implements Serializable {

	private static final long serialVersionUID = 1L;

	// 数据总数
	private int ptotal;

	// 语音笑话
	private ArrayList<VoiceJokeInfo> list;

	@JSONField(name = "ptotal")
	public int getPtotal() {
		return ptotal;
	}

	@JSONField(name = "ptotal")
	public void setPtotal(int ptotal) {
		this.ptotal = ptotal;
	}

	@JSONField(name = "list")
	public ArrayList<VoiceJokeInfo> getList() {
		return list;
	}

	@JSONField(name = "list")
	public void setList(ArrayList<VoiceJokeInfo> list) {
		this.list = list;
	}

}
