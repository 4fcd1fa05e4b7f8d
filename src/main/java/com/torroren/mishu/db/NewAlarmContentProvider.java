/*
 * Generic content provider over one SQLite table, where table() and getDb() pick the table and the
 * database and subclasses override both. Every operation builds its where clause with where(),
 * which narrows to one row when the uri ends in an id. Change notifications go to the uri used.
 */
package com.torroren.mishu.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 提醒的 ContentProvider（NewAlarm.Columns.CONTENT_URI），读写与 NewAlarms 相同的表 newalarms2。
 * uri 为 …/表名（全部）或 …/表名/_id（单条）；AlarmProvider 换了表和数据库。
 */
public class NewAlarmContentProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		return true;
	}

	protected String table() {
		return "newalarms2";
	}

	protected SQLiteDatabase getDb() {
		// Each call builds a new helper for sRoger_Db2 at version 3 and opens it writable.
		return new NewAlarmProvider(getContext(), "sRoger_Db2", 3).getWritableDatabase();
	}

	private static boolean single(Uri uri) {
		// For a uri whose path is newalarms2/5 there are two segments, so it counts as a single
		// row.
		return uri.getPathSegments().size() > 1;
	}

	/** 单条的 uri 把 _id 加到条件里 */
	private String where(Uri uri, String selection) {
		if (!single(uri)) {
			return TextUtils.isEmpty(selection) ? null : selection;
		}
		String idWhere = "_id=" + ContentUris.parseId(uri);
		// For id 5 and selection "enabled=1" this gives "_id=5 AND (enabled=1)"; parseId reads the
		// last segment and throws if it is not a number.
		return TextUtils.isEmpty(selection) ? idWhere : idWhere + " AND (" + selection + ")";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor c = getDb().query(table(), projection, where(uri, selection),
				selectionArgs, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return (single(uri) ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/") + table();
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long rowId = getDb().insert(table(), null, values);
		Uri newUri = ContentUris.withAppendedId(uri, rowId);
		getContext().getContentResolver().notifyChange(newUri, null);
		return newUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = getDb().delete(table(), where(uri, selection), selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = getDb().update(table(), values, where(uri, selection), selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
