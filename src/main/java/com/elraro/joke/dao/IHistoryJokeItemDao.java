/*
 * Declares URL-keyed operations on the history table: insert, lookup by URL, a row cursor and
 * clearing.
 */
package com.elraro.joke.dao;

import android.database.Cursor;

import com.elraro.joke.model.JokeItem;

public interface IHistoryJokeItemDao {
	public int insert(JokeItem item);
	
	public JokeItem getJokeItem(String url);
	
	public Cursor getCursor();
	
	public boolean empty();
}
