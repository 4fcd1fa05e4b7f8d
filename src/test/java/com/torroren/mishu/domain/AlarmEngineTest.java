package com.torroren.mishu.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.torroren.mishu.AlarmAlertWakeLock;
import com.torroren.mishu.AlarmKlaxon;
import com.torroren.mishu.R;
import com.torroren.mishu.ShadowWidgetHost;
import com.torroren.mishu.ui.NewAlarmAlertFullScreen;
import com.torroren.mishu.utils.SaveFile;
import com.torroren.mishu.widget.MyRemindWidget;

/**
 * The alarm engine: a reminder stored by NewAlarms is armed for each time format, rings (receiver,
 * sound service, alert), is dismissed or snoozed, is armed again at boot, and shows on the widget.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmEngineTest {
	private static final long MINUTE = 60000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;
	private final Application app = RuntimeEnvironment.getApplication();
	private final AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

	/** The wake lock is static: a ring left open by one test must not hold it for the next. */
	@After
	public void releaseTheWakeLock() {
		AlarmAlertWakeLock.releaseCpuLock();
	}

	/** Stores and arms a reminder the way the editors do. */
	private NewAlarm store(int timetype, String alarmtime, String label) {
		NewAlarm alarm = new NewAlarm();
		alarm.enabled = true;
		alarm.timetype = timetype;
		alarm.alarmtime = alarmtime;
		alarm.lable = label;
		alarm.cfrom = 1;
		alarm.type = 1;
		alarm.id = (int) NewAlarms.addAlarm_date(app, alarm);
		NewAlarms.GetTimesDate(app, alarm, timetype + "", alarmtime, 0);
		return alarm;
	}

	/** The alarms armed in AlarmManager for the reminder's id. */
	private List<ScheduledAlarm> armed(int id) {
		List<ScheduledAlarm> list = new ArrayList<ScheduledAlarm>();
		for (ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if ("com.torroren.mishu.ALARM_ALERT".equals(intent.getAction())
					&& (id + "").equals(intent.getStringExtra("keyzhi"))) {
				list.add(alarm);
			}
		}
		return list;
	}

	private TreeSet<Long> triggers(List<ScheduledAlarm> alarms, long interval) {
		TreeSet<Long> times = new TreeSet<Long>();
		for (ScheduledAlarm alarm : alarms) {
			assertEquals(interval, alarm.interval);
			times.add(alarm.triggerAtTime);
		}
		return times;
	}

	private static long minute(long time) {
		return time - time % MINUTE;
	}

	private static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	/** The first instant after now on a day that `day` accepts, at hh:mm (the rule, told plainly). */
	private static long next(long now, int hour, int min, java.util.function.IntPredicate day, int field) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, min);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		while (c.getTimeInMillis() <= now || !day.test(c.get(field))) {
			c.add(Calendar.DATE, 1);
		}
		return c.getTimeInMillis();
	}

	/** The editors' weekday numbers: 1 Monday ... 7 Sunday. */
	private static int weekday(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
	}

	private static int dayOfMonth(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return Math.min(c.get(Calendar.DAY_OF_MONTH), 28);
	}

	@Test
	public void eachTimeFormatIsArmedForEveryEntryAtItsNextTimeAndGetNextAlarmPicksTheFirst() {
		long now = System.currentTimeMillis();
		long later = now + HOUR, earlier = now - HOUR;

		NewAlarm once = store(1, format("yyyy/MM/dd HH:mm:ss", now + DAY), "一次");
		assertEquals(new TreeSet<Long>(List.of(minute(now + DAY))), triggers(armed(once.id), 0));

		// daily: a time still ahead today rings today, one already past tomorrow (also across midnight)
		NewAlarm daily = store(2, format("HH:mm:00", later) + "|" + format("HH:mm:00", earlier), "每天");
		assertEquals(new TreeSet<Long>(List.of(minute(later), minute(earlier) + DAY)),
				triggers(armed(daily.id), DAY));

		// weekly: a later weekday this week, today at a past time (a week on), and Sunday written as 7
		String hm = format("HH:mm:00", later);
		NewAlarm weekly = store(3, weekday(later + 2 * DAY) + "," + hm + "|" + weekday(earlier) + ","
				+ format("HH:mm:00", earlier) + "|7,08:00:00|", "每周");
		assertEquals(new TreeSet<Long>(List.of(minute(later) + 2 * DAY, minute(earlier) + 7 * DAY,
				next(now, 8, 0, d -> d == Calendar.SUNDAY, Calendar.DAY_OF_WEEK))),
				triggers(armed(weekly.id), 7 * DAY));

		// monthly: a day later this month or wrapping into next month lands on that very day
		int d1 = dayOfMonth(now + 3 * DAY), d2 = dayOfMonth(now - 5 * DAY);
		NewAlarm monthly = store(4, d1 + ",09:00:00|" + d2 + ",09:00:00", "每月");
		long m1 = next(now, 9, 0, d -> d == d1, Calendar.DAY_OF_MONTH);
		long m2 = next(now, 9, 0, d -> d == d2, Calendar.DAY_OF_MONTH);
		assertEquals(new TreeSet<Long>(List.of(m1, m2)), triggers(armed(monthly.id), 30 * DAY));

		// getNextAlarm gives the first of them, the sort key of the timeline and the widget's time
		assertEquals(minute(now + DAY), once.getNextAlarm().getTime());
		assertEquals(minute(later), daily.getNextAlarm().getTime());
		assertEquals(Math.min(minute(later) + 2 * DAY, next(now, 8, 0, d -> d == Calendar.SUNDAY,
				Calendar.DAY_OF_WEEK)), weekly.getNextAlarm().getTime());
		assertEquals(Math.min(m1, m2), monthly.getNextAlarm().getTime());
	}

	@Test
	public void getNextAlarmKeepsAPastOneOffAndGives2050ForWhatItCannotRead() {
		NewAlarm blank = new NewAlarm();
		assertEquals("2001/01/01 10:00", format("yyyy/MM/dd HH:mm", blank.getNextAlarm(1, "2001/01/01 10:00:00").getTime()));
		assertEquals("2050", format("yyyy", blank.getNextAlarm(1, null).getTime()));
		assertEquals("2050", format("yyyy", blank.getNextAlarm(3, "周一").getTime()));
	}

	/** Fires an armed alarm as AlarmManager does; returns the screen it opens. */
	private Intent fire(int id) {
		return fire(id, armed(id).get(0));
	}

	private Intent fire(int id, ScheduledAlarm alarm) {
		shadowOf(am).fireAlarm(alarm);
		ShadowLooper.idleMainLooper();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals("com.torroren.mishu.ALARM_ALERT", service.getAction());
		assertEquals(id + "", service.getStringExtra("keyzhi"));
		Intent alert = shadowOf(app).getNextStartedActivity();
		assertEquals(NewAlarmAlertFullScreen.class.getName(), alert.getComponent().getClassName());
		return alert;
	}

	@Test
	public void aRingOpensTheAlertWithLabelAndPictureAndDismissRemovesAOneOff() throws Exception {
		Bitmap picture = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
		new SaveFile(app).saveBitmap("dy_pic", picture);
		NewAlarm alarm = new NewAlarm();
		alarm.timetype = 1;
		alarm.alarmtime = format("yyyy/MM/dd HH:mm:ss", System.currentTimeMillis() + HOUR);
		alarm.lable = "交房租";
		alarm.webicon = "dy_pic";
		alarm.id = (int) NewAlarms.addAlarm_date(app, alarm);
		NewAlarms.GetTimesDate(app, alarm, "1", alarm.alarmtime, 0);

		Intent intent = fire(alarm.id);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		NewAlarmAlertFullScreen alert = Robolectric.buildActivity(NewAlarmAlertFullScreen.class, intent).setup().get();
		assertEquals("交房租", ((TextView) alert.findViewById(R.id.alertTitle)).getText().toString());
		BitmapDrawable background = (BitmapDrawable) alert.findViewById(R.id.bakground).getBackground();
		assertEquals(6, background.getBitmap().getWidth());

		alert.findViewById(R.id.dismiss).performClick();
		assertEquals("com.torroren.mishu.ALARM_ALERT", shadowOf(app).getNextStoppedService().getAction());
		assertTrue(alert.isFinishing());
		assertEquals(0, NewAlarms.GetList(app, "where _id=" + alarm.id).getCount());
		assertTrue(armed(alarm.id).isEmpty());
	}

	@Test
	public void theSoundServicePlaysTheRingOrTheDefaultAlarmAndStopsWithTheService() {
		Uri ring = Uri.parse("file:///sdcard/ring/song.mp3");
		Uri standard = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ring), new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, standard), new ShadowMediaPlayer.MediaInfo(1000, 0));
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

		NewAlarm withRing = store(2, "08:00:00", "起床");
		withRing.alerturl = ring;
		NewAlarms.Update(app, withRing);
		NewAlarm silent = store(2, "09:00:00", "开会");
		Uri[] sounds = { ring, standard };
		int i = 0;
		for (NewAlarm alarm : new NewAlarm[] { withRing, silent }) {
			Intent start = new Intent("com.torroren.mishu.ALARM_ALERT").putExtra("keyzhi", alarm.id + "");
			ServiceController<AlarmKlaxon> klaxon = Robolectric.buildService(AlarmKlaxon.class, start)
					.create().startCommand(0, 1);
			MediaPlayer player = players.get(i);
			assertEquals(DataSource.toDataSource(app, sounds[i++]), shadowOf(player).getDataSource());
			assertTrue(player.isPlaying());
			assertTrue(player.isLooping());
			klaxon.destroy();
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		}
	}

	@Test
	public void snoozeNotifiesRingsAgainAfterTheSnoozeMinutesAndTheNotificationCancelsIt() throws Exception {
		NewAlarm alarm = store(2, format("HH:mm:00", System.currentTimeMillis() + HOUR), "喝水");
		NewAlarmAlertFullScreen alert = Robolectric.buildActivity(NewAlarmAlertFullScreen.class, fire(alarm.id)).setup().get();
		long before = System.currentTimeMillis();
		alert.findViewById(R.id.snooze).performClick();
		long after = System.currentTimeMillis();
		assertTrue(alert.isFinishing());
		assertEquals("com.torroren.mishu.ALARM_ALERT", shadowOf(app).getNextStoppedService().getAction());
		assertEquals(1, NewAlarms.GetList(app, "where _id=" + alarm.id).getCount());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(alarm.id);
		assertEquals("喝水 (已推迟)", n.extras.getString(Notification.EXTRA_TITLE));
		// the daily entry stays armed, and one more alarm rings in 10 minutes (the default)
		List<ScheduledAlarm> armed = armed(alarm.id);
		assertEquals(2, armed.size());
		ScheduledAlarm snooze = armed.get(0).interval == 0 ? armed.get(0) : armed.get(1);
		assertTrue(snooze.triggerAtTime >= before + 10 * MINUTE && snooze.triggerAtTime <= after + 10 * MINUTE);

		fire(alarm.id, snooze);
		alert = Robolectric.buildActivity(NewAlarmAlertFullScreen.class, fire(alarm.id)).setup().get();
		alert.findViewById(R.id.snooze).performClick();
		assertEquals(2, armed(alarm.id).size());
		shadowOf(nm).getNotification(alarm.id).contentIntent.send(app, 0, null, null, null);
		ShadowLooper.idleMainLooper();
		assertEquals(1, armed(alarm.id).size());
	}

	@Test
	public void aMonthlyReminderRingsAgainOnItsDayNextMonth() {
		long rang = System.currentTimeMillis() - MINUTE;
		NewAlarm alarm = new NewAlarm();
		alarm.timetype = 4;
		alarm.alarmtime = format("d,HH:mm:00", rang);
		alarm.lable = "还信用卡";
		alarm.id = (int) NewAlarms.addAlarm_date(app, alarm);
		app.sendBroadcast(new Intent("com.torroren.mishu.ALARM_ALERT").putExtra("keyzhi", alarm.id + ""));
		ShadowLooper.idleMainLooper();
		Calendar next = Calendar.getInstance();
		next.setTimeInMillis(minute(rang));
		next.add(Calendar.MONTH, 1);
		assertEquals(next.getTimeInMillis(), armed(alarm.id).get(0).triggerAtTime);
	}

	@Test
	public void aRingOrAnAlertForAGoneReminderShowsNothingAndSwitchesOffOnlyPastOneOffs() {
		NewAlarm past = store(1, "2001/01/01 10:00:00", "过去");
		NewAlarm daily = store(2, "08:00:00", "每天");
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent("com.torroren.mishu.ALARM_ALERT").putExtra("keyzhi", "999"));
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(shadowOf(app).getNextStartedService());
		assertFalse(NewAlarms.getAlarm(app.getContentResolver(), past.id).enabled);
		assertTrue(NewAlarms.getAlarm(app.getContentResolver(), daily.id).enabled);
		// the alert opened again (from the recent screens) after its one-off was dismissed closes
		assertTrue(Robolectric.buildActivity(NewAlarmAlertFullScreen.class, new Intent().putExtra("keyzhi", "999")).setup().get().isFinishing());
	}

	@Test
	public void bootArmsTheStoredRemindersExceptPastOneOffsAndSwitchedOffOnes() {
		long now = System.currentTimeMillis();
		NewAlarm future = store(1, format("yyyy/MM/dd HH:mm:ss", now + 2 * DAY), "后天");
		NewAlarm past = store(1, format("yyyy/MM/dd HH:mm:ss", now - 2 * DAY), "前天");
		NewAlarm weekly = store(3, "1,08:00:00|5,08:00:00", "每周");
		NewAlarm off = store(2, "08:00:00", "关了");
		off.enabled = false;
		NewAlarms.setAlarmClose(app, off);
		NewAlarms.Update(app, off);
		for (ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
			am.cancel(alarm.operation);
		}

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		assertEquals(1, armed(future.id).size());
		assertEquals(minute(now + 2 * DAY), armed(future.id).get(0).triggerAtTime);
		assertEquals(2, armed(weekly.id).size());
		assertTrue(armed(past.id).isEmpty());
		assertTrue(armed(off.id).isEmpty());
	}

	@Test
	@Config(shadows = ShadowWidgetHost.class)
	public void theWidgetListsUpToThreeStarredRemindersWithTheirNextTimeAndFollowsChanges() {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int widget = widgets.createWidget(MyRemindWidget.class, R.layout.my_widget1);
		long now = System.currentTimeMillis();
		List<NewAlarm> starred = new ArrayList<NewAlarm>();
		for (int i = 1; i <= 4; i++) {
			NewAlarm alarm = store(1, format("yyyy/MM/dd HH:mm:ss", now + i * DAY), "星标" + i);
			NewAlarms.XBAlarm(app, alarm.id, true);
			NewAlarms.Update(app, alarm);
			starred.add(alarm);
		}
		store(1, format("yyyy/MM/dd HH:mm:ss", now + HOUR), "没星标");
		ShadowLooper.idleMainLooper();
		View view = widgets.getViewFor(widget);
		for (int i = 0; i < 3; i++) {
			int row = new int[] { R.id.widget_tv1, R.id.widget_tv2, R.id.widget_tv3 }[i];
			int time = new int[] { R.id.widget_time1, R.id.widget_time2, R.id.widget_time3 }[i];
			assertEquals("星标" + (i + 1), ((TextView) view.findViewById(row)).getText().toString());
			assertEquals(format("yyyy/MM/dd HH:mm", now + (i + 1) * DAY),
					((TextView) view.findViewById(time)).getText().toString());
		}
		assertEquals(View.VISIBLE, view.findViewById(R.id.wid_ll3).getVisibility());

		NewAlarms.delete(app, starred.get(0).id);
		NewAlarms.XBAlarm(app, starred.get(1).id, false);
		NewAlarms.Update(app, starred.get(1));
		NewAlarms.XBAlarm(app, starred.get(2).id, false);
		NewAlarms.Update(app, starred.get(2));
		ShadowLooper.idleMainLooper();
		view = widgets.getViewFor(widget);
		assertEquals("星标4", ((TextView) view.findViewById(R.id.widget_tv1)).getText().toString());
		assertEquals(View.GONE, view.findViewById(R.id.wid_ll2).getVisibility());
		assertEquals(View.GONE, view.findViewById(R.id.wid_ll3).getVisibility());
		assertNotNull(shadowOf((View) view.findViewById(R.id.widget_rem)).getOnClickListener());
	}
}
