/*
 * Content provider that exposes the items table to other components: each call goes straight to
 * the DBOpenHelper database and passes projection, selection and sort order through unchanged. The
 * uri matters only for the id appended on insert, and no change notifications are sent.
 */
package com.torroren.mishu.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * 便签的 ContentProvider（content://com.torroren.note），读写 items 表
 */
public class NoteProvider extends ContentProvider {
	public static final String AUTHORITY = "com.torroren.note";

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return DBOpenHelper.getInstance(getContext()).getReadableDatabase()
				.query(DBOpenHelper.TABLE_ITEMS, projection, selection,
						selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any uri.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = DBOpenHelper.getInstance(getContext()).getWritableDatabase()
				.insert(DBOpenHelper.TABLE_ITEMS, null, values);
		// The new row id is appended to the calling uri, so row 7 gives that uri followed by /7.
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return DBOpenHelper.getInstance(getContext()).getWritableDatabase()
				.delete(DBOpenHelper.TABLE_ITEMS, selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return DBOpenHelper.getInstance(getContext()).getWritableDatabase()
				.update(DBOpenHelper.TABLE_ITEMS, values, selection, selectionArgs);
	}
}
