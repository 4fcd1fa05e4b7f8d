/*
 * Reads and writes notes in the items table through the shared DBOpenHelper. All list reads go
 * through query, which loads every matching row into NoteItem objects, newest modification first.
 * Every insert, update and delete ends by broadcasting a widget update so home screen widgets
 * redraw.
 */
package com.torroren.mishu.db;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 便签的数据管理：读写 items 表
 */
public class NoteDataManagerImpl {
	private static NoteDataManagerImpl mInstance;
	private Context mContext;

	private NoteDataManagerImpl(Context context) {
		mContext = context;
	}

	public static synchronized NoteDataManagerImpl getNoteDataManger(Context context) {
		Context appContext = context.getApplicationContext();
		// Keeps one instance per application context, the same way DBOpenHelper does.
		if (mInstance == null || mInstance.mContext != appContext) {
			mInstance = new NoteDataManagerImpl(appContext);
		}
		return mInstance;
	}

	private SQLiteDatabase getDb() {
		return DBOpenHelper.getInstance(mContext).getWritableDatabase();
	}

	private List<NoteItem> query(String selection, String[] args) {
		List<NoteItem> items = new ArrayList<NoteItem>();
		Cursor c = getDb().query(DBOpenHelper.TABLE_ITEMS,
				DBOpenHelper.NOTE_ALL_COLUMS, selection, args, null, null,
				DBOpenHelper.MODIFIED_DATE + " DESC");
		while (c.moveToNext()) {
			items.add(new NoteItem(c));
		}
		// The cursor is closed here, so callers get a plain list and no open cursor.
		c.close();
		return items;
	}

	/** 文件夹里的便签，根目录为 -1 */
	public List<NoteItem> getNotesFromFolder(int folderId) {
		return query(DBOpenHelper.PARENT_FOLDER + "=?",
				new String[] { String.valueOf(folderId) });
	}

	/** 内容含有 content 的便签 */
	public List<NoteItem> selNotesIncludeContent(String content) {
		return query(DBOpenHelper.IS_FOLDER + "=0 AND " + DBOpenHelper.CONTENT
				+ " LIKE ?", new String[] { "%" + content + "%" });
	}

	public NoteItem getNoteItem(int id) {
		List<NoteItem> items = query(DBOpenHelper.ID + "=?",
				new String[] { String.valueOf(id) });
		// Returns null when no row has that id.
		return items.isEmpty() ? null : items.get(0);
	}

	/** 星标便签，列 0 为 _id，列 1 为内容 */
	public Cursor queryXB() {
		// Unlike the list queries, this returns the open cursor, so the caller must close it.
		return getDb().query(DBOpenHelper.TABLE_ITEMS,
				DBOpenHelper.NOTE_ALL_COLUMS, DBOpenHelper.XINGBIAO + "=1", null,
				null, null, DBOpenHelper.MODIFIED_DATE + " DESC");
	}

	/** 新建便签，返回它的 id */
	public int insertNoteItem(NoteItem item) {
		// The new row id is written back into item; insert returns -1 on failure, and that value
		// is then stored and returned.
		item._id = (int) getDb().insert(DBOpenHelper.TABLE_ITEMS, null,
				item.toValues());
		updateWidget();
		return item._id;
	}

	public void updateNoteItem(NoteItem item) {
		getDb().update(DBOpenHelper.TABLE_ITEMS, item.toValues(),
				DBOpenHelper.ID + "=?", new String[] { String.valueOf(item._id) });
		updateWidget();
	}

	public void deleteNoteItem(NoteItem item) {
		getDb().delete(DBOpenHelper.TABLE_ITEMS, DBOpenHelper.ID + "=?",
				new String[] { String.valueOf(item._id) });
		updateWidget();
	}

	/** 便签变了，让便签桌面小部件重画 */
	private void updateWidget() {
		mContext.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
	}
}
