// Stand-in for the Easemob chat SDK 2.x: one chat message, kept in memory with its conversation.
package com.easemob.chat;

public class EMMessage {

	/** The kinds of message the app sends: text only. */
	public enum Type {
		TXT
	}

	private final Type type;
	private String from;
	private String to;
	private long msgTime;
	private TextMessageBody body;

	private EMMessage(Type type) {
		this.type = type;
	}

	/** A message to send from the logged-in user; its receiver is set with setReceipt. */
	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(type);
		message.from = EMChatManager.getInstance().getCurrentUser();
		message.msgTime = System.currentTimeMillis();
		return message;
	}

	public Type getType() {
		return type;
	}

	public void addBody(TextMessageBody body) {
		this.body = body;
	}

	public TextMessageBody getBody() {
		return body;
	}

	public void setReceipt(String to) {
		this.to = to;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public long getMsgTime() {
		return msgTime;
	}
}
