package com.torroren.mishu.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torroren.mishu.AlarmAlertWakeLock;
import com.torroren.mishu.domain.Alarm;
import com.torroren.mishu.domain.Alarms;
import com.torroren.mishu.domain.NewAlarm;
import com.torroren.mishu.domain.NewAlarms;

/**
 * The older model's receiver (Alarms.ALARM_ALERT_ACTION, extra Alarms.ALARM_ID): the reminder rings
 * like a new-model one (the sound service and the alert screen, given the reminder as
 * NewAlarms.ALARM_INTENT_EXTRA), and the next older-model alarm is armed.
 */
public class CallAlarm extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Alarm alarm = Alarms.getAlarm(context.getContentResolver(), intent.getIntExtra(Alarms.ALARM_ID, -1));
		Alarms.setNextAlert(context);
		if (alarm == null) {
			return;
		}
		NewAlarm ring = new NewAlarm();
		ring.id = alarm.id;
		ring.lable = alarm.label;
		ring.alerturl = alarm.alert;
		AlarmAlertWakeLock.acquireCpuWakeLock(context);
		context.startService(new Intent(NewAlarms.ALARM_ALERT_ACTION).setPackage(context.getPackageName())
				.putExtra(NewAlarms.ALARM_INTENT_EXTRA, ring));
		context.startActivity(new Intent(context, NewAlarmAlertFullScreen.class).putExtra(NewAlarms.ALARM_INTENT_EXTRA, ring)
				.putExtra(Alarms.ALARM_ID, alarm.id).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

}
