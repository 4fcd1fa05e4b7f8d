/*
 * Stand-in for the Easemob chat SDK's EMCallBack (the SDK is not served by any registry): the
 * result of EMChatManager.login.
 */
package com.easemob.chat;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);
}
