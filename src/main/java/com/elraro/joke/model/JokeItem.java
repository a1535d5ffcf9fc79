/*
 * Serializable record for one joke, holding a title, a URL, a note that defaults to a fixed label,
 * a creation time and a favorite flag. Two items are equal when their URLs are equal.
 */
package com.elraro.joke.model;

import java.io.Serializable;

public class JokeItem implements Serializable {
	
	
	private static final long serialVersionUID = 123423424242L;
	
	
	private String jokeTitle;
	
	private String jokeUrl;
	
	private String jokeNote = "幽谷段子";
	
	/**
	 * Set once when the object is built, as the current time in milliseconds written as decimal
	 * text; setTime can replace it.
	 */
	private String time  = System.currentTimeMillis()+"";
	
	/**
	 * Starts at 0; the class itself gives no meaning to other values.
	 */
	private int jokeIsFavorite = 0;

	public JokeItem(){
		
	}
	
	public JokeItem(String title,String jokeUrl){
		this.jokeTitle = title;
		this.jokeUrl = jokeUrl;
	}
	
	public String getJokeTitle() {
		return jokeTitle;
	}

	public void setJokeTitle(String jokeTitle) {
		this.jokeTitle = jokeTitle;
	}

	public String getJokeUrl() {
		return jokeUrl;
	}

	public void setJokeUrl(String jokeUrl) {
		this.jokeUrl = jokeUrl;
	}

	public String getJokeNote() {
		return jokeNote;
	}

	public void setJokeNote(String jokeNote) {
		this.jokeNote = jokeNote;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getJokeIsFavorite() {
		return jokeIsFavorite;
	}

	public void setJokeIsFavorite(int jokeIsFavorite) {
		this.jokeIsFavorite = jokeIsFavorite;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean isEquals = false;
		// Only jokeUrl is compared, so two items with different titles, notes or times but the
		// same URL count as equal.
		if(o != null && o instanceof JokeItem){
			isEquals = this.jokeUrl.equals(((JokeItem)(o)).getJokeUrl());
		}
		return isEquals;
	}
	
	public String toString(){
		return "JokeTitle = "+this.jokeTitle+" jokeUrl = "+this.jokeUrl+" jokeNote = "+this.jokeNote+" time = "+this.time+" jokeIsFavorite = "+this.jokeIsFavorite;
	}
}
