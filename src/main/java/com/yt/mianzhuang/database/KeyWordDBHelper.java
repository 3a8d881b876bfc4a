/*
 * Creates and opens the local SQLite file that holds the sensitive-word table, and
 * KeyWordDBManager reads and writes through it. The schema is built once in onCreate at version 1,
 * and the public column constants let the manager name columns without repeating strings.
 */
package com.yt.mianzhuang.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class KeyWordDBHelper extends SQLiteOpenHelper{
	private static final String DATABASE_NAME = "sensitiveword.db";
	private static final int DATABASE_INIT_VERSION = 1; 
	public static final String TABLE_NAME = "sensitiveword";


	// fields
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_WORDID = "wordid";
	public static final String COLUMN_VALUE = "value";
	public static final String COLUMN_UPDATETIME = "updatetime";

	
	
	public KeyWordDBHelper(Context context) {
		// The null cursor factory means default cursors are used, and the version number decides
		// whether onCreate or onUpgrade runs when the file is opened.
		super(context, DATABASE_NAME, null, DATABASE_INIT_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
            StringBuilder sb_sensitiveword = new StringBuilder();
            // IF NOT EXISTS makes the statement harmless if the table is already there; the column
            // order _id, wordid, value matters because KeyWordDBManager.insert fills values by
            // position.
            sb_sensitiveword.append("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(");
            sb_sensitiveword.append(COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,");
            // wordid has no unique constraint, so one wordid may appear on several rows.
            sb_sensitiveword.append(COLUMN_WORDID + " CHAR(50) NOT NULL, ");
            sb_sensitiveword.append(COLUMN_VALUE + " TEXT)");
            db.execSQL(sb_sensitiveword.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	
	
}
