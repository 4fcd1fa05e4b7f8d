package com.torroren.mishu.ui;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.torroren.mishu.AlarmAlertWakeLock;
import com.torroren.mishu.domain.NewAlarm;
import com.torroren.mishu.domain.NewAlarms;

/**
 * Glue class: connects AlarmAlert IntentReceiver to AlarmAlert
 * activity.  Passes through Alarm ID.
 */
@SuppressLint("NewApi")
public class AlarmReceiver extends BroadcastReceiver {
	private final static int STALE_WINDOW = 30 * 60 * 1000;

	@Override
	public void onReceive(Context context, Intent intent) {
		// A kill broadcast needs no work here; cancel-snooze cancels the snoozed ring.
		if ("alarm_killed".equals(intent.getAction())) {
			return;  // We are done;
		} else if ("cancel_snooze".equals(intent.getAction())) {
			((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(context, -intent.getIntExtra("alarm_id", -1), new Intent("com.torroren.mishu.ALARM_ALERT"), PendingIntent.FLAG_UPDATE_CURRENT));
			return;  // We are done;
		}
		if ("com.torroren.mishu.ALARM_ALERT".equals(intent.getAction())) {
			NewAlarm alarm=null;
			String linshi=intent.getStringExtra("keyzhi");

			// 只接受数字形式的闹钟id
			if (linshi != null && linshi.matches("-?\\d+")) {
				// The id is concatenated into the where clause; only strings that passed the digit
				// check above reach it.
				Cursor cc=NewAlarms.GetList(context,"where _id="+linshi);
				// If more than one row matched, the last one read is the one kept.
				while (cc.moveToNext()) {
					alarm=new NewAlarm(cc);
				}//循环下一个
			}
			
			if (alarm == null) {
				//如果没有查询到 这个闹钟，就去查下一个
				Log.v("lyon","Failed to parse the alarm from the intent");
				// An unknown or missing id rings nothing and only schedules the next alert.
				NewAlarms.setNextAlert(context);
				return;
			}
			// A month has no fixed length, so a monthly reminder is armed again for its day next month.
			if (alarm.timetype == 4) NewAlarms.GetTimesDate(context, alarm, "4", alarm.alarmtime, 1);
			//重新获得一个wakelock
			AlarmAlertWakeLock.acquireCpuWakeLock(context);
			//关闭系统对话框
			Intent closeDialogs = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			// Closing system dialogs keeps the alert screen from being hidden behind them.
			context.sendBroadcast(closeDialogs);
			//底下开始运行
			Class<NewAlarmAlertFullScreen> c = NewAlarmAlertFullScreen.class;
			
			// Both the service and the full-screen activity receive the id as a string under
			// "keyzhi", the same key the incoming intent uses.
			Intent playAlarm = new Intent("com.torroren.mishu.ALARM_ALERT").setPackage(context.getPackageName());//播放 闹钟服务
			playAlarm.putExtra("keyzhi",alarm.id+"");
			context.startService(playAlarm);
			//点出来另一个页面呢
			Intent i = new Intent(context, c);
			i.putExtra("keyzhi",alarm.id+"");
			// Starting an activity from a receiver's context requires a new task.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		
		}
	}
}
