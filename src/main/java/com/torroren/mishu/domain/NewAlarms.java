/*
 * Keeps alarm rows in the newalarms2 table and arms or cancels their AlarmManager broadcasts. Rows
 * are written either straight through a NewAlarmProvider database handle or through the
 * ContentResolver at NewAlarm.Columns.CONTENT_URI. They are read back as cursors filtered by
 * cfrom, import, orderid or enabled. GetTimesDate turns a row's type and time text into trigger
 * times. When cancel is 1 it first closes the earlier broadcasts, then calls setAlarmOnly or
 * setAlarmRepeat for each entry, and those publish the status-bar flag and the formatted next
 * time. setNextAlert disables past one-offs and cancels the request-code-0 broadcast.
 */
package com.torroren.mishu.domain;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Parcel;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;

import com.torroren.mishu.db.NewAlarmProvider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public class NewAlarms {

	/**
	 * Every alert PendingIntent here is built on this action, so setAlarmClose and disableAlert
	 * can only cancel what the setters armed if they use the same string.
	 */
	public static final String ALARM_ALERT_ACTION = "com.torroren.mishu.ALARM_ALERT";
	public static final String ALARM_KILLED = "alarm_killed";
	public static final String CANCEL_SNOOZE = "cancel_snooze";
	/**
	 * The DM formats carry the weekday (E) and feed the saved next-alarm text; the M formats are
	 * time-only and serve formatTime.
	 */
	private static final String DM24 = "E k:mm";
	private static final String DM12 = "E h:mm aa";
	private static final String M12 = "h:mm aa";
	 public static final String M24 = "kk:mm";

	public static final String ALARM_ALERT_SILENT = "silent";
    public static final String ALARM_KILLED_TIMEOUT = "alarm_killed_timeout";
    public static final String ALARM_DISMISS_ACTION = "com.torroren.mishu.ALARM_DISMISS";
    public static final String ALARM_SNOOZE_ACTION = "com.torroren.mishu.ALARM_SNOOZE";
    public static final String ALARM_DONE_ACTION = "com.torroren.mishu.ALARM_DONE";
    public static final String ALARM_ID = "alarm_id";
    public static final String ALARM_RAW_DATA = "intent.extra.alarm_raw";
    public static final String ALARM_INTENT_EXTRA = "intent.extra.alarm";
	/**
	 * Inserts directly and returns the new row id, or -1 when SQLiteDatabase.insert fails. Unlike
	 * Update, it writes import and orderid and sends no widget broadcast.
	 */
	public static long addAlarm_date(Context context, NewAlarm alarm) {
		ContentValues values = createContentValues(alarm);
		NewAlarmProvider provider = new NewAlarmProvider(context,
				"sRoger_Db2", 3);
		SQLiteDatabase db = provider.getWritableDatabase();
		return db.insert("newalarms2", null, values);
	}
	/**
	 * Matches by alarm.id and returns the number of rows changed. The broadcast makes app widgets
	 * refresh after the write. The row keeps its star (import, changed by XBAlarm) and orderid: an
	 * editor saves an edit through a fresh NewAlarm.
	 */
	public static long Update(Context context, NewAlarm alarm) {
		ContentValues values = createContentValues(alarm);
		values.remove("import");
		values.remove("orderid");
		NewAlarmProvider provider = new NewAlarmProvider(context,
				"sRoger_Db2", 3);
		SQLiteDatabase db = provider.getWritableDatabase();
		long fanhui = db.update("newalarms2", values, " _id=?", new String[] { String.valueOf((alarm.id))});
	    context.sendBroadcast(new Intent( AppWidgetManager.ACTION_APPWIDGET_UPDATE));
		return fanhui;
	}
	/**
	 * Returns the count of rows removed, which is 0 when no row has that id; the widget refresh
	 * broadcast is sent even then.
	 */
	public static int delete(Context context, int id) {
		NewAlarmProvider provider = new NewAlarmProvider(context,
				"sRoger_Db2", 3);
		SQLiteDatabase db = provider.getWritableDatabase();
		int fanhui = db.delete("newalarms2", " _id=?", new String[] { String.valueOf(id)});
	    context.sendBroadcast(new Intent( AppWidgetManager.ACTION_APPWIDGET_UPDATE));
		return fanhui;
	}
	/**
	 * Wheres is appended as-is after the table name, so it must be a whole clause (for example
	 * "where cfrom=1") or an empty string for every row. The caller must close the returned
	 * cursor.
	 */
	public static Cursor GetList(Context context, String Wheres) {
		NewAlarmProvider provider = new NewAlarmProvider(context,
				"sRoger_Db2", 3);
		SQLiteDatabase db = provider.getWritableDatabase();
		return db.rawQuery(" select * from newalarms2 "+Wheres, null);
	}


	
	/**
	 * timeInMillis is only handed back; the sole effect is setNextAlert.
	 */
	public static long addAlarm2(Context context, long timeInMillis) {
		setNextAlert(context);
		return timeInMillis;
	}

	public static void deleteAlarm(Context context, int id) {
		// An id of -1 returns at once, touching neither the provider nor the alert state.
		if (id == -1)
			return;
		ContentResolver contentResolver = context.getContentResolver();
		Uri uri = ContentUris.withAppendedId(NewAlarm.Columns.CONTENT_URI, id);
		contentResolver.delete(uri, "", null);
		// After the delete, expired one-offs are disabled and the code-0 broadcast is cancelled.
		setNextAlert(context);
	}

	/**
	 * Ordered by orderid ascending, then by descending alarmtime within equal orderid.
	 */
	public static Cursor getAlarmsCursor(ContentResolver contentResolver) {
		return contentResolver.query(
				NewAlarm.Columns.CONTENT_URI,
				NewAlarm.Columns.ALARM_QUERY_COLUMNS, null, null,
				"orderid,alarmtime DESC");
	}
	/**
	 * The three cfrom queries return rows with cfrom 1, 2 or 3 in no set order; getXBAlarmsCursor
	 * returns rows that XBAlarm flagged with import=1.
	 */
	public static Cursor getTXAlarmsCursor(ContentResolver contentResolver) {
		return contentResolver.query(
				NewAlarm.Columns.CONTENT_URI,
				NewAlarm.Columns.ALARM_QUERY_COLUMNS, "cfrom=1", null,
				null);}
	public static Cursor getDYAlarmsCursor(ContentResolver contentResolver) {
		return contentResolver.query(
				NewAlarm.Columns.CONTENT_URI,
				NewAlarm.Columns.ALARM_QUERY_COLUMNS, "cfrom=2", null,
				null);}
	public static Cursor getHDZAlarmsCursor(ContentResolver contentResolver) {
		return contentResolver.query(
				NewAlarm.Columns.CONTENT_URI,
				NewAlarm.Columns.ALARM_QUERY_COLUMNS, "cfrom=3", null,
				null);}
	public static Cursor getXBAlarmsCursor(ContentResolver contentResolver) {
		return contentResolver.query(
				NewAlarm.Columns.CONTENT_URI,
				NewAlarm.Columns.ALARM_QUERY_COLUMNS, "import=1", null,
				null);}
	/**
	 * ID is matched against orderid, not _id, so several rows may come back.
	 */
	public static Cursor getIsDyCursor(ContentResolver contentResolver,int ID) {
		return contentResolver.query(
				NewAlarm.Columns.CONTENT_URI,
				NewAlarm.Columns.ALARM_QUERY_COLUMNS, "orderid=?", new String[]{String.valueOf(ID)}, null);}
	
	/**
	 * Yields enabled rows only; both calculateNextAlert and disableExpiredAlarms walk this cursor.
	 */
	private static Cursor getFilteredAlarmsCursor(
			ContentResolver contentResolver) {
		return contentResolver.query(NewAlarm.Columns.CONTENT_URI,
				NewAlarm.Columns.ALARM_QUERY_COLUMNS,
				"enabled=1", null, null);
	}

	/**
	 * Maps each NewAlarm field to its column. A null lable or beizu becomes an empty string and a
	 * null alerturl becomes "silent", so those three columns never get null from here.
	 */
	private static ContentValues createContentValues(NewAlarm alarm) {
		ContentValues values = new ContentValues();
		values.put("enabled", alarm.enabled ? 1 : 0);
		values.put("vibrate", alarm.vibrate ? 1 : 0);
		values.put("ismusicrep", alarm.ismusicrep ? 1 : 0);
		values.put("timetype", alarm.timetype);
		values.put("alarmtime", alarm.alarmtime);
		values.put("message", alarm.message);
		values.put("alarmicon", alarm.alarmicon);
		values.put("lable", alarm.lable == null ? ""
				: alarm.lable);
		values.put("beizu", alarm.beizu == null ? ""
				: alarm.beizu);
		values.put("alarmname", alarm.alarmname);
		values.put("alarmtuichi", alarm.alarmtuichi);
		values.put("timedesc", alarm.timedesc);
		values.put("webicon", alarm.webicon);
		values.put("alerturl", alarm.alerturl == null ? ALARM_ALERT_SILENT
				: alarm.alerturl.toString());
		values.put("type", alarm.type);
		values.put("cfrom", alarm.cfrom);
		values.put("import", alarm.impor);
		values.put("orderid", alarm.order);
		// For one-offs, alarmtime is put a second time in padded form, replacing the raw value set
		// above.
		if (alarm.timetype == 1 && alarm.alarmtime != null) {
			values.put("alarmtime", padded(alarm.alarmtime));
		}
		return values;
	}

	/** A one-off's time is stored zero-padded, "yyyy/MM/dd HH:mm:ss", as AlarmInitReceiver's datetime() reads it. */
	private static String padded(String time) {
		// The default lenient parse accepts one-digit fields, and format writes them back with
		// leading zeros. Text that does not fit the pattern at all is stored unchanged by the
		// catch.
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		try {
			return format.format(format.parse(time));
		} catch (ParseException e) {
			return time;
		}
	}

	public static NewAlarm getAlarm(ContentResolver contentResolver, int id) {
		// Looks up a single row by appending id to the content URI.
		Cursor c = contentResolver.query(ContentUris.withAppendedId(
				NewAlarm.Columns.CONTENT_URI, id),
				NewAlarm.Columns.ALARM_QUERY_COLUMNS, null, null, null);

		NewAlarm alarm = null;
		// Returns null when the cursor is null or has no row. Only the first row is read, and the
		// cursor is closed in both cases.
		if (c != null) {
			if (c.moveToFirst()) {
				alarm = new NewAlarm(c);
			}
			c.close();
		}
		return alarm;
	}

	/**
	 * Writes every column, import and orderid included, to the row at alarm.id under
	 * Alarm.Columns.CONTENT_URI. It arms or cancels nothing.
	 */
	public static void setAlarm(Context context, NewAlarm alarm) {
		ContentValues values = createContentValues(alarm);
		ContentResolver resolver = context.getContentResolver();
		resolver.update(
				ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI,
						alarm.id), values, null, null);
	}

	/**
	 * Only the enabled column changes. The per-entry broadcasts from GetTimesDate are left as they
	 * are; setNextAlert only handles expired one-offs and request code 0.
	 */
	public static void enableAlarm(final Context context, final int id, boolean enabled) {
		enableAlarmInternal(context, id, enabled);
		setNextAlert(context);
	}
	
	/**
	 * Writes the flag into import, the column getXBAlarmsCursor filters on, and recomputes no
	 * alert. An id with no row does nothing.
	 */
	public static void XBAlarm(final Context context, final int id, boolean enabled) {
		myenableAlarmInternal(context, id, enabled);
	}
	
	private static void myenableAlarmInternal(final Context context, final int id, boolean enabled) {
		myenableAlarmInternal(context, getAlarm(context.getContentResolver(), id), enabled);
	}
	
	private static void enableAlarmInternal(final Context context, final int id, boolean enabled) {
		enableAlarmInternal(context, getAlarm(context.getContentResolver(), id), enabled);
	}
	private static void myenableAlarmInternal(final Context context, final NewAlarm alarm, boolean enabled) {
		if (alarm == null) {
			return;
		}	
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues(2);
		values.put("import", (enabled?1:0));
		resolver.update(ContentUris.withAppendedId(NewAlarm.Columns.CONTENT_URI,alarm.id),
				values, null, null);
	}
	
	/**
	 * Cancels by building the same action and request codes as setAlarmOnly (alarm.id) and
	 * setAlarmRepeat (alarm.id+100000*i for entry i, at most 8 entries). Extras play no part in
	 * PendingIntent matching, so the keyzhi value does not have to match.
	 */
	public static void setAlarmClose(Context context,NewAlarm alarm){
		Intent intent = new Intent(ALARM_ALERT_ACTION);
	       intent.putExtra("keyzhi",alarm.id+"");
	       for (int i = 0; i < 8; i++) {
	       PendingIntent sender = PendingIntent.getBroadcast(
	               context, alarm.id + 100000 * i, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	       AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	       am.cancel(sender);
	       }
	}
	
	/**
	 * Arms one exact wakeup under request code alarm.id. FLAG_UPDATE_CURRENT refreshes the keyzhi
	 * extra on the existing PendingIntent, and am.set replaces any earlier trigger time for it.
	 */
	private static void setAlarmOnly(Context context,long timeInMillis,NewAlarm alarm,int cancel ){
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(ALARM_ALERT_ACTION);
		intent.putExtra("keyzhi",alarm.id+"");
		PendingIntent sender = PendingIntent.getBroadcast(context, alarm.id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		if(cancel==1)am.cancel(sender);
		am.set(AlarmManager.RTC_WAKEUP, timeInMillis, sender);
		setStatusBarIcon(context, true);
	  Calendar now = Calendar.getInstance();
      now.setTimeInMillis(timeInMillis);
      // The weekday-and-time of this trigger becomes the system next-alarm text, so whichever
      // setter runs last decides what is shown.
      String timeString = formatDayAndTime(context, now);
      saveNextAlarm(context, timeString);
	}
	
    /**
     * timeInterval is the repeat period in ms: 24*3600000 = 86,400,000 for daily, 604,800,000 for
     * weekly, 2,592,000,000 for the 30-day monthly case.
     */
    private static void setAlarmRepeat(Context context,long timeInMillis,long timeInterval,NewAlarm alarm,int cancel,int i){
    	Intent intent = new Intent(ALARM_ALERT_ACTION);
	    intent.putExtra("keyzhi",alarm.id+"");
	    // Each entry i of a multi-entry alarmtime owns its own request code, so all entries stay armed.
	    PendingIntent sender = PendingIntent.getBroadcast(context, alarm.id + 100000 * i,intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	    if(cancel==1)am.cancel(sender);
	    am.setRepeating(AlarmManager.RTC_WAKEUP, timeInMillis, timeInterval,sender);
	    setStatusBarIcon(context, true);
	    Calendar now = Calendar.getInstance();
      now.setTimeInMillis(timeInMillis);
      String timeString = formatDayAndTime(context, now);
      saveNextAlarm(context, timeString);
	}
	@SuppressWarnings("unused")
	public static void GetTimesDate(Context context,NewAlarm alarm,String aType,String aTime,int cancel) {
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd");
		Date dt = new Date();
		String datenow = sdf2.format(dt);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		// A reschedule first drops every entry armed before, also ones the edit removed.
		if(cancel==1)setAlarmClose(context, alarm);
		// "1": one-off alarm at a full date and time
		if("1".equals(aType)){
			Date date = null;
				try {
					// aTime must start with "yyyy/MM/dd HH:mm"; parse stops at the end of the
					// pattern, so the seconds of a padded value are ignored.
					date = sdf.parse(aTime);
					} 
				catch (ParseException e) {e.printStackTrace();}
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			setAlarmOnly(context, calendar.getTimeInMillis(),alarm,cancel);
		}
		// "2": daily, times separated by "|"
		if("2".equals(aType)){
		      Calendar mCalendar = Calendar.getInstance();
		      // The bar is escaped because split takes a regular expression.
		      String[] linshi=aTime.split("\\|");
		      for(int i=0;i<linshi.length;i++){
		    	  try {
		    		  	Calendar calendar = Calendar.getInstance();
						Date date = sdf.parse(datenow+" "+linshi[i]);
						calendar.setTime(date);
						// A time already past today moves to tomorrow: at 10:00, entry "09:30"
						// first fires at 09:30 tomorrow, then every 24 hours.
						if(date.getTime()<dt.getTime())calendar.add(Calendar.DATE, 1);
						setAlarmRepeat(context, calendar.getTimeInMillis(),24*3600000, alarm,cancel,i);
					} catch (ParseException e) {e.printStackTrace();}
				  Calendar mCalendar2 = Calendar.getInstance();
			  }
		  }
		// "3": weekly, entries "weekday,time" separated by "|"
		if("3".equals(aType)){
			// DAY_OF_WEEK runs 1..7 from Sunday, so mWay is 0 for Sunday through 6 for Saturday.
			// Entry days use the same 0..6 scale; the editors write Sunday as 7, taken as 0.
			int mWay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		      String[] linshi=aTime.split("\\|");
		      for(int i=0;i<linshi.length;i++){
		    	  int linshi2=Integer.parseInt(linshi[i].split(",")[0])%7;
		    	  Calendar calendar = Calendar.getInstance();
		    	  // Same weekday: today if the time is still ahead, otherwise one week later.
		    	  if(linshi2==mWay){
		    		
		    		  try {
		    			  Date date = sdf.parse(datenow+" "+linshi[i].split(",")[1]);
		    			  calendar.setTime(date);
		    			  if(date.getTime()<dt.getTime())calendar.add(Calendar.WEEK_OF_MONTH, 1);
		    			} catch (ParseException e) {e.printStackTrace();}
		    	  }
				  // Later weekday this week: with today Tuesday (2) and entry 5, the alarm is 5-2
				  // = 3 days ahead.
				  if(linshi2>mWay){
		    		  try {Date date = sdf.parse(datenow+" "+linshi[i].split(",")[1]);
		    				calendar.setTime(date);
		    				calendar.add(Calendar.DATE, linshi2-mWay);
		    			} catch (ParseException e) {e.printStackTrace();}
		    	  }
				  // Earlier weekday wraps into next week: with today Friday (5) and entry 1, it is
				  // 1+7-5 = 3 days ahead, on Monday.
				  if(linshi2<mWay){
		    		  try {Date date = sdf.parse(datenow+" "+linshi[i].split(",")[1]);
		    				calendar.setTime(date);
		    				calendar.add(Calendar.DATE, linshi2+7-mWay);
		    			} catch (ParseException e) {e.printStackTrace();}
		    	  }
			  // If an entry's time fails to parse, calendar still holds the current moment, and
			  // that moment is what gets armed.
			  setAlarmRepeat(context, calendar.getTimeInMillis(),7*24*3600000, alarm,cancel,i);
		  }
		}
		// "4": monthly, entries "day,time" separated by "|"
		if("4".equals(aType)){
			// Today's day of the month, 1 to 31, compared directly with each entry's day number.
			int mDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		      String[] linshi=aTime.split("\\|");
		      for(int i=0;i<linshi.length;i++){
		    	  int linshi2=Integer.parseInt(linshi[i].split(",")[0]);
		    	  Calendar calendar = Calendar.getInstance();
		    	  if(linshi2==mDay){
		    		  try {Date date = sdf.parse(datenow+" "+linshi[i].split(",")[1]);
		    				calendar.setTime(date);
		    				if(date.getTime()<dt.getTime())calendar.add(Calendar.MONTH, 1);
		    			} catch (ParseException e) {e.printStackTrace();}
		    	  }
				  // Later day this month: with today 20 and entry 25, the alarm lands 5 days on,
				  // at the entry's time.
				  if(linshi2>mDay){
		    		  try {Date date = sdf.parse(datenow+" "+linshi[i].split(",")[1]);
		    				calendar.setTime(date);
		    				calendar.add(Calendar.DATE, linshi2-mDay);
		    			} catch (ParseException e) {e.printStackTrace();}
		    	  }
				  // An earlier day wraps to that day of next month. With today 20, entry "5,09:00"
				  // lands on the 5th of next month.
				  if(linshi2<mDay){
		    		  try {Date date = sdf.parse(datenow+" "+linshi[i].split(",")[1]);
		    				calendar.setTime(date);
		    				calendar.add(Calendar.MONTH, 1);calendar.set(Calendar.DAY_OF_MONTH, linshi2);
		    			} catch (ParseException e) {e.printStackTrace();}
		    	  }
			
			// 30L keeps the product in long range, since 2,592,000,000 exceeds int. Later triggers
			// therefore fall 30 days apart, not on the same day of each month.
			setAlarmRepeat(context, calendar.getTimeInMillis(), 30L*24*3600000, alarm,cancel,i);
		  }
		}
	}
	/**
	 * Writes only the enabled column of that row; a null alarm, meaning the id had no row, is a
	 * no-op.
	 */
	private static void enableAlarmInternal(final Context context,
			final NewAlarm alarm, boolean enabled) {
		if (alarm == null) {
			return;
		}	
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues(2);
		values.put("enabled", (enabled?1:0));
		resolver.update(ContentUris.withAppendedId(NewAlarm.Columns.CONTENT_URI,
				alarm.id), values, null, null);
	}

	/**
	 * Sets enabled to 0 on every enabled one-off row whose time has passed. It returns null in
	 * every case.
	 */
	public static NewAlarm  calculateNextAlert(final Context context) {
		NewAlarm nextAarm=null;
		long now = System.currentTimeMillis();
		Cursor cursor = getFilteredAlarmsCursor(context.getContentResolver());
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					NewAlarm a = new NewAlarm(cursor);
					// getNextAlarm is called only for one-offs, and its time is compared against
					// the single now taken before the loop.
					if (a.timetype == 1 && a.getNextAlarm().getTime() < now) {
						Log.v("lyon", "Disabling expired alarm set for ");
						enableAlarmInternal(context, a, false);
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return nextAarm;
	}

	/**
	 * Sets enabled to 0 on every row the enabled-only cursor yields, whatever its time.
	 */
	public static void disableExpiredAlarms(final Context context) {
		Cursor cur = getFilteredAlarmsCursor(context.getContentResolver());
    	long now = System.currentTimeMillis();
        if (cur.moveToFirst()) {
            do {
                NewAlarm alarm = new NewAlarm(cur);
                	enableAlarmInternal(context,alarm,false);
            } while (cur.moveToNext());
        }
        cur.close();
    }
	 /**
	  * Order matters: the past one-offs' enabled flags are cleared first, then the request-code-0
	  * broadcast is cancelled and the saved next-alarm text is emptied.
	  */
	 public static void setNextAlert(final Context context) {
		calculateNextAlert(context);
		disableAlert(context);
	 }
	 /**
	  * Runs the same two steps as setNextAlert.
	  */
	 public static void setNextAlert2(final Context context,NewAlarm alarm) {
		calculateNextAlert(context);
		disableAlert(context);
	 }

   	 /**
   	  * Arms the request-code-0 broadcast that disableAlert cancels, carrying the alarm marshalled
   	  * to bytes under ALARM_RAW_DATA. FLAG_CANCEL_CURRENT replaces the previous PendingIntent so
   	  * the new bytes are the ones delivered.
   	  */
   	 private static void enableAlert(Context context, final NewAlarm alarm,final long atTimeInMillis) {
   		 AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
   		 Log.v("lyon", "** setAlert id " + alarm.id + " atTime " + atTimeInMillis);
   		 Intent intent = new Intent(ALARM_ALERT_ACTION);
   		 Parcel out = Parcel.obtain();
   		 alarm.writeToParcel(out, 0);
   		 out.setDataPosition(0);
   		 intent.putExtra(ALARM_RAW_DATA,out.marshall());
   		 PendingIntent sender = PendingIntent.getBroadcast(
  				 context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
  		 am.set(AlarmManager.RTC_WAKEUP, atTimeInMillis, sender);
   		 setStatusBarIcon(context, true);
   		 Calendar now = Calendar.getInstance();
	        now.setTimeInMillis(atTimeInMillis);
	        String timeString = formatDayAndTime(context, now);
	        saveNextAlarm(context, timeString);
   		 
   	 }

   	 /**
   	  * Matches enableAlert's PendingIntent by action and request code 0. The false flag and the
   	  * empty string then clear the status-bar and next-alarm state.
   	  */
   	 static void disableAlert(Context context) {
   		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
   		 PendingIntent sender = PendingIntent.getBroadcast(
   		         context, 0, new Intent(ALARM_ALERT_ACTION), PendingIntent.FLAG_CANCEL_CURRENT);
   		 am.cancel(sender);
   		 setStatusBarIcon(context, false);
   		 saveNextAlarm(context, "");
   	 }

   	 private static void setStatusBarIcon(Context context, boolean enabled) {
   		 // Broadcasts ALARM_CHANGED with alarmSet carrying the flag, for receivers that show or
   		 // hide the alarm icon.
   		 Intent alarmChanged = new Intent("android.intent.action.ALARM_CHANGED");
   		 alarmChanged.putExtra("alarmSet", enabled);
   		 context.sendBroadcast(alarmChanged);
   	 }
   	 public static Calendar calculateAlarm(Long time) {
		 Calendar c = Calendar.getInstance();
		 c.setTimeInMillis(time);
		 return c;
   	 }
     public static String formatTime(final Context context, Long time) {
         Calendar c = calculateAlarm(time);
         return formatTime(context, c);
     }
   	 /**
   	  * Picks the time-only format from the device's 12/24-hour setting; the result is empty only
   	  * when c is null.
   	  */
   	 public static String formatTime(final Context context, Calendar c) {
         String format = get24HourMode(context) ? M24 : M12;
         return c == null ? "" : (String)DateFormat.format(format, c);
     }
     private static String formatDayAndTime(final Context context, Calendar c) {
         String format = get24HourMode(context) ? DM24 : DM12;
         return (c == null) ? "" : (String)DateFormat.format(format, c);
     }
   	 static void saveNextAlarm(final Context context, String timeString) {
   		 // Writes the shared NEXT_ALARM_FORMATTED system setting, which an empty string clears.
   		 Settings.System.putString(context.getContentResolver(),
   				 Settings.System.NEXT_ALARM_FORMATTED,
   				 timeString);
   	 }

     public static boolean get24HourMode(final Context context) {
         return android.text.format.DateFormat.is24HourFormat(context);
     }     
   	 /**
   	  * Reads rows from the cursor's current position onward, so a fresh cursor gives every row.
   	  * Then an exchange sort puts them in ascending getNextAlarm order, comparing slot i with each
   	  * later slot j and swapping whenever i is later.
   	  */
   	 public List<NewAlarm> sortNewAlarms(Cursor cursor){
   		 List<NewAlarm> alarms=new ArrayList<NewAlarm>();
   		 while (cursor.moveToNext()) {
			  	alarms.add(new NewAlarm(cursor));} 
		  	int s;
		  	s=alarms.size();
		  	for(int i=0;i<s;i++){
			  	for(int j=i;j<s;j++){
			  		Date dti,dtj;
			          dti=alarms.get(i).getNextAlarm();
			          dtj=alarms.get(j).getNextAlarm();

			          if(dti.after(dtj)){
			        	  NewAlarm tempnew;
			              tempnew=alarms.get(i);
			              alarms.set(i, alarms.get(j));
			              alarms.set(j, tempnew);
			          }
			  	}
		  	}
   	 	return alarms;
   	 }
   	 
}
