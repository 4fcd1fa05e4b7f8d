/*
 * Models one reminder row of the newer table and carries it between a cursor, a copy and a Parcel,
 * all three with the same fields. getNextAlarm turns the stored time text into the next firing
 * Date according to timetype. That text is either one fixed date-time or a '|'-separated list of
 * daily, weekly or monthly entries, and the earliest upcoming entry wins. Parse failures are
 * swallowed and end in a far-future fallback rather than an exception.
 */
package com.torroren.mishu.domain;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 一条提醒，对应表 newalarms2 的一行
 */
public final class NewAlarm implements Parcelable {

	public static class Columns implements BaseColumns {
		public static final Uri CONTENT_URI = Uri
				.parse("content://com.torroren.mishu.newalarm/newalarms2");

		/** 表 newalarms2 的全部列，按表中的顺序 */
		public static final String[] ALARM_QUERY_COLUMNS = { _ID, "enabled",
				"vibrate", "alarmtime", "ismusicrep", "timetype", "message",
				"alarmicon", "alarmname", "alarmtuichi", "timedesc", "webicon",
				"alerturl", "type", "cfrom", "import", "orderid", "beizu",
				"lable" };
	}

	public int id;
	public boolean enabled;
	public boolean vibrate;
	public boolean ismusicrep;
	public int timetype;
	public String alarmtime;
	public String message;
	public String alarmicon;
	public String lable;
	public String beizu;
	public String alarmname;
	public String alarmtuichi;
	public String timedesc;
	public String webicon;
	public Uri alerturl;
	public int type;
	public int cfrom;
	public boolean impor;
	public int order;

	public NewAlarm() {
		// -1 marks a reminder with no row yet.
		id = -1;
	}

	public NewAlarm(Cursor c) {
		id = c.getInt(c.getColumnIndex(Columns._ID));
		enabled = c.getInt(c.getColumnIndex("enabled")) == 1;
		vibrate = c.getInt(c.getColumnIndex("vibrate")) == 1;
		ismusicrep = c.getInt(c.getColumnIndex("ismusicrep")) == 1;
		timetype = c.getInt(c.getColumnIndex("timetype"));
		alarmtime = c.getString(c.getColumnIndex("alarmtime"));
		message = c.getString(c.getColumnIndex("message"));
		alarmicon = c.getString(c.getColumnIndex("alarmicon"));
		lable = c.getString(c.getColumnIndex("lable"));
		beizu = c.getString(c.getColumnIndex("beizu"));
		alarmname = c.getString(c.getColumnIndex("alarmname"));
		alarmtuichi = c.getString(c.getColumnIndex("alarmtuichi"));
		timedesc = c.getString(c.getColumnIndex("timedesc"));
		webicon = c.getString(c.getColumnIndex("webicon"));
		// 存的是 "silent" 时表示没有选铃声
		String alert = c.getString(c.getColumnIndex("alerturl"));
		if (alert != null && !NewAlarms.ALARM_ALERT_SILENT.equals(alert)) {
			alerturl = Uri.parse(alert);
		}
		type = c.getInt(c.getColumnIndex("type"));
		cfrom = c.getInt(c.getColumnIndex("cfrom"));
		impor = c.getInt(c.getColumnIndex("import")) == 1;
		order = c.getInt(c.getColumnIndex("orderid"));
	}

	/**
	 * Copies every field by reference. All of them are primitives, Strings or Uris, which are
	 * immutable, so the copy can be changed on its own.
	 */
	public NewAlarm(NewAlarm a) {
		id = a.id;
		enabled = a.enabled;
		vibrate = a.vibrate;
		ismusicrep = a.ismusicrep;
		timetype = a.timetype;
		alarmtime = a.alarmtime;
		message = a.message;
		alarmicon = a.alarmicon;
		lable = a.lable;
		beizu = a.beizu;
		alarmname = a.alarmname;
		alarmtuichi = a.alarmtuichi;
		timedesc = a.timedesc;
		webicon = a.webicon;
		alerturl = a.alerturl;
		type = a.type;
		cfrom = a.cfrom;
		impor = a.impor;
		order = a.order;
	}

	/**
	 * Fields must be read in exactly the order writeToParcel writes them, so a new field means
	 * changing both methods together.
	 */
	public NewAlarm(Parcel p) {
		id = p.readInt();
		enabled = p.readInt() == 1;
		vibrate = p.readInt() == 1;
		ismusicrep = p.readInt() == 1;
		timetype = p.readInt();
		alarmtime = p.readString();
		message = p.readString();
		alarmicon = p.readString();
		lable = p.readString();
		beizu = p.readString();
		alarmname = p.readString();
		alarmtuichi = p.readString();
		timedesc = p.readString();
		webicon = p.readString();
		alerturl = (Uri) p.readParcelable(null);
		type = p.readInt();
		cfrom = p.readInt();
		impor = p.readInt() == 1;
		order = p.readInt();
	}

	public static final Parcelable.Creator<NewAlarm> CREATOR = new Parcelable.Creator<NewAlarm>() {
		public NewAlarm createFromParcel(Parcel p) {
			return new NewAlarm(p);
		}

		public NewAlarm[] newArray(int size) {
			return new NewAlarm[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel p, int flags) {
		p.writeInt(id);
		p.writeInt(enabled ? 1 : 0);
		p.writeInt(vibrate ? 1 : 0);
		p.writeInt(ismusicrep ? 1 : 0);
		p.writeInt(timetype);
		p.writeString(alarmtime);
		p.writeString(message);
		p.writeString(alarmicon);
		p.writeString(lable);
		p.writeString(beizu);
		p.writeString(alarmname);
		p.writeString(alarmtuichi);
		p.writeString(timedesc);
		p.writeString(webicon);
		// A null alerturl is written as null and read back as null.
		p.writeParcelable(alerturl, flags);
		p.writeInt(type);
		p.writeInt(cfrom);
		p.writeInt(impor ? 1 : 0);
		p.writeInt(order);
	}

	public String getLabelOrDefault(Context context) {
		if (lable == null || lable.length() == 0) {
			return "提醒";
		}
		return lable;
	}

	/**
	 * 本提醒下一次响铃的时间
	 */
	public Date getNextAlarm() {
		return getNextAlarm(timetype, alarmtime);
	}

	/**
	 * 按时间类型算出下一次响铃的时间：1 一次（过期的返回原时间），2 每天，3 每周，4 每月。
	 * 算不出时返回 2050 年，界面上显示为"点击查看"。
	 */
	public Date getNextAlarm(int timetype, String alarmtime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
		Calendar now = Calendar.getInstance();
		Date next = null;
		try {
			if (alarmtime != null && timetype == 1) {
				// Type 1 holds one "yyyy/MM/dd HH:mm" value, which is returned as parsed with no
				// check against now.
				next = sdf.parse(alarmtime);
			} else if (alarmtime != null && timetype >= 2 && timetype <= 4) {
				// Repeating types hold entries split on '|', with blank entries skipped. Type 2
				// entries are "HH:mm", and types 3 and 4 are "day,HH:mm".
				for (String item : alarmtime.split("\\|")) {
					if (item.trim().length() == 0)
						continue;
					String time = timetype == 2 ? item : item.split(",")[1];
					Calendar t = Calendar.getInstance();
					t.setTime(hm.parse(time));
					// Each candidate starts as today at the entry's hour and minute with seconds
					// cleared, then moves forward as the type requires.
					Calendar c = (Calendar) now.clone();
					c.set(Calendar.HOUR_OF_DAY, t.get(Calendar.HOUR_OF_DAY));
					c.set(Calendar.MINUTE, t.get(Calendar.MINUTE));
					c.set(Calendar.SECOND, 0);
					c.set(Calendar.MILLISECOND, 0);
					if (timetype == 2) {
						// A daily time already past today moves to tomorrow. A time exactly equal
						// to now stays, because before() is strict.
						if (c.before(now))
							c.add(Calendar.DATE, 1);
					} else if (timetype == 3) {
						// 0 或 7 为周日，1 为周一 …… 6 为周六
						int day = Integer.parseInt(item.split(",")[0].trim()) % 7;
						// DAY_OF_WEEK minus one gives 0 for Sunday through 6 for Saturday,
						// matching the entry numbering. Example: on a Wednesday (3), a Monday (1)
						// entry gives (1 - 3 + 7) % 7 = 5 days ahead. An entry for today whose
						// time has passed gets 0, then 7 more below.
						int ahead = (day - (c.get(Calendar.DAY_OF_WEEK) - 1) + 7) % 7;
						c.add(Calendar.DATE, ahead);
						if (c.before(now))
							c.add(Calendar.DATE, 7);
					} else {
						// 当月没有这一天时取月末
						int day = Integer.parseInt(item.split(",")[0].trim());
						// Example: entry 31 in a 30-day month lands on the 30th.
						c.set(Calendar.DAY_OF_MONTH, Math.min(day, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
						if (c.before(now)) {
							// Stepping from the 1st and then clamping again lets a day-31 entry
							// land on the last day of a shorter next month, such as the 28th or
							// 29th of February.
							c.set(Calendar.DAY_OF_MONTH, 1);
							c.add(Calendar.MONTH, 1);
							c.set(Calendar.DAY_OF_MONTH, Math.min(day, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
						}
					}
					// Across all entries, the earliest candidate is kept.
					if (next == null || c.getTime().before(next)) {
						next = c.getTime();
					}
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		if (next == null) {
			Calendar c = Calendar.getInstance();
			// Only the date and time fields are set, so the milliseconds keep their current value.
			c.set(2050, 0, 1, 0, 0, 0);
			next = c.getTime();
		}
		return next;
	}

	/**
	 * 每周重复的日子，第 0 位为周一
	 */
	public static final class DaysOfWeek {
		private int mDays;

		public DaysOfWeek(int days) {
			mDays = days;
		}

		public void set(int day, boolean set) {
			if (set) {
				mDays |= (1 << day);
			} else {
				mDays &= ~(1 << day);
			}
		}
	}
}
