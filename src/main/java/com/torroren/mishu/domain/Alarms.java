/*
 * Reads and writes old-model reminders through the content provider at Alarm.Columns.CONTENT_URI,
 * and keeps one system alarm pointed at the earliest enabled reminder. The writes that can change
 * which reminder comes next (add, set and delete) each end with setNextAlert. That method rescans
 * every enabled row, switches off one-time reminders that are already past, and re-registers a
 * single wakeup broadcast. calculateAlarm is the one place a fire time is worked out, and
 * createContentValues stores its result in alarmtime as of the last save.
 */
package com.torroren.mishu.domain;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.DateFormat;

import java.util.Calendar;

/**
 * 旧提醒模型（Alarm）的存取和定时。
 * 同一时刻只排一个闹钟：所有开启的提醒里最近的那个（请求码 0）。
 * 它用自己的 action，由 ui.CallAlarm 接收（AlarmReceiver 只认 newalarms2 的 keyzhi）。
 */
public class Alarms {
	public static final String ALARM_ALERT_ACTION = "com.torroren.mishu.OLD_ALARM_ALERT";
	public static final String ALARM_ID = "alarm_id";
	public static final String ALARM_ALERT_SILENT = "silent";
	private static final String M12 = "h:mm aa";
	private static final String M24 = "kk:mm";

	/** 新建提醒，alarm.id 取新行的 id，返回提醒的时间 */
	public static long addAlarm(Context context, Alarm alarm) {
		ContentValues values = createContentValues(alarm);
		Uri uri = context.getContentResolver().insert(Alarm.Columns.CONTENT_URI, values);
		// The new row id is written back into the caller's object, so later setAlarm or
		// deleteAlarm calls address that row.
		alarm.id = (int) ContentUris.parseId(uri);
		long timeInMillis = calculateAlarm(alarm);
		setNextAlert(context);
		return timeInMillis;
	}

	/** 按 alarm.id 保存提醒，返回提醒的时间；星标（import，由 XBAlarm 改）和 orderid 不变：编辑界面用新的 Alarm 保存 */
	public static long setAlarm(Context context, Alarm alarm) {
		ContentValues values = createContentValues(alarm);
		values.remove("import");
		values.remove("orderid");
		context.getContentResolver().update(
				ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, alarm.id),
				values, null, null);
		long timeInMillis = calculateAlarm(alarm);
		setNextAlert(context);
		return timeInMillis;
	}

	public static void deleteAlarm(Context context, int id) {
		if (id == -1)
			return;
		context.getContentResolver().delete(
				ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, id), null, null);
		setNextAlert(context);
	}

	/** 只改星标（import） */
	public static void XBAlarm(Context context, int id, boolean impor) {
		// Unlike the other writes, this one does not call setNextAlert; calculateAlarm never reads
		// the star flag.
		ContentValues values = new ContentValues(1);
		values.put("import", impor ? 1 : 0);
		context.getContentResolver().update(
				ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, id), values, null, null);
	}

	public static Alarm getAlarm(ContentResolver contentResolver, int id) {
		Cursor c = contentResolver.query(
				ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, id),
				Alarm.Columns.ALARM_QUERY_COLUMNS, null, null, null);
		Alarm alarm = null;
		if (c != null) {
			if (c.moveToFirst()) {
				alarm = new Alarm(c);
			}
			c.close();
		}
		return alarm;
	}

	public static Cursor getAlarmsCursor(ContentResolver contentResolver) {
		// Sorted by orderid ascending, then with the newest alarmtime first among rows sharing an
		// orderid.
		return contentResolver.query(Alarm.Columns.CONTENT_URI,
				Alarm.Columns.ALARM_QUERY_COLUMNS, null, null, "orderid,alarmtime DESC");
	}

	public static Cursor getTXAlarmsCursor(ContentResolver contentResolver) {
		// The three cfrom queries differ only in the cfrom value they filter on, and none of them
		// sorts.
		return contentResolver.query(Alarm.Columns.CONTENT_URI,
				Alarm.Columns.ALARM_QUERY_COLUMNS, "cfrom=1", null, null);
	}

	public static Cursor getDYAlarmsCursor(ContentResolver contentResolver) {
		return contentResolver.query(Alarm.Columns.CONTENT_URI,
				Alarm.Columns.ALARM_QUERY_COLUMNS, "cfrom=2", null, null);
	}

	public static Cursor getHDZAlarmsCursor(ContentResolver contentResolver) {
		return contentResolver.query(Alarm.Columns.CONTENT_URI,
				Alarm.Columns.ALARM_QUERY_COLUMNS, "cfrom=3", null, null);
	}

	public static String formatTime(final Context context, Calendar c) {
		String format = DateFormat.is24HourFormat(context) ? M24 : M12;
		// The 12- or 24-hour pattern follows the device setting at call time. A null calendar
		// gives an empty string.
		return c == null ? "" : (String) DateFormat.format(format, c);
	}

	private static ContentValues createContentValues(Alarm alarm) {
		ContentValues values = new ContentValues();
		values.put("hour", alarm.hour);
		values.put("minutes", alarm.minutes);
		values.put("myear", alarm.myear);
		values.put("mmonth", alarm.mmonth);
		values.put("mday", alarm.mday);
		values.put("daysofweek", alarm.daysOfWeek == null ? 0 : alarm.daysOfWeek.getCoded());
		values.put("alarmtime", calculateAlarm(alarm));
		values.put("enabled", alarm.enabled ? 1 : 0);
		values.put("message", alarm.label == null ? "" : alarm.label);
		values.put("alert", alarm.alert == null ? ALARM_ALERT_SILENT : alarm.alert.toString());
		values.put("type", alarm.type);
		values.put("cfrom", alarm.cfrom);
		values.put("orderid", alarm.order);
		values.put("import", alarm.impor ? 1 : 0);
		return values;
	}

	/**
	 * 提醒的时间：设了每周重复时为下一个重复日的 hour:minutes，否则为 myear-mmonth-mday hour:minutes
	 */
	static long calculateAlarm(Alarm alarm) {
		Calendar c = Calendar.getInstance();
		if (alarm.daysOfWeek != null && alarm.daysOfWeek.isRepeatSet()) {
			long now = c.getTimeInMillis();
			c.set(Calendar.HOUR_OF_DAY, alarm.hour);
			c.set(Calendar.MINUTE, alarm.minutes);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			// If today's hour:minutes is already past, or is exactly now, the search starts from
			// tomorrow, so the same minute is not chosen again.
			if (c.getTimeInMillis() <= now) {
				c.add(Calendar.DAY_OF_YEAR, 1);
			}
			// getNextAlarm counts forward from the start day to the first set bit. Example: Monday
			// only, 9:00, called on a Monday at 10:00. c moves to Tuesday 9:00, Tuesday maps to 1,
			// Monday is 6 days on, and the result is next Monday 9:00.
			c.add(Calendar.DAY_OF_YEAR, alarm.daysOfWeek.getNextAlarm(c));
		} else {
			// mmonth is stored 1-based while Calendar months are 0-based, hence the minus one. The
			// result may lie in the past; setNextAlert deals with that case.
			c.set(alarm.myear, alarm.mmonth - 1, alarm.mday, alarm.hour, alarm.minutes, 0);
			c.set(Calendar.MILLISECOND, 0);
		}
		return c.getTimeInMillis();
	}

	/**
	 * 排上开启的提醒里最近的一个；过期的一次性提醒被关掉；没有时取消闹钟
	 */
	public static void setNextAlert(Context context) {
		Alarm next = null;
		long minTime = Long.MAX_VALUE;
		long now = System.currentTimeMillis();
		ContentResolver resolver = context.getContentResolver();
		Cursor c = resolver.query(Alarm.Columns.CONTENT_URI,
				Alarm.Columns.ALARM_QUERY_COLUMNS, "enabled=1", null, null);
		if (c != null) {
			while (c.moveToNext()) {
				Alarm a = new Alarm(c);
				long time = calculateAlarm(a);
				// One-time reminders already past are switched off in the provider and left out of
				// the search for the earliest time.
				if (time < now && !a.daysOfWeek.isRepeatSet()) {
					ContentValues values = new ContentValues(1);
					values.put("enabled", 0);
					resolver.update(ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, a.id),
							values, null, null);
				} else if (time < minTime) {
					minTime = time;
					next = a;
				}
			}
			c.close();
		}
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Both branches build the same action with request code 0, so the cancel below matches any
		// broadcast registered earlier. The id extra takes no part in that match.
		Intent intent = new Intent(ALARM_ALERT_ACTION);
		if (next != null) {
			intent.putExtra(ALARM_ID, next.id);
			PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			// RTC_WAKEUP wakes the device at wall-clock time minTime.
			am.set(AlarmManager.RTC_WAKEUP, minTime, sender);
		} else {
			PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			am.cancel(sender);
		}
	}
}
