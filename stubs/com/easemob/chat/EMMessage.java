/*
 * Stand-in for the Easemob chat SDK's EMMessage (the SDK is not served by any registry): one chat
 * message. The sender is filled in by EMChatManager.sendMessage with the logged-in user; the
 * receipt is the peer's user name, or the group id for a group message.
 */
package com.easemob.chat;

public class EMMessage {
	public enum Type {
		TXT
	}

	public enum ChatType {
		Chat, GroupChat
	}

	ChatType chatType = ChatType.Chat;
	String from;
	String to;
	MessageBody body;

	private EMMessage() {
	}

	public static EMMessage createSendMessage(Type type) {
		// The type is ignored here, unlike the SDK, whose message keeps it for getType.
		return new EMMessage();
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public void setReceipt(String to) {
		this.to = to;
	}

	public String getFrom() {
		return from;
	}
}
