/*
 * Groups the voice item that was clicked, a count and the list of voice items in the same set,
 * bound by fastjson to the JSON keys sound, ptotal and list.
 */
package com.torvenix.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;

public class VoiceEachSetDetail implements Serializable{
	
	/*
	 * 声音(当前点击的声音)
	 */
	private VoiceJokeInfo sound;
	
	/*
	 *专辑总数
	 */
	private int ptotal;
	/*
	 * 当前专辑内声音集合
	 */
	private ArrayList<VoiceJokeInfo> list;

	@JSONField(name = "sound")
	public VoiceJokeInfo getSound() {
		return sound;
	}

	@JSONField(name = "sound")
	public void setSound(VoiceJokeInfo sound) {
		this.sound = sound;
	}

	@JSONField(name = "ptotal")
	public int getPtotal() {
		return ptotal;
	}

	@JSONField(name = "ptotal")
	public void setPtotal(int ptotal) {
		this.ptotal = ptotal;
	}

	/**
	 * Returns the list by reference, so a caller's changes to it change this object's list; the
	 * list is null when the key is missing.
	 */
	@JSONField(name = "list")
	public ArrayList<VoiceJokeInfo> getList() {
		return list;
	}

	@JSONField(name = "list")
	public void setList(ArrayList<VoiceJokeInfo> list) {
		this.list = list;
	}

	/**
	 * The serial version is declared after the accessors, and its position in the class has no
	 * effect on serialization.
	 */
	private static final long serialVersionUID = -9068771520284516159L;


}
