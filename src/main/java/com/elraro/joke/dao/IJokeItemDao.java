/*
 * Declares the URL-keyed joke store, where a favorite flag separates favorites from other rows and
 * lets clearing spare them.
 */
package com.elraro.joke.dao;

import android.database.Cursor;

import com.elraro.joke.model.JokeItem;

public interface IJokeItemDao {
	public int insert(JokeItem item);

	public int addFavorite(JokeItem item);
	
	public boolean remove(String url);
	
	public boolean update(JokeItem item);
	
	public Cursor getFavoriteCursor();

	public JokeItem getJokeItem(String url);
	
	public Cursor getCursor();

	public boolean isFavoirite();

	public boolean empty();
}
