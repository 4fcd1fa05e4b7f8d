/*
 * Creates the alarm table newalarms2 in whatever database name and version the caller passes.
 * onUpgrade just runs onCreate again, and because the statement uses IF NOT EXISTS, an existing
 * table and its rows are left as they are.
 */
package com.torroren.mishu.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 提醒数据库（sRoger_Db2）的表 newalarms2。
 * 列的顺序不能变：XingBiaoTiXingActivity 按位置读 3 alarmtime、17 beizu、18 lable。
 */
public class NewAlarmProvider extends SQLiteOpenHelper {

	/**
	 * The name and version come from the caller; NewAlarmContentProvider, for example, passes
	 * sRoger_Db2 and 3.
	 */
	public NewAlarmProvider(Context context, String name, int version) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS newalarms2 ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "enabled INTEGER, "
				+ "vibrate INTEGER, "
				+ "alarmtime TEXT, "
				+ "ismusicrep INTEGER, "
				+ "timetype INTEGER, "
				+ "message TEXT, "
				+ "alarmicon TEXT, "
				+ "alarmname TEXT, "
				+ "alarmtuichi TEXT, "
				+ "timedesc TEXT, "
				+ "webicon TEXT, "
				+ "alerturl TEXT, "
				+ "type INTEGER, "
				+ "cfrom INTEGER, "
				+ "import INTEGER, "
				+ "orderid INTEGER, "
				+ "beizu TEXT, "
				+ "lable TEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}
}
