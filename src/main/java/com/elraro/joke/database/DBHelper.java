/*
 * Opens the joke.db SQLite database at schema version 2 and, when the file is first created, runs
 * statements read from a db.json classpath resource inside one transaction. getCreateSQL parses
 * that resource as a JSON object whose create_table_sql array holds objects with a table string,
 * each string being one SQL statement. onUpgrade is empty, so a version change leaves existing
 * tables as they are.
 */
package com.elraro.joke.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class DBHelper extends SQLiteOpenHelper {
	
	public DBHelper(Context context) {
		super(context, "joke.db", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.beginTransaction();
		try {
			// getCreateSQL returns null if reading or parsing fails, and then no table is created
			// yet the transaction still commits; it is called twice here, reading the resource
			// each time.
			if (getCreateSQL() != null) {
				for (String sql : getCreateSQL()) {
					db.execSQL(sql);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	/** Reads the table creation statements from the bundled db.json resource. */
	public String[] getCreateSQL() {
		InputStream in = this.getClass().getClassLoader().getResourceAsStream("db.json");
		byte[] buffer = new byte[1024];
		int len = 0;
		StringBuffer sb = new StringBuffer();
		try {
			while (-1 != (len = in.read(buffer))) {
				sb.append(new String(buffer, 0, len));
			}
			String json = sb.toString();
			JSONArray jsonArray = new JSONObject(json).getJSONArray("create_table_sql");
			String[] sql = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				String table = jsonArray.getJSONObject(i).getString("table");
				sql[i] = table;
			}
			return sql;
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

}
