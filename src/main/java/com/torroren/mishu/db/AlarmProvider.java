/*
 * Content provider for the older alarm table that reuses all of NewAlarmContentProvider's query,
 * insert, update and delete logic and swaps only the table name and the database. Its own helper
 * opens alarms.db at version 1 and creates the alarms table on first use.
 */
package com.torroren.mishu.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 旧提醒模型的 ContentProvider（Alarm.Columns.CONTENT_URI），数据库 alarms.db 的表 alarms；
 * 读写与 NewAlarmContentProvider 相同
 */
public class AlarmProvider extends NewAlarmContentProvider {
	private SQLiteOpenHelper mOpenHelper;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, "alarms.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE alarms ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "hour INTEGER, "
					+ "minutes INTEGER, "
					+ "myear INTEGER, "
					+ "mmonth INTEGER, "
					+ "mday INTEGER, "
					+ "daysofweek INTEGER, "
					+ "alarmtime INTEGER, "
					+ "enabled INTEGER, "
					+ "message TEXT, "
					+ "alert TEXT, "
					+ "type INTEGER, "
					+ "cfrom INTEGER, "
					+ "orderid INTEGER, "
					+ "import INTEGER);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		// The helper is built once here and reused by getDb, which the inherited methods call for
		// every operation; the database file itself opens on the first getWritableDatabase.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	protected String table() {
		return "alarms";
	}

	@Override
	protected SQLiteDatabase getDb() {
		return mOpenHelper.getWritableDatabase();
	}
}
