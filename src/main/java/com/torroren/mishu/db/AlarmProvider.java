package com.torroren.mishu.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 旧提醒模型的 ContentProvider（Alarm.Columns.CONTENT_URI），数据库 alarms.db 的表 alarms
 */
public class AlarmProvider extends ContentProvider {
	private static final int ALARMS = 1;
	private static final int ALARMS_ID = 2;
	private static final UriMatcher sURLMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sURLMatcher.addURI("com.torroren.mishu.alarm", "alarm", ALARMS);
		sURLMatcher.addURI("com.torroren.mishu.alarm", "alarm/#", ALARMS_ID);
	}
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
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	/** 单条的 uri 把 _id 加到条件里 */
	private String where(Uri uri, String selection) {
		if (sURLMatcher.match(uri) != ALARMS_ID) {
			return TextUtils.isEmpty(selection) ? null : selection;
		}
		String idWhere = "_id=" + ContentUris.parseId(uri);
		return TextUtils.isEmpty(selection) ? idWhere : idWhere + " AND (" + selection + ")";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor c = mOpenHelper.getReadableDatabase().query("alarms", projection,
				where(uri, selection), selectionArgs, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return sURLMatcher.match(uri) == ALARMS_ID ? "vnd.android.cursor.item/alarms"
				: "vnd.android.cursor.dir/alarms";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long rowId = mOpenHelper.getWritableDatabase().insert("alarms", null, values);
		Uri newUri = ContentUris.withAppendedId(uri, rowId);
		getContext().getContentResolver().notifyChange(newUri, null);
		return newUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mOpenHelper.getWritableDatabase().delete("alarms", where(uri, selection),
				selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = mOpenHelper.getWritableDatabase().update("alarms", values,
				where(uri, selection), selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
