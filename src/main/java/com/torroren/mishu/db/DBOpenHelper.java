/*
 * Opens the notes database and defines the items table: the column name constants, the full column
 * list used for queries, and the create statement with its defaults. getInstance keeps one helper
 * per application context, and NoteDataManagerImpl and NoteProvider both go through it.
 */
package com.torroren.mishu.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 便签数据库，便签存放在 items 表中
 */
public class DBOpenHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "notes.db";
	private static final int DB_VERSION = 1;

	public static final String TABLE_ITEMS = "items";

	public static final String ID = "_id";
	public static final String CONTENT = "content";
	public static final String BG_COLOR = "bg_color";
	/**
	 * Stored as 0 or 1; NoteItem reads 1 as true.
	 */
	public static final String IS_FOLDER = "is_folder";
	/**
	 * The default of -1 marks a note at the top level, the value getNotesFromFolder uses for the
	 * root.
	 */
	public static final String PARENT_FOLDER = "parent_folder";
	public static final String NOTES_COUNT = "notes_count";
	public static final String ALARM_ENABLE = "alarm_enable";
	public static final String ALARM_TIME = "alarm_time";
	public static final String XINGBIAO = "xingbiao";
	public static final String WIDGET_ID = "widget_id";
	public static final String WIDGET_TYPE = "widget_type";
	public static final String CREATED_DATE = "created_date";
	public static final String MODIFIED_DATE = "modified_date";

	/** items 表的全部列，游标下标即此次序：0 为 _id，1 为便签内容，12 为修改时间 */
	public static final String[] NOTE_ALL_COLUMS = new String[] { ID, CONTENT,
			BG_COLOR, IS_FOLDER, PARENT_FOLDER, NOTES_COUNT, ALARM_ENABLE,
			ALARM_TIME, XINGBIAO, WIDGET_ID, WIDGET_TYPE, CREATED_DATE,
			MODIFIED_DATE };

	private static DBOpenHelper mInstance;
	private Context mContext;

	private DBOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		mContext = context;
	}

	public static synchronized DBOpenHelper getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		// Only the application context is stored, so the helper never holds an activity; a new
		// helper is built only when that context differs from the stored one.
		if (mInstance == null || mInstance.mContext != appContext) {
			mInstance = new DBOpenHelper(appContext);
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_ITEMS + " (" + ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + CONTENT + " TEXT, "
				+ BG_COLOR + " INTEGER DEFAULT 0, " + IS_FOLDER
				+ " INTEGER DEFAULT 0, " + PARENT_FOLDER + " INTEGER DEFAULT -1, "
				+ NOTES_COUNT + " INTEGER DEFAULT 0, " + ALARM_ENABLE
				+ " INTEGER DEFAULT 0, " + ALARM_TIME + " INTEGER DEFAULT 0, "
				+ XINGBIAO + " INTEGER DEFAULT 0, " + WIDGET_ID
				+ " INTEGER DEFAULT 0, " + WIDGET_TYPE + " INTEGER DEFAULT 0, "
				+ CREATED_DATE + " INTEGER, " + MODIFIED_DATE + " INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
