/*
 * Stand-in for the JPush SDK's JPushInterface (the SDK is not served by any registry). A push
 * arrives the way JPush delivers it to the app: as a broadcast to the app's receiver
 * (broadcast.MyReceiver), with one of the ACTION_* actions below, the app's package as category,
 * and these extras:
 *   ACTION_MESSAGE_RECEIVED (a custom message): EXTRA_TITLE, EXTRA_MESSAGE, EXTRA_EXTRA;
 *   ACTION_NOTIFICATION_RECEIVED (a notification JPush has shown): EXTRA_NOTIFICATION_ID (int),
 *     EXTRA_NOTIFICATION_TITLE, EXTRA_ALERT, EXTRA_EXTRA;
 *   ACTION_NOTIFICATION_OPENED (the user tapped that notification): the same extras.
 * EXTRA_EXTRA is the push's JSON object of custom fields (for instance {"url": "..."}).
 * onResume/onPause only feed JPush's usage statistics, which have no stand-in: they do nothing.
 */
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;

public class JPushInterface {
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/** Removes the notification JPush showed with this id. */
	public static void clearNotificationById(Context context, int notificationId) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
	}
}
