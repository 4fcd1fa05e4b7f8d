/*
 * One note or folder row held in memory: the cursor constructor reads its columns by name, and
 * toValues turns it back into column values for insert and update. The getters format a short
 * title and the modified date and time for list rows.
 */
package com.torroren.mishu.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.format.DateFormat;

import java.util.Date;

/**
 * 一条便签（或便签文件夹），对应 items 表的一行
 */
public class NoteItem {
	/**
	 * Stays -1 until the row is inserted and insertNoteItem writes the new id back.
	 */
	public int _id = -1;
	public String content = "";
	public boolean isFileFolder = false;
	public int parentFolder = -1;
	public boolean xingbiao = false;
	public long createdDate;
	public long modifiedDate;

	public NoteItem() {
	}

	/** 从按 DBOpenHelper.NOTE_ALL_COLUMS 查询的游标读出当前行 */
	public NoteItem(Cursor c) {
		// Columns are found by name, so the cursor needs all of these columns, in any order.
		_id = c.getInt(c.getColumnIndex(DBOpenHelper.ID));
		content = c.getString(c.getColumnIndex(DBOpenHelper.CONTENT));
		isFileFolder = c.getInt(c.getColumnIndex(DBOpenHelper.IS_FOLDER)) == 1;
		parentFolder = c.getInt(c.getColumnIndex(DBOpenHelper.PARENT_FOLDER));
		xingbiao = c.getInt(c.getColumnIndex(DBOpenHelper.XINGBIAO)) == 1;
		createdDate = c.getLong(c.getColumnIndex(DBOpenHelper.CREATED_DATE));
		modifiedDate = c.getLong(c.getColumnIndex(DBOpenHelper.MODIFIED_DATE));
	}

	ContentValues toValues() {
		// Only these six columns are written; the background colour, alarm and widget columns keep
		// their table defaults on insert and are left unchanged on update.
		ContentValues values = new ContentValues();
		values.put(DBOpenHelper.CONTENT, content);
		values.put(DBOpenHelper.IS_FOLDER, isFileFolder ? 1 : 0);
		values.put(DBOpenHelper.PARENT_FOLDER, parentFolder);
		values.put(DBOpenHelper.XINGBIAO, xingbiao ? 1 : 0);
		values.put(DBOpenHelper.CREATED_DATE, createdDate);
		values.put(DBOpenHelper.MODIFIED_DATE, modifiedDate);
		return values;
	}

	/** 标题：便签内容的第一行，最多 20 个字 */
	public String getShortTitle() {
		String title = content == null ? "" : content.trim();
		int end = title.indexOf('\n');
		if (end >= 0) {
			// For "  Shopping list\nmilk", only the trimmed first line "Shopping list" is kept.
			title = title.substring(0, end);
		}
		if (title.length() > 20) {
			title = title.substring(0, 20);
		}
		return title;
	}

	/** 修改日期，如 2024年3月5日 */
	public String getDate(Context context) {
		return DateFormat.format("yyyy年M月d日", modifiedDate).toString();
	}

	/** 修改时间，按系统的时间格式 */
	public String getTime(Context context) {
		return DateFormat.getTimeFormat(context).format(new Date(modifiedDate));
	}
}
