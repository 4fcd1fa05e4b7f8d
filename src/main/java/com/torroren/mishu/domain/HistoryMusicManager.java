/*
 * Keeps a play history of ringtones in a private SQLite table, and each call opens and closes its
 * own connection through the inner helper. add removes any row with the same URL and then inserts
 * a fresh one, so the new row gets a larger autoincrement _id. query reads rows by _id descending,
 * which lists the most recently added tune first.
 */
package com.torroren.mishu.domain;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torroren.mishu.vo.MusicClassesDetailVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 铃声播放历史（表 historymusic），最近播放的在前，同一铃声只留一条
 */
public class HistoryMusicManager {

	private static final String TABLE = "historymusic";
	private DBHelper helper;

	public HistoryMusicManager(Context context) {
		helper = new DBHelper(context);
	}

	public void add(String musicUrl, String musicName, String addUserNick,
			String userAvatar) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Deleting first means a replayed tune moves to the top instead of appearing twice.
		db.delete(TABLE, "musicurl=?", new String[] { musicUrl });
		ContentValues values = new ContentValues();
		values.put("musicurl", musicUrl);
		values.put("musicname", musicName);
		values.put("addusernick", addUserNick);
		values.put("useravatar", userAvatar);
		db.insert(TABLE, null, values);
		db.close();
	}

	public List<MusicClassesDetailVo> query() {
		List<MusicClassesDetailVo> list = new ArrayList<MusicClassesDetailVo>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query(TABLE, new String[] { "musicurl",
				"musicname", "addusernick", "useravatar" }, null, null, null,
				null, "_id desc");
		// Indexes 0 to 3 follow the projection order above, not the table layout.
		while (cursor.moveToNext()) {
			MusicClassesDetailVo vo = new MusicClassesDetailVo();
			vo.setMusicUrl(cursor.getString(0));
			vo.setMusicName(cursor.getString(1));
			vo.setAddUserNick(cursor.getString(2));
			vo.setUserAvatar(cursor.getString(3));
			list.add(vo);
		}
		cursor.close();
		db.close();
		return list;
	}

	private static class DBHelper extends SQLiteOpenHelper {

		DBHelper(Context context) {
			super(context, "historymusic.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table " + TABLE
					+ " (_id integer primary key autoincrement, musicurl text,"
					+ " musicname text, addusernick text, useravatar text)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

}
