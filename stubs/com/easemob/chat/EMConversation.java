/*
 * Stand-in for the Easemob chat SDK's EMConversation (the SDK is not served by any registry): the
 * messages of one chat, as EMChatManager.getConversation finds them for the logged-in user.
 */
package com.easemob.chat;

import java.util.List;

public class EMConversation {
	private final List<EMMessage> messages;

	EMConversation(List<EMMessage> messages) {
		this.messages = messages;
	}

	public List<EMMessage> getAllMessages() {
		return messages;
	}
}
