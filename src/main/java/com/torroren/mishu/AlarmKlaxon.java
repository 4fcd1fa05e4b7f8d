/*
 * Service that loops one alarm's sound: onStartCommand finds the alarm either by the string id in
 * "keyzhi", looked up through NewAlarms, or as a parcelable extra. play then releases any earlier
 * player and starts a new looping one on the alarm stream. The sound keeps running until the
 * service is destroyed.
 */
package com.torroren.mishu;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;

import com.torroren.mishu.domain.NewAlarm;
import com.torroren.mishu.domain.NewAlarms;

/**
 * 提醒的铃声服务（action com.torroren.mishu.ALARM_ALERT，extra keyzhi 为提醒 id，旧提醒模型给 NewAlarms.ALARM_INTENT_EXTRA）：
 * 循环播放提醒的铃声 alerturl，没有铃声（"silent"）时播放系统默认闹钟铃声，服务停止时停止。
 */
public class AlarmKlaxon extends Service {
	private MediaPlayer mMediaPlayer;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent means the system restarted the sticky service with nothing to play, so the
		// service stops itself.
		if (intent == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		NewAlarm alarm = null;
		String keyzhi = intent.getStringExtra("keyzhi");
		// Only an optional minus followed by digits is put into the where clause; any other value
		// falls back to the parcelable extra.
		if (keyzhi != null && keyzhi.matches("-?\\d+")) {
			Cursor c = NewAlarms.GetList(this, "where _id=" + keyzhi);
			while (c.moveToNext()) {
				alarm = new NewAlarm(c);
			}
			c.close();
		} else {
			alarm = intent.getParcelableExtra(NewAlarms.ALARM_INTENT_EXTRA);
		}
		play(alarm == null ? null : alarm.alerturl);
		return START_STICKY;
	}

	private void play(Uri alert) {
		// Releasing the previous player first means a second start replaces the sound instead of
		// layering a second one over it; if preparing fails, the error is printed and the service
		// stays silent.
		stop();
		if (alert == null) {
			alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		}
		mMediaPlayer = new MediaPlayer();
		try {
			mMediaPlayer.setDataSource(this, alert);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
			mMediaPlayer.setLooping(true);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stop() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	@Override
	public void onDestroy() {
		stop();
		super.onDestroy();
	}
}
