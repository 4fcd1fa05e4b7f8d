/*
 * Full-screen alert for a due reminder, shown over the lock screen. onCreate loads the NewAlarm
 * either by the numeric id in the "keyzhi" extra or from a parcelled extra, and closes at once if
 * neither yields one. Otherwise it builds the layout with the reminder's label and background.
 * Dismiss stops the alert service and, for timetype 1, deletes and closes the reminder. Snooze
 * schedules a wake-up broadcast some minutes ahead, posts a notification and stops the service.
 * Volume, camera and focus keys snooze or dismiss according to the volume_button_setting
 * preference, and a CPU wake lock is held from onResume until onDestroy.
 */
package com.torroren.mishu.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.torroren.mishu.AlarmAlertWakeLock;
import com.torroren.mishu.R;
import com.torroren.mishu.domain.Alarms;
import com.torroren.mishu.domain.NewAlarm;
import com.torroren.mishu.domain.NewAlarms;
import com.torroren.mishu.utils.SaveFile;

import java.util.Calendar;

@SuppressLint("NewApi")
public class NewAlarmAlertFullScreen extends Activity {
	/**
	 * Snooze length in minutes, used when snooze_duration is unset.
	 */
	private static final String DEFAULT_SNOOZE = "10";
	/**
	 * Key behaviour when volume_button_setting is unset: "1" snoozes, "2" dismisses, and any other
	 * value makes those keys do nothing.
	 */
	private static final String DEFAULT_VOLUME_BEHAVIOR = "2";
	/**
	 * When this extra is true, the screen-on and keep-screen-on flags are not added.
	 */
	protected static final String SCREEN_OFF = "screen_off";
	protected NewAlarm mAlarm;
	private int mVolumeBehavior;
	TextView bakground;
	SaveFile savefile;
	private Button dismiss;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Reminder id as text. An absent or non-numeric value falls back to the parcelled alarm.
		String linshi = getIntent().getStringExtra("keyzhi");
		
		Long alarmId = parseAlarmId(linshi);
		if (alarmId != null) {
			// Each row overwrites mAlarm, so the last matching row wins; no rows leave it null.
			Cursor cc = NewAlarms.GetList(this, "where _id=" + alarmId);
			while (cc.moveToNext()) {
				mAlarm = new NewAlarm(cc);
			}
		} else {
			mAlarm = getIntent().getParcelableExtra(NewAlarms.ALARM_INTENT_EXTRA); // 旧提醒模型（CallAlarm）
		}
		// A reminder gone since (dismissed, deleted, or an id with no row) has nothing to show.
		if (mAlarm == null) {
			finish();
			return;
		}

		final String vol = PreferenceManager.getDefaultSharedPreferences(this)
				.getString("volume_button_setting",
						DEFAULT_VOLUME_BEHAVIOR);
		mVolumeBehavior = Integer.parseInt(vol);
		savefile = new SaveFile(this);
		// Must come before setContentView, which updateLayout calls, because the window rejects
		// feature requests once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		final Window win = getWindow();
		win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		if (!getIntent().getBooleanExtra(SCREEN_OFF, false)) {
			win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
		}

		updateLayout();
	}

	/**
	 * Trims and parses the id, so " 42 " gives 42. Null and text that is not a long both give
	 * null.
	 */
	private static Long parseAlarmId(String value) {
		if (value == null) {
			return null;
		}
		try {
			return Long.valueOf(value.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private void setTitle() {
		final String label = mAlarm.lable;
		TextView title = (TextView) findViewById(R.id.alertTitle);
		title.setText(label);
	}

	private void updateLayout() {
		LayoutInflater inflater = LayoutInflater.from(this);
		setContentView(inflater.inflate(R.layout.alarm_alert, null));

		bakground = (TextView) findViewById(R.id.bakground);

		// A stored icon name is loaded as a bitmap through SaveFile; otherwise the default
		// background drawable is used.
		if (mAlarm.webicon != null) {

			bakground.setBackground(new BitmapDrawable(savefile.getBitmap(mAlarm.webicon)));

		} else {
			bakground.setBackground(getResources().getDrawable(
					R.drawable.tixing_zhuomian_bg));
		}

		dismiss = (Button) findViewById(R.id.dismiss);
		dismiss.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss.setTextColor(Color.BLACK);
				// false marks a user dismissal, so the alert service is stopped and a timetype 1
				// reminder is removed.
				dismiss(false);
			}
		});
		// 稍后提醒
		findViewById(R.id.snooze).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				snooze();
			}
		});
		setTitle();
	}

	private void snooze() {
		final String snooze = PreferenceManager.getDefaultSharedPreferences(
				this).getString("snooze_duration",
				DEFAULT_SNOOZE);
		int snoozeMinutes = Integer.parseInt(snooze);

		// With the default "10" this adds 1000 × 60 × 10 = 600000 ms to now. c holds the same
		// instant for the notification text.
		final long snoozeTime = System.currentTimeMillis()
				+ (1000 * 60 * snoozeMinutes);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(snoozeTime);
		// Ring again when the snooze ends. Request code -id leaves the alarm's own schedule alone.
		((AlarmManager) getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, snoozeTime, PendingIntent.getBroadcast(this, -mAlarm.id, getIntent().hasExtra(Alarms.ALARM_ID) ? new Intent(Alarms.ALARM_ALERT_ACTION).putExtra(Alarms.ALARM_ID, mAlarm.id) : new Intent("com.torroren.mishu.ALARM_ALERT").putExtra("keyzhi", mAlarm.id + ""), PendingIntent.FLAG_UPDATE_CURRENT));
		final String label = mAlarm.getLabelOrDefault(this);
		String snoozeTimeString = getString(R.string.alarm_notify_snooze_label,
				label);

		Intent cancelSnooze = new Intent(this, AlarmReceiver.class);
		cancelSnooze.setAction("cancel_snooze");
		cancelSnooze.putExtra("alarm_id", mAlarm.id);
		// Tapping the notification sends cancel_snooze with the alarm id to AlarmReceiver.
		PendingIntent broadcast = PendingIntent.getBroadcast(this, mAlarm.id,
				cancelSnooze, 0);
		NotificationManager nm = getNotificationManager();

		Notification n = new Notification.Builder(this).setSmallIcon(R.drawable.stat_notify_alarm)
				.setTicker(snoozeTimeString).setWhen(0)
				.setContentTitle(snoozeTimeString)
				.setContentText(getString(R.string.alarm_notify_snooze_text,
						NewAlarms.formatTime(this, c))).setContentIntent(broadcast).build();
		// Auto-cancel clears the notification when tapped, and the ongoing flag keeps it from
		// being swiped away.
		n.flags |= Notification.FLAG_AUTO_CANCEL
				| Notification.FLAG_ONGOING_EVENT;
		// The notification id is the alarm id, so snoozing the same reminder again replaces the
		// earlier notification.
		nm.notify(mAlarm.id, n);

		final String displayTime = getString(R.string.alarm_alert_snooze_set,
				snoozeMinutes);
		Log.v("lyon", " AlarmAlertFullScreen" + displayTime);

		Toast.makeText(this, displayTime, Toast.LENGTH_LONG).show();
		// setPackage limits the service intent to this app before the alert service is stopped.
		stopService(new Intent("com.torroren.mishu.ALARM_ALERT").setPackage(getPackageName()));

		finish();
	}

	private NotificationManager getNotificationManager() {
		return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * With killed true only finish runs; every caller shown passes false.
	 */
	private void dismiss(boolean killed) {
		if (!killed) {
			stopService(new Intent("com.torroren.mishu.ALARM_ALERT").setPackage(getPackageName()));
			// Only timetype 1 reminders are deleted and closed; others stay stored.
			if (mAlarm.timetype == 1) {
				NewAlarms.delete(this, mAlarm.id);
				NewAlarms.setAlarmClose(this, mAlarm);
			}
		}
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.v("lyon", "AlarmAlert.OnNewIntent()");
		// A new intent replaces the alarm from its parcelled extra and refreshes only the title;
		// the background stays as first drawn.
		mAlarm = intent.getParcelableExtra("intent.extra.alarm");
		setTitle();
	}

	@Override
	protected void onResume() {
		super.onResume();


		// Acquired on every resume and released in onDestroy.
		AlarmAlertWakeLock.acquireCpuWakeLock(this);
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v("lyon", "AlarmAlert.onDestroy()");
		AlarmAlertWakeLock.releaseCpuLock();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Acts on key-up only, but returns true for both down and up, so these keys never reach
		// the system, for example to change the volume.
		boolean up = (event.getAction() == KeyEvent.ACTION_UP);
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_CAMERA:
		case KeyEvent.KEYCODE_FOCUS:
			if (up) {
				switch (mVolumeBehavior) {
				case 1:
					snooze();
					break;

				case 2:
					dismiss(false);
					break;

				default:
					break;
				}
			}

			return true;
		}

		return super.dispatchKeyEvent(event);
	}


	/**
	 * Left empty so Back cannot close the alert. Dismiss, Snooze or a hardware key must be used.
	 */
	@Override
	public void onBackPressed() {
	}

}
