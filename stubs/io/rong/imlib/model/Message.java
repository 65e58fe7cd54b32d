// Stand-in for the RongCloud IM SDK (not served by any registry): one sent or received message.
package io.rong.imlib.model;

/**
 * Immutable apart from sentStatus and sentTime, which setters can change after construction; the
 * constructor stores all eight arguments unchecked.
 */
public class Message {

	public enum MessageDirection { SEND, RECEIVE }

	public enum SentStatus { SENDING, SENT, FAILED, RECEIVED }

	private final int messageId;
	private final Conversation.ConversationType conversationType;
	private final String targetId;
	private final String senderUserId;
	private final MessageDirection messageDirection;
	private SentStatus sentStatus;
	private final MessageContent content;
	private long sentTime;

	public Message(int messageId, Conversation.ConversationType conversationType, String targetId, String senderUserId,
			MessageDirection messageDirection, SentStatus sentStatus, MessageContent content, long sentTime) {
		this.messageId = messageId;
		this.conversationType = conversationType;
		this.targetId = targetId;
		this.senderUserId = senderUserId;
		this.messageDirection = messageDirection;
		this.sentStatus = sentStatus;
		this.content = content;
		this.sentTime = sentTime;
	}

	public int getMessageId() {
		return messageId;
	}

	public Conversation.ConversationType getConversationType() {
		return conversationType;
	}

	public String getTargetId() {
		return targetId;
	}

	public String getSenderUserId() {
		return senderUserId;
	}

	public MessageDirection getMessageDirection() {
		return messageDirection;
	}

	public SentStatus getSentStatus() {
		return sentStatus;
	}

	public void setSentStatus(SentStatus sentStatus) {
		this.sentStatus = sentStatus;
	}

	public MessageContent getContent() {
		return content;
	}

	public long getSentTime() {
		return sentTime;
	}

	public void setSentTime(long sentTime) {
		this.sentTime = sentTime;
	}
}
