// Stand-in for the RongCloud IM kit (not served by any registry): entry point over the IM client RongIMClientWrapper.
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

public class RongIM {

	public interface OnSendMessageListener {
		Message onSend(Message message);

		boolean onSent(Message message, SentMessageErrorCode errorCode);
	}

	public enum SentMessageErrorCode { NOT_IN_CHATROOM, NOT_IN_DISCUSSION, NOT_IN_GROUP, REJECTED_BY_BLACKLIST }

	public interface ConnectionStatusListener {
		enum ConnectionStatus { CONNECTED, CONNECTING, DISCONNECTED, NETWORK_UNAVAILABLE, LOGIN_ON_WEB, KICKED_OFFLINE_BY_OTHER_CLIENT }

		void onChanged(ConnectionStatus status);
	}

	private static RongIM instance;
	private final RongIMClientWrapper client = new RongIMClientWrapper();
	OnSendMessageListener sendMessageListener;
	ConnectionStatusListener connectionStatusListener;

	public static void init(Context context) {
		if (instance == null)
			instance = new RongIM();
	}

	/** Null until init. */
	public static RongIM getInstance() {
		return instance;
	}

	public static void connect(String token, RongIMClient.ConnectCallback callback) {
		instance.client.connect(token, callback);
	}

	public RongIMClientWrapper getRongIMClient() {
		return client;
	}

	/**
	 * receivePush is ignored in this stub, and the session ends the same way whether it is true or
	 * false. In the RongCloud IM kit, this flag chooses whether push notifications still arrive
	 * after the disconnect.
	 */
	public void disconnect(boolean receivePush) {
		client.disconnect();
	}

	public void setSendMessageListener(OnSendMessageListener listener) {
		sendMessageListener = listener;
	}

	public void setConnectionStatusListener(ConnectionStatusListener listener) {
		connectionStatusListener = listener;
	}

	/** Opens the activity that handles rong://{package}/conversation/private?targetId=..&title=.., if one is declared. */
	public void startPrivateChat(Context context, String targetId, String title) {
		Conversation conversation = client.getConversation(Conversation.ConversationType.PRIVATE, targetId);
		if (conversation != null)
			conversation.setConversationTitle(title);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://" + context.getPackageName() + "/conversation/private")
				.buildUpon().appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build());
		if (intent.resolveActivity(context.getPackageManager()) != null)
			context.startActivity(intent);
	}

	public void clearMessages(Context context, RongIMClient.ConversationType type, String targetId) {
		client.clearMessages(Conversation.ConversationType.valueOf(type.name()), targetId);
	}

	public void removeConversation(Context context, RongIMClient.ConversationType type, String targetId) {
		client.removeConversation(Conversation.ConversationType.valueOf(type.name()), targetId);
	}

	public List<Conversation> getConversationList() {
		return client.getConversationList();
	}
}
