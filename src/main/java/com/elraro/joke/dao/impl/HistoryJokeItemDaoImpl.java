/*
 * Stores jokes in the history_list table through a DBHelper, opening a database handle per call
 * and closing it before returning. insert first looks the URL up with getJokeItem and adds a row
 * only when none exists, so rows added through it never repeat a URL. getCursor is the exception
 * that leaves its database open, because the returned cursor is read later by the caller.
 */
package com.elraro.joke.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elraro.joke.dao.IHistoryJokeItemDao;
import com.elraro.joke.database.DBHelper;
import com.elraro.joke.model.JokeItem;

public class HistoryJokeItemDaoImpl implements IHistoryJokeItemDao {
	
	private DBHelper helper;
	
	public HistoryJokeItemDaoImpl(DBHelper helper) {
		this.helper = helper;
	}

	@Override
	public int insert(JokeItem item) {
		int result = 0;
		// An existing row for this URL is left unchanged and the method returns 0; only a
		// successful new insert returns 1.
		JokeItem tmp = getJokeItem(item.getJokeUrl());
		if (tmp != null) {
			System.out.println("数据库历史表中已经存在该条段子 :: 进行更新");
		} else {
			SQLiteDatabase db = helper.getReadableDatabase();
			ContentValues contentValues = new ContentValues();
			contentValues.put("joke_title", item.getJokeTitle());
			contentValues.put("joke_url", item.getJokeUrl());
			contentValues.put("joke_note", item.getJokeNote());
			contentValues.put("time", item.getTime());
			// SQLiteDatabase.insert returns -1 on failure, otherwise the new row id.
			long rowId = db.insert("history_list", null, contentValues);
			if (-1 != rowId) {
				result = 1;
			}
			db.close();
		}
		
		return result;
	}
	
	@Override
	public JokeItem getJokeItem(String url) {
		JokeItem jokeItem = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		String[] columns = new String[] { "joke_title", "joke_url", "joke_note", "time" };
		String selection = "joke_url=?"; 
		String[] selectionArgs = new String[] { url };
		// Only the first matching row is read; the order of the columns array fixes the indexes 0
		// to 3 used below.
		Cursor cursor = db.query("history_list", columns, selection, selectionArgs, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			jokeItem = new JokeItem();
			jokeItem.setJokeTitle(cursor.getString(0));
			jokeItem.setJokeUrl(cursor.getString(1));
			jokeItem.setJokeNote(cursor.getString(2));
			jokeItem.setTime(cursor.getString(3));
		}
		if (cursor != null) {
			cursor.close();
		}
		db.close();
		
		return jokeItem;
	}
	
	@Override
	public Cursor getCursor() {
		SQLiteDatabase db = helper.getReadableDatabase();
		// _id is selected because Android cursor adapters require that column; rows are ordered by
		// time descending.
		String[] columns = new String[] { "_id", "joke_title", "joke_url", "time" };
		String orderBy = "time DESC";
		// The database is not closed here since that would invalidate the cursor; the caller owns
		// the cursor and closes it.
		Cursor cursor = db.query("history_list", columns, null, null, null, null, orderBy);
		return cursor;
	}


	@Override
	public boolean empty() {
		boolean result = false;
		SQLiteDatabase db = helper.getReadableDatabase();
		// A where clause of 1 matches every row, so the whole table is cleared; the result is true
		// only if at least one row was deleted.
		String whereClause = "1";
		int rowsAffected = db.delete("history_list", whereClause, null);
		if (rowsAffected > 0) {
			result = true;
		}
		db.close();
		return result;
	}
}
