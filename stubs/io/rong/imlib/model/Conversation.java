// Stand-in for the RongCloud IM SDK (not served by any registry): a conversation as kept by RongIMClientWrapper.
package io.rong.imlib.model;

/**
 * A plain bean: every field starts at its Java default (null or 0), and each setter stores its
 * argument with no check.
 */
public class Conversation {

	public enum ConversationType { PRIVATE, GROUP }

	public enum ConversationNotificationStatus { DO_NOT_DISTURB }

	private ConversationType conversationType;
	private String targetId;
	private String conversationTitle;
	private MessageContent latestMessage;
	private long sentTime;
	private int unreadMessageCount;

	public ConversationType getConversationType() {
		return conversationType;
	}

	public void setConversationType(ConversationType conversationType) {
		this.conversationType = conversationType;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public String getConversationTitle() {
		return conversationTitle;
	}

	public void setConversationTitle(String conversationTitle) {
		this.conversationTitle = conversationTitle;
	}

	public MessageContent getLatestMessage() {
		return latestMessage;
	}

	public void setLatestMessage(MessageContent latestMessage) {
		this.latestMessage = latestMessage;
	}

	public long getSentTime() {
		return sentTime;
	}

	public void setSentTime(long sentTime) {
		this.sentTime = sentTime;
	}

	public int getUnreadMessageCount() {
		return unreadMessageCount;
	}

	public void setUnreadMessageCount(int unreadMessageCount) {
		this.unreadMessageCount = unreadMessageCount;
	}
}
