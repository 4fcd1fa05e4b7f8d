/*
 * Stand-in for the Easemob chat SDK's EMChatManager (the SDK is not served by any registry). The
 * chat service is kept in this process: the accounts (user name and password), the logged-in
 * user, and every message sent. A message sent to a user is in both users' conversation with the
 * other; a message sent to a group is in that group's conversation for everyone who opens it.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.easemob.exceptions.EaseMobException;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();
	private final Map<String, String> accounts = new HashMap<String, String>();
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	public synchronized void createAccountOnServer(String username, String pwd) throws EaseMobException {
		if (username == null || username.length() == 0 || pwd == null || pwd.length() == 0) {
			throw new EaseMobException("用户名或密码为空");
		}
		if (accounts.containsKey(username)) {
			throw new EaseMobException("用户已存在");
		}
		accounts.put(username, pwd);
	}

	public void login(String username, String password, EMCallBack callback) {
		synchronized (this) {
			currentUser = null;
			if (username != null && password != null && password.equals(accounts.get(username))) {
				currentUser = username;
			}
		}
		// The callback runs on the calling thread before login returns, unlike the SDK, which logs
		// in asynchronously and calls back from its own thread.
		if (currentUser != null) {
			callback.onSuccess();
		} else {
			callback.onError(-1, accounts.containsKey(username) ? "密码错误" : "用户不存在");
		}
	}

	/** The logged-in user, for whom groups are created and left; refused when nobody is. */
	synchronized String getCurrentUser() throws EaseMobException {
		if (currentUser == null) {
			throw new EaseMobException("未登录");
		}
		return currentUser;
	}

	public synchronized void sendMessage(EMMessage message) throws EaseMobException {
		if (currentUser == null) {
			throw new EaseMobException("未登录");
		}
		if (message.to == null) {
			throw new EaseMobException("没有接收方");
		}
		message.from = currentUser;
		messages.add(message);
	}

	/** username: the peer's user name for a one-to-one chat, or the group id for a group chat. */
	public synchronized EMConversation getConversation(String username) {
		List<EMMessage> list = new ArrayList<EMMessage>();
		for (EMMessage m : messages) {
			boolean group = m.chatType == EMMessage.ChatType.GroupChat && m.to.equals(username);
			boolean single = m.chatType == EMMessage.ChatType.Chat
					&& (m.from.equals(currentUser) && m.to.equals(username)
							|| m.from.equals(username) && m.to.equals(currentUser));
			if (group || single) {
				list.add(m);
			}
		}
		return new EMConversation(list);
	}
}
