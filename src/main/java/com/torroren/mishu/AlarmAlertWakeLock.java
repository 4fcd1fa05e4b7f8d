/*
 * Holds one process-wide CPU wake lock while an alarm is sounding: acquireCpuWakeLock creates and
 * takes the lock only when none is held, and releaseCpuLock lets it go and clears the static field
 * so the next acquire builds a fresh one.
 */
package com.torroren.mishu;

import android.content.Context;
import android.os.PowerManager;

/**
 * 提醒响起时保持 CPU 唤醒
 */
public class AlarmAlertWakeLock {

	private static PowerManager.WakeLock sCpuWakeLock;

	public static void acquireCpuWakeLock(Context context) {
		if (sCpuWakeLock != null) {
			return;
		}
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		sCpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "mishu:AlarmClock");
		sCpuWakeLock.acquire();
	}

	public static void releaseCpuLock() {
		if (sCpuWakeLock != null) {
			sCpuWakeLock.release();
			sCpuWakeLock = null;
		}
	}
}
