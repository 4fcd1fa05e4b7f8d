/*
 * Holds one reminder of the older model as public fields. The default constructor fills it for a
 * new reminder, and the cursor constructor fills it from a row of the provider at
 * Columns.CONTENT_URI. DaysOfWeek packs the weekly repeat into seven bits, with Monday as bit 0.
 * Alarms uses those bits both for the text shown to the user and to find how many days ahead the
 * next repeat falls.
 */
package com.torroren.mishu.domain;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.Calendar;

/**
 * 旧的提醒模型，存在 Alarm.Columns.CONTENT_URI（db.AlarmProvider）里
 */
public final class Alarm {

	public static class Columns implements BaseColumns {
		public static final Uri CONTENT_URI = Uri
				.parse("content://com.torroren.mishu.alarm/alarm");

		/**
		 * Alarm(Cursor) looks every column up by name, so a query must project these columns, but
		 * their order here does not matter.
		 */
		public static final String[] ALARM_QUERY_COLUMNS = { _ID, "hour",
				"minutes", "myear", "mmonth", "mday", "daysofweek",
				"alarmtime", "enabled", "message", "alert", "type", "cfrom",
				"orderid", "import" };
	}

	public int id;
	public boolean enabled;
	public int hour;
	public int minutes;
	public int myear;
	/** 从 1 开始的月份 */
	public int mmonth;
	public int mday;
	public DaysOfWeek daysOfWeek;
	public String label;
	public Uri alert;
	public int type;
	public int cfrom;
	public int order;
	public boolean impor;

	public Alarm() {
		// -1 marks a reminder with no row yet. Alarms.addAlarm replaces it with the new row id,
		// and Alarms.deleteAlarm ignores it.
		id = -1;
		daysOfWeek = new DaysOfWeek(0);
	}

	public Alarm(Cursor c) {
		id = c.getInt(c.getColumnIndex(Columns._ID));
		enabled = c.getInt(c.getColumnIndex("enabled")) == 1;
		hour = c.getInt(c.getColumnIndex("hour"));
		minutes = c.getInt(c.getColumnIndex("minutes"));
		myear = c.getInt(c.getColumnIndex("myear"));
		mmonth = c.getInt(c.getColumnIndex("mmonth"));
		mday = c.getInt(c.getColumnIndex("mday"));
		daysOfWeek = new DaysOfWeek(c.getInt(c.getColumnIndex("daysofweek")));
		label = c.getString(c.getColumnIndex("message"));
		String alertString = c.getString(c.getColumnIndex("alert"));
		// A null alert or the "silent" marker leaves alert null. Alarms writes a null alert back
		// as "silent", so the two forms round-trip.
		if (alertString != null && !Alarms.ALARM_ALERT_SILENT.equals(alertString)) {
			alert = Uri.parse(alertString);
		}
		type = c.getInt(c.getColumnIndex("type"));
		cfrom = c.getInt(c.getColumnIndex("cfrom"));
		order = c.getInt(c.getColumnIndex("orderid"));
		impor = c.getInt(c.getColumnIndex("import")) == 1;
	}

	/**
	 * 每周重复的日子，第 0 位为周一 …… 第 6 位为周日
	 */
	public static final class DaysOfWeek {
		private static final String[] DAY_NAMES = { "周一", "周二", "周三", "周四",
				"周五", "周六", "周日" };

		private int mDays;

		public DaysOfWeek(int days) {
			mDays = days;
		}

		public String toString(Context context, boolean showNever) {
			if (mDays == 0) {
				return showNever ? "从不" : "";
			}
			// 0x7f has bits 0 to 6 all set, which covers all seven days.
			if (mDays == 0x7f) {
				return "每天";
			}
			StringBuilder ret = new StringBuilder();
			for (int i = 0; i < 7; i++) {
				if ((mDays & (1 << i)) != 0) {
					if (ret.length() > 0)
						ret.append(",");
					ret.append(DAY_NAMES[i]);
				}
			}
			return ret.toString();
		}

		public void set(int day, boolean set) {
			if (set) {
				mDays |= (1 << day);
			} else {
				mDays &= ~(1 << day);
			}
		}

		public int getCoded() {
			return mDays;
		}

		/** 第 i 项为第 i 位（周一为第 0 项），对话框的勾选用 */
		public boolean[] getBooleanArray() {
			boolean[] ret = new boolean[7];
			for (int i = 0; i < 7; i++) {
				ret[i] = (mDays & (1 << i)) != 0;
			}
			return ret;
		}

		public boolean isRepeatSet() {
			return mDays != 0;
		}

		/** 从 c 那天起到下一个重复日的天数 */
		public int getNextAlarm(Calendar c) {
			if (mDays == 0) {
				return -1;
			}
			// DAY_OF_WEEK runs from Sunday 1 to Saturday 7. Adding 5 and taking mod 7 maps Monday
			// to 0 and Sunday to 6, matching the bit layout. Example: on a Friday (6) today
			// becomes 4, and with only Monday set the loop returns 3.
			int today = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
			for (int dayCount = 0; dayCount < 7; dayCount++) {
				int day = (today + dayCount) % 7;
				if ((mDays & (1 << day)) != 0) {
					return dayCount;
				}
			}
			return -1;
		}
	}
}
