package com.torroren.mishu.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 提醒的 ContentProvider（NewAlarm.Columns.CONTENT_URI），读写与 NewAlarms 相同的表 newalarms2
 */
public class NewAlarmContentProvider extends ContentProvider {
	private static final int ALARMS = 1;
	private static final int ALARMS_ID = 2;
	private static final UriMatcher sURLMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sURLMatcher.addURI("com.torroren.mishu.newalarm", "newalarms2", ALARMS);
		sURLMatcher.addURI("com.torroren.mishu.newalarm", "newalarms2/#", ALARMS_ID);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	private SQLiteDatabase getDb() {
		return new NewAlarmProvider(getContext(), "sRoger_Db2", 3).getWritableDatabase();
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
		Cursor c = getDb().query("newalarms2", projection, where(uri, selection),
				selectionArgs, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return sURLMatcher.match(uri) == ALARMS_ID ? "vnd.android.cursor.item/newalarms2"
				: "vnd.android.cursor.dir/newalarms2";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long rowId = getDb().insert("newalarms2", null, values);
		Uri newUri = ContentUris.withAppendedId(uri, rowId);
		getContext().getContentResolver().notifyChange(newUri, null);
		return newUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = getDb().delete("newalarms2", where(uri, selection), selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = getDb().update("newalarms2", values, where(uri, selection), selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
