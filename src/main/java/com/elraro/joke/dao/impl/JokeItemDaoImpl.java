/*
 * Keeps jokes in the joke_list table through a DBHelper, where joke_is_favorite marks favorites
 * with 1 and other rows with 0. Both insert and addFavorite first call getJokeItem with the URL,
 * then either overwrite the found row through update or add a new one, so the URL serves as the
 * lookup key. Each method opens a database handle and closes it before returning, except the
 * cursor getters, whose database stays open for the caller's cursor. empty deletes only rows
 * flagged 0.
 */
package com.elraro.joke.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elraro.joke.dao.IJokeItemDao;
import com.elraro.joke.database.DBHelper;
import com.elraro.joke.model.JokeItem;

public class JokeItemDaoImpl implements IJokeItemDao {
	
	private DBHelper helper;
	
	public JokeItemDaoImpl(DBHelper helper) {
		this.helper = helper;
	}

	@Override
	public int insert(JokeItem item) {
		int result = 0;
		// For an existing URL the row is overwritten through update, whose boolean is dropped, so
		// the return stays 0 even when that update succeeds; only a fresh insert returns 1.
		JokeItem tmp = getJokeItem(item.getJokeUrl());
		if (tmp != null) {
			System.out.println("数据库表中已经存在该条段子 :: 进行更新");
			update(item);
		} else {
			SQLiteDatabase db = helper.getReadableDatabase();
			ContentValues contentValues = new ContentValues();
			contentValues.put("joke_title", item.getJokeTitle());
			contentValues.put("joke_url", item.getJokeUrl());
			contentValues.put("joke_note", item.getJokeNote());
			contentValues.put("time", item.getTime());
			// The item's flag is stored as given, so a plain insert can also create a favorite
			// row.
			contentValues.put("joke_is_favorite", item.getJokeIsFavorite());
			long rowId = db.insert("joke_list", null, contentValues);
			if (-1 != rowId) {
				result = 1;
			}
			db.close();
		}
		
		return result;
	}
	
	@Override
	public boolean remove(String url) {
		boolean result = false;
		SQLiteDatabase db = helper.getReadableDatabase();
		String whereClause = " joke_url = ?";
		String[] whereArgs = new String[] { url };
		// Deletes every row with this URL, favorite or not; true when at least one row went.
		int rowsAffected = db.delete("joke_list", whereClause, whereArgs);
		if (rowsAffected > 0) {
			result = true;
		}
		db.close();
		return result;
	}
	
	@Override
	public boolean update(JokeItem item) {
		boolean result = false;
		SQLiteDatabase db = helper.getReadableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("joke_title", item.getJokeTitle());
		// The URL is written back as the same value it is matched on below, so changing a joke's
		// URL takes a remove followed by a new insert, as FavoriteFragment's edit does.
		contentValues.put("joke_url", item.getJokeUrl());
		contentValues.put("joke_note", item.getJokeNote());
		contentValues.put("time", item.getTime());
		contentValues.put("joke_is_favorite", item.getJokeIsFavorite());
		String whereClause = " joke_url = ?";
		String[] whereArgs = new String[] { item.getJokeUrl() };
		// True if at least one row matched the URL; with no match nothing is written and the
		// result is false.
		int rowsAffected = db.update("joke_list", contentValues, whereClause, whereArgs);
		if (rowsAffected > 0) {
			result = true;
		}
		db.close();
		return result;
	}
	
	@Override
	public Cursor getFavoriteCursor() {
		SQLiteDatabase db = helper.getReadableDatabase();
		String[] columns = new String[] { "_id", "joke_title", "joke_url" };
		String selection = "joke_is_favorite=?"; 
		// Only rows flagged 1 come back, ordered by time descending; the database stays open for
		// the cursor, which the caller closes.
		String[] selectionArgs = new String[] { "1" };
		String orderBy = "time DESC";
		Cursor cursor = db.query("joke_list", columns, selection, selectionArgs, null, null, orderBy);
		return cursor;
	}

	@Override
	public JokeItem getJokeItem(String url) {
		JokeItem jokeItem = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		String[] columns = new String[] { "joke_title", "joke_url", "joke_note", "time", "joke_is_favorite" };
		String selection = "joke_url=?"; 
		String[] selectionArgs = new String[] { url };
		Cursor cursor = db.query("joke_list", columns, selection, selectionArgs, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			jokeItem = new JokeItem();
			jokeItem.setJokeTitle(cursor.getString(0));
			jokeItem.setJokeUrl(cursor.getString(1));
			jokeItem.setJokeNote(cursor.getString(2));
			jokeItem.setTime(cursor.getString(3));
			// The order of the columns array fixes indexes 0 to 4, with the favorite flag read as
			// an int from the last.
			jokeItem.setJokeIsFavorite(cursor.getInt(4));
		}
		if (cursor != null) {
			cursor.close();
		}
		db.close();
		
		return jokeItem;
	}

	@Override
	public boolean isFavoirite() {
		return false;
	}
	
	@Override
	public Cursor getCursor() {
		SQLiteDatabase db = helper.getReadableDatabase();
		String[] columns = new String[] { "_id", "joke_title", "joke_url", "time" };
		String orderBy = "time DESC";
		Cursor cursor = db.query("joke_list", columns, null, null, null, null, orderBy);
		return cursor;
	}

	@Override
	public boolean empty() {
		boolean result = false;
		SQLiteDatabase db = helper.getReadableDatabase();
		// Only rows flagged 0 are deleted, so favorites survive; true when any row was removed.
		String whereClause = "joke_is_favorite = ?";
		String[] whereArgs = new String[] { "0" };
		int rowsAffected = db.delete("joke_list", whereClause, whereArgs);
		if (rowsAffected > 0) {
			result = true;
		}
		db.close();
		return result;
	}


	@Override
	public int addFavorite(JokeItem item) {
		int result = 0;
		JokeItem tmp = getJokeItem(item.getJokeUrl());
		if (tmp != null) {
			System.out.println("数据库表中已经存在该条段子 :: 进行更新");
			// Same existing-URL branch as insert: update overwrites every field, the flag
			// included, and the method returns 0.
			update(item);
		} else {
			SQLiteDatabase db = helper.getReadableDatabase();
			ContentValues contentValues = new ContentValues();
			contentValues.put("joke_title", item.getJokeTitle());
			contentValues.put("joke_url", item.getJokeUrl());
			contentValues.put("joke_note", item.getJokeNote());
			contentValues.put("time", item.getTime());
			contentValues.put("joke_is_favorite", item.getJokeIsFavorite());
			// Only this path writes joke_is_empty, always as 1; insert and update leave that
			// column out.
			contentValues.put("joke_is_empty", 1);
			long rowId = db.insert("joke_list", null, contentValues);
			if (-1 != rowId) {
				result = 1;
			}
			db.close();
		}
		
		return result;
	}
}
