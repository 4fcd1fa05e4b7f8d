/*
 * Broadcast receiver for push events: custom messages and received notifications both go through
 * savePush, which stores them as unread with the current time. savePush then passes the unread
 * count to the home screen bubble and, if the handler is set, to pushqipaoHandler. Opening a
 * notification starts the push message list in a new task.
 */
package com.torroren.mishu.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;

import com.torroren.mishu.db.PushDataDB;
import com.torroren.mishu.ui.NewRemindActivity;
import com.torroren.mishu.ui.PushChatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 极光推送的接收器：每条推送（自定义消息或通知）存入推送数据库（未读），再把未读数显示在首页的
 * 推送气泡并发给 pushqipaoHandler（what=100，obj=未读数）；点开通知时打开推送消息列表。
 */
public class MyReceiver extends BroadcastReceiver {
	/** 好友界面的推送气泡，由 MyFriendActivity 设置，之前为 null */
	public static Handler pushqipaoHandler;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			// Custom messages carry no notification id, so 0 is stored for them.
			savePush(context, 0, bundle.getString(JPushInterface.EXTRA_TITLE),
					bundle.getString(JPushInterface.EXTRA_MESSAGE), bundle.getString(JPushInterface.EXTRA_EXTRA));
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			savePush(context, bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID),
					bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE),
					bundle.getString(JPushInterface.EXTRA_ALERT), bundle.getString(JPushInterface.EXTRA_EXTRA));
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Intent toPush = new Intent(context, PushChatActivity.class);
			// A receiver has no activity task of its own, so the new-task flag is needed to start
			// an activity from here.
			toPush.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(toPush);
		}
	}

	private void savePush(Context context, int notifactionId, String title, String content, String extra) {
		String url = null;
		try {
			// A missing or non-JSON extra throws and is swallowed, leaving url null; a JSON extra
			// without a url key also yields null.
			url = new JSONObject(extra).optString("url", null);
		} catch (Exception e) {
			// 没有附加字段
		}
		PushDataDB pushdatadb = new PushDataDB(context);
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		pushdatadb.Pushdata_save(notifactionId, time, title, content, url, extra, "unread");
		NewRemindActivity.showPushQipao(pushdatadb.Pushdata_count());
		if (pushqipaoHandler != null) {
			pushqipaoHandler.sendMessage(pushqipaoHandler.obtainMessage(100, pushdatadb.Pushdata_count()));
		}
	}
}
