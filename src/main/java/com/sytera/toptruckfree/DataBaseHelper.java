package com.sytera.toptruckfree;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The saved level results: table Levels with the level id, best stars and last time (ms).
 * GameData locks on this object around its reads and writes.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	public static final String[] TABLE_COLUMNS = {"id", "stars", "time"};

	public DataBaseHelper(Context context) {
		super(context, "toptruck.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE Levels (id INTEGER PRIMARY KEY, stars INTEGER, time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// only version 1 exists
	}

	/**
	 * The stored stars of the level, or -1 when the level has no row.
	 */
	public synchronized int getStarsForLevel(int id) {
		Cursor c = getReadableDatabase().query("Levels", new String[] {"stars"}, "id = ?",
				new String[] {String.valueOf(id)}, null, null, null);
		try {
			return c.moveToFirst() ? c.getInt(0) : -1;
		} finally {
			c.close();
		}
	}
}
