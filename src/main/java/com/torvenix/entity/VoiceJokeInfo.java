/*
 * Holds one voice joke or episode as an id, a title and an audio URL, and fastjson maps it to and
 * from JSON through the annotated accessors.
 */
package com.torvenix.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 一条有声笑话(或其中一集)。
 */
public class VoiceJokeInfo implements Serializable {
	/**
	 * Fixed so that serialized instances stay readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 7742019336207015284L;

	private String jokeId;
	private String title;
	private String playUrl; // 音频地址

	@JSONField(name = "jokeId")
	public String getJokeId() {
		return jokeId;
	}

	@JSONField(name = "jokeId")
	public void setJokeId(String jokeId) {
		this.jokeId = jokeId;
	}

	@JSONField(name = "title")
	public String getTitle() {
		return title;
	}

	@JSONField(name = "title")
	public void setTitle(String title) {
		this.title = title;
	}

	@JSONField(name = "playUrl")
	public String getPlayUrl() {
		return playUrl;
	}

	@JSONField(name = "playUrl")
	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}
}
