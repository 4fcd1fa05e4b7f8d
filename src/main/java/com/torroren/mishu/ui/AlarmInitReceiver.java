package com.torroren.mishu.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.torroren.mishu.domain.NewAlarm;
import com.torroren.mishu.domain.NewAlarms;

public class AlarmInitReceiver extends BroadcastReceiver {

	/**
	 * Reschedules every repeating alarm and every one-time alarm
	 * that is still in the future.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.v("lyon", "AlarmInitReceiver" + action);
		
		NewAlarm playalarm = new NewAlarm();
		// timetype 1 is a one-time alarm and is picked only while its time is still ahead of now;
		// every other timetype is always rescheduled. The stored time is local "yyyy/MM/dd HH:mm:ss".
		Cursor c=NewAlarms.GetList(context,"where timetype!='1' or (timetype=1 and datetime(replace(alarmtime,'/','-'))>datetime('now','localtime')) ");
		while (c.moveToNext()) {
			playalarm=new NewAlarm(c);
			// A reminder switched off in the list stays off.
			if (playalarm.enabled)
			NewAlarms.GetTimesDate(context,playalarm,playalarm.timetype+"",playalarm.alarmtime,1);
		}//循环下一个
	} 
}
