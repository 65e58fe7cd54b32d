// Stand-in for the RongCloud IM SDK (not served by any registry): callbacks, listeners and the old-generation model types.
package io.rong.imlib;

/**
 * Only shapes, no behaviour: the models and ResultCallback are abstract, and ConnectCallback's two
 * onError overloads and onTokenIncorrect have empty bodies, so a subclass sees nothing there
 * unless it overrides them.
 */
public class RongIMClient {

	public enum ErrorCode { UNKNOWN }

	public enum ConversationType { PRIVATE, GROUP }

	public enum MessageDirection { SEND, RECEIVE }

	public enum SentStatus { SENT, FAILED }

	public abstract static class MessageContent {
	}

	public static class Group {
	}

	public abstract static class Conversation {
		public abstract String getTargetId();

		public abstract ConversationType getConversationType();

		public abstract String getConversationTitle();

		public abstract MessageContent getLatestMessage();

		public abstract long getSentTime();

		public abstract int getUnreadMessageCount();

		public abstract void setUnreadMessageCount(int count);
	}

	public abstract static class Message {
		public abstract int getMessageId();

		public abstract String getTargetId();

		public abstract String getSenderUserId();

		public abstract MessageDirection getMessageDirection();

		public abstract SentStatus getSentStatus();

		public abstract MessageContent getContent();

		public abstract long getSentTime();
	}

	public abstract static class ConnectCallback {
		public enum ErrorCode { TOKEN_INCORRECT, UNKNOWN }

		public abstract void onSuccess(String userId);

		public void onError(RongIMClient.ErrorCode errorCode) {
		}

		public void onError(ErrorCode errorCode) {
		}

		public void onTokenIncorrect() {
		}
	}

	public abstract static class ResultCallback<T> {
		public abstract void onSuccess(T t);

		public abstract void onError(ErrorCode errorCode);
	}

	public interface OnReceiveMessageListener {
		boolean onReceived(io.rong.imlib.model.Message message, int left);
	}

	public interface ConnectionStatusListener {
		enum ConnectionStatus { CONNECTED, CONNECTING, DISCONNECTED, NETWORK_UNAVAILABLE, KICKED_OFFLINE_BY_OTHER_CLIENT }

		void onChanged(ConnectionStatus status);
	}

	public interface SendMessageCallback {
		enum ErrorCode { UNKNOWN }

		void onProgress(int messageId, int percent);

		void onError(int messageId, ErrorCode errorCode);

		void onSuccess(int messageId);
	}
}
