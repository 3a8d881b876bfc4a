/*
 * Wraps one writable connection to the sensitive-word table and offers clear, insert, delete by
 * word id, read-all and update by word id. The connection is opened in the constructor and kept
 * until closeDB, and no other method should run after that. Every method is synchronized on the
 * instance, so calls on one manager run one at a time.
 */
package com.yt.mianzhuang.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.yt.mianzhuang.sensitivewords.Keyword;

import java.util.ArrayList;
import java.util.List;

/**
 * 敏感词表的数据库操作
 */
@SuppressLint("SimpleDateFormat")
public class KeyWordDBManager {

	private KeyWordDBHelper dbHelper;
	private SQLiteDatabase db;

	public KeyWordDBManager(Context context) {
		dbHelper = new KeyWordDBHelper(context);
		// On first use this may create the file and run KeyWordDBHelper.onCreate.
		db = dbHelper.getWritableDatabase();
	}
	public synchronized void cleanAllData() {
		// A null where clause matches every row, so the table is emptied but kept.
		db.delete(KeyWordDBHelper.TABLE_NAME, null, null);
	}

	
	/** 插入一条数据
	 *
	 * @param  wordId 
	 * @param  value 
	 */
	public synchronized void insert(String wordId,String value) {
		db.beginTransaction(); // 开始事务
		try {
		// 插入操作的SQL语句
		String sql = "INSERT INTO " + KeyWordDBHelper.TABLE_NAME
				+ " VALUES(null,?,?)";
		// The null goes into _id so SQLite assigns the next key, and the two arguments bind by
		// position to wordid and then value.
		db.execSQL(sql, new Object[] { wordId, value });

		db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} finally {
		db.endTransaction(); // 处理完成
		}
	}

	/** 按wordId删除数据
	 *
	 * @param  wordId
	 */
	public synchronized void delete(String wordId) {
		// Removes every row with that wordId, since the column is not unique; if nothing matches,
		// nothing is deleted.
		db.delete(KeyWordDBHelper.TABLE_NAME,
				KeyWordDBHelper.COLUMN_WORDID + "=?",
				new String[] { wordId });
	}

	/** 查询所有的数据
	 *
	 *
	 * @return
	 */
	public synchronized List<Keyword> query() {
		ArrayList<Keyword> wordlist = new ArrayList<Keyword>();

		Cursor c = db.rawQuery("SELECT * FROM " + KeyWordDBHelper.TABLE_NAME, null);
		while (c.moveToNext()) {
			// Only wordid and value are copied into each Keyword, and _id is ignored.
			Keyword keyword = new Keyword(c.getString(c.getColumnIndex(KeyWordDBHelper.COLUMN_WORDID)),c.getString(c.getColumnIndex(KeyWordDBHelper.COLUMN_VALUE)));
		
			wordlist.add(keyword);
		}
		c.close();
		// An empty table gives an empty list, never null.
		return wordlist;
	}

	/**
	 * 按wordId更新value
	 *
	 * @param  wordId  keyword name
	 * @param  value  keyword value
	 */
	public synchronized void update(String wordId,String value) {
		ContentValues cv = new ContentValues();
		cv.put(KeyWordDBHelper.COLUMN_VALUE, value);
		// Changes value on every row with that wordId; if none match, no row is added.
		db.update(KeyWordDBHelper.TABLE_NAME, cv,
				KeyWordDBHelper.COLUMN_WORDID + " = ?", new String[] { wordId });
	}
	

	public synchronized void closeDB() {
		db.close();
	}

}
