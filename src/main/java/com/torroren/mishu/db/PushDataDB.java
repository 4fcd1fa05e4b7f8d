/*
 * Stores received push messages in one SQLite table, one row per message, through a single
 * writable handle opened in the constructor and shared by every method. Pushdata_save inserts a
 * row with whatever state it is given. Pushdata_count counts the rows still marked "unread", and
 * Pushdata_updatebyid switches one row to "read". The read methods return either every row as a
 * cursor or one row's url.
 */
package com.torroren.mishu.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 推送消息数据库：每条推送一行，列依次为 _ID, notifactionId（极光通知id）, time, title, content,
 * url（推送附带的网址，没有为 null）, extra（推送的附加字段）, state（"unread" 未读 / "read" 已读）。
 */
public class PushDataDB extends SQLiteOpenHelper {
	private static final String DB_NAME = "pushdata.db";
	public SQLiteDatabase sqlitedb;

	public PushDataDB(Context context) {
		super(context, DB_NAME, null, 1);
		// The database is opened here, once, on the calling thread, and every method below reuses
		// this handle.
		sqlitedb = getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table pushdatatable (_ID integer primary key autoincrement, notifactionId integer,"
				+ " time text, title text, content text, url text, extra text, state text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// 保存一条推送
	public void Pushdata_save(int notifactionId, String time, String title, String content, String url,
			String extra, String state) {
		ContentValues values = new ContentValues();
		values.put("notifactionId", notifactionId);
		values.put("time", time);
		values.put("title", title);
		values.put("content", content);
		values.put("url", url);
		values.put("extra", extra);
		values.put("state", state);
		sqlitedb.insert("pushdatatable", null, values);
	}

	// 全部推送
	public Cursor Pushdata_read() {
		// The caller owns the returned cursor and must close it. There is no ORDER BY, so row
		// order is not specified.
		return sqlitedb.rawQuery("select * from pushdatatable", null);
	}

	// 未读推送数
	public int Pushdata_count() {
		Cursor c = sqlitedb.rawQuery("select count(*) from pushdatatable where state = ?", new String[] { "unread" });
		// count(*) always yields one row, so the 0 fallback is only a guard. Rows whose state is
		// anything but "unread", null included, are not counted.
		int count = c.moveToNext() ? c.getInt(0) : 0;
		c.close();
		return count;
	}

	// 标为已读
	public void Pushdata_updatebyid(String _ID) {
		ContentValues values = new ContentValues();
		values.put("state", "read");
		sqlitedb.update("pushdatatable", values, "_ID = ?", new String[] { _ID });
	}

	public void Pushdata_delete(int _ID) {
		sqlitedb.delete("pushdatatable", "_ID = ?", new String[] { String.valueOf(_ID) });
	}

	// 推送附带的网址，没有时为 null
	public String Pushdata_readurl(String _ID) {
		Cursor c = sqlitedb.rawQuery("select url from pushdatatable where _ID = ?", new String[] { _ID });
		// null comes back both when no row has this _ID and when the row's url is null, so callers
		// cannot tell the two cases apart.
		String url = c.moveToNext() ? c.getString(0) : null;
		c.close();
		return url;
	}
}
