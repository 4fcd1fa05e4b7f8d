/*
 * Stand-in for the Easemob chat SDK's EMChat (the SDK is not served by any registry). The whole
 * Easemob service is kept in this process (see EMChatManager and EMGroupManager), so init only
 * records the application context.
 */
package com.easemob.chat;

import android.content.Context;

public class EMChat {
	private static final EMChat instance = new EMChat();
	Context appContext;

	public static EMChat getInstance() {
		return instance;
	}

	public void init(Context context) {
		appContext = context.getApplicationContext();
	}
}
