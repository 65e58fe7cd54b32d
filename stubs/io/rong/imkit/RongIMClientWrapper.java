// Stand-in for the RongCloud IM client (not served by any registry): talks to the app's server (system property
// "lanrovex.server", default http://localhost:18080) at /im/connect, /im/send and /im/poll, and keeps
// conversations and messages in memory. A poll answered 409 (the user connected elsewhere) ends the session as kicked.
package io.rong.imkit;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

public class RongIMClientWrapper {

	private static final long POLL_MILLIS = 1000;
	private static RongIMClient.OnReceiveMessageListener receiveListener;
	private static RongIMClient.ConnectionStatusListener connectionStatusListener;

	private final Handler main = new Handler(Looper.getMainLooper());
	private final Map<String, Conversation> conversations = new HashMap<>();
	private final Map<String, List<Message>> messages = new HashMap<>();
	private final Map<String, Conversation.ConversationNotificationStatus> notificationStatus = new HashMap<>();
	private int lastMessageId;
	/** Raised by every connect and disconnect; a poller runs only while its session is current. */
	private volatile int session;
	private volatile String token;
	private String userId;

	public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
		receiveListener = listener;
	}

	public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
		connectionStatusListener = listener;
	}

	/** A test sets offline to make every connect fail as without a network (answered after 100 ms); connects counts them all. */
	public static volatile boolean offline;
	public static volatile int connects;

	void connect(final String token, final RongIMClient.ConnectCallback callback) {
		connects++;
		if (offline) {
			main.postDelayed(() -> callback.onError(RongIMClient.ErrorCode.UNKNOWN), 100);
			return;
		}
		new Thread(() -> {
			JSONObject answer = null;
			try {
				answer = post("connect", "token", token);
			} catch (Exception e) {
				// answered below as an error
			}
			final JSONObject a = answer;
			main.post(() -> {
				int code = a == null ? 0 : a.optInt("code");
				if (code == 200) {
					connected(token, a.optString("userid"));
					callback.onSuccess(a.optString("userid"));
				} else if (code == 401) {
					callback.onTokenIncorrect();
					callback.onError(RongIMClient.ConnectCallback.ErrorCode.TOKEN_INCORRECT);
				} else {
					callback.onError(RongIMClient.ErrorCode.UNKNOWN);
					callback.onError(RongIMClient.ConnectCallback.ErrorCode.UNKNOWN);
				}
			});
		}).start();
	}

	private void connected(final String token, String userId) {
		synchronized (this) {
			if (!userId.equals(this.userId)) {
				conversations.clear();
				messages.clear();
			}
			this.userId = userId;
		}
		this.token = token;
		final int mine = ++session;
		notifyStatus(ConnectionStatus.CONNECTED);
		Thread poller = new Thread(() -> {
			while (mine == session) {
				try {
					JSONObject answer = post("poll", "token", token);
					if (answer.optInt("code") == 409) {
						main.post(() -> {
							if (mine == session) {
								session++;
								notifyStatus(ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
							}
						});
						return;
					}
					JSONArray list = answer.optJSONArray("messages");
					for (int i = 0; list != null && i < list.length(); i++) {
						final Message message = received(list.getJSONObject(i));
						final int left = list.length() - 1 - i;
						main.post(() -> {
							if (receiveListener != null)
								receiveListener.onReceived(message, left);
						});
					}
				} catch (Exception e) {
					// server unreachable or bad answer: tried again next round
				}
				try {
					Thread.sleep(POLL_MILLIS);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		poller.setDaemon(true);
		poller.start();
	}

	void disconnect() {
		session++;
		token = null;
		notifyStatus(ConnectionStatus.DISCONNECTED);
	}

	private void notifyStatus(ConnectionStatus status) {
		if (connectionStatusListener != null)
			connectionStatusListener.onChanged(status);
		RongIM.ConnectionStatusListener kit = RongIM.getInstance().connectionStatusListener;
		if (kit != null)
			kit.onChanged(RongIM.ConnectionStatusListener.ConnectionStatus.valueOf(status.name()));
	}

	/**
	 * Stores the message in its conversation and posts it to the server; the callback and the kit's
	 * OnSendMessageListener.onSent are called on the main looper once the server has answered.
	 */
	public Message sendMessage(final Conversation.ConversationType type, final String targetId, MessageContent content,
			final RongIMClient.SendMessageCallback callback) {
		Message message;
		synchronized (this) {
			message = new Message(++lastMessageId, type, targetId, userId, Message.MessageDirection.SEND,
					Message.SentStatus.SENDING, content, System.currentTimeMillis());
		}
		final RongIM.OnSendMessageListener kit = RongIM.getInstance().sendMessageListener;
		if (kit != null)
			message = kit.onSend(message);
		final Message sent = message;
		synchronized (this) {
			store(sent);
		}
		final String token = this.token;
		new Thread(() -> {
			JSONObject answer = null;
			try {
				String[] form = encode(sent.getContent());
				answer = post("send", "token", token, "type", type == Conversation.ConversationType.GROUP ? "2" : "1",
						"target", targetId, "kind", form[0], "content", form[1], "extra", form[2]);
			} catch (Exception e) {
				// reported below as a failed send
			}
			final JSONObject a = answer;
			main.post(() -> {
				boolean ok = a != null && a.optInt("code") == 200;
				sent.setSentStatus(ok ? Message.SentStatus.SENT : Message.SentStatus.FAILED);
				if (ok)
					sent.setSentTime(a.optLong("time"));
				if (callback != null) {
					if (ok)
						callback.onSuccess(sent.getMessageId());
					else
						callback.onError(sent.getMessageId(), RongIMClient.SendMessageCallback.ErrorCode.UNKNOWN);
				}
				if (kit != null)
					kit.onSent(sent, null);
			});
		}).start();
		return sent;
	}

	/** The conversation's latest messages, newest first, at most count. */
	public synchronized List<Message> getLatestMessages(Conversation.ConversationType type, String targetId, int count) {
		List<Message> all = messages.get(key(type, targetId));
		List<Message> latest = new ArrayList<>();
		for (int i = all == null ? -1 : all.size() - 1; i >= 0 && latest.size() < count; i--)
			latest.add(all.get(i));
		return latest;
	}

	public synchronized Conversation getConversation(Conversation.ConversationType type, String targetId) {
		return conversations.get(key(type, targetId));
	}

	/** Latest first. The conversations are the live ones, so setUnreadMessageCount on them clears their unread count. */
	public synchronized List<Conversation> getConversationList() {
		List<Conversation> list = new ArrayList<>(conversations.values());
		list.sort((a, b) -> Long.compare(b.getSentTime(), a.getSentTime()));
		return list;
	}

	public synchronized void clearMessages(Conversation.ConversationType type, String targetId) {
		messages.remove(key(type, targetId));
		Conversation conversation = conversations.get(key(type, targetId));
		if (conversation != null) {
			conversation.setLatestMessage(null);
			conversation.setUnreadMessageCount(0);
		}
	}

	public synchronized void removeConversation(Conversation.ConversationType type, String targetId) {
		conversations.remove(key(type, targetId));
	}

	public synchronized int getTotalUnreadCount() {
		int total = 0;
		for (Conversation conversation : conversations.values())
			total += conversation.getUnreadMessageCount();
		return total;
	}

	/**
	 * The status is only kept in this wrapper's map, and the callback runs at once on the calling
	 * thread. The RongCloud client instead records the setting with its server and answers through
	 * the callback later.
	 */
	public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
			Conversation.ConversationNotificationStatus status,
			RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
		synchronized (this) {
			notificationStatus.put(key(type, targetId), status);
		}
		callback.onSuccess(status);
	}

	private synchronized Message received(JSONObject o) throws JSONException {
		Conversation.ConversationType type = o.getInt("type") == 2 ? Conversation.ConversationType.GROUP
				: Conversation.ConversationType.PRIVATE;
		String sender = o.getString("sender");
		Message message = new Message(++lastMessageId, type, type == Conversation.ConversationType.GROUP ? o.getString("target") : sender,
				sender, Message.MessageDirection.RECEIVE, Message.SentStatus.RECEIVED,
				decode(o.getString("kind"), o.optString("content"), o.optString("extra")), o.getLong("time"));
		Conversation conversation = store(message);
		conversation.setUnreadMessageCount(conversation.getUnreadMessageCount() + 1);
		return message;
	}

	private Conversation store(Message message) {
		String key = key(message.getConversationType(), message.getTargetId());
		Conversation conversation = conversations.get(key);
		if (conversation == null) {
			conversation = new Conversation();
			conversation.setConversationType(message.getConversationType());
			conversation.setTargetId(message.getTargetId());
			conversations.put(key, conversation);
		}
		conversation.setLatestMessage(message.getContent());
		conversation.setSentTime(message.getSentTime());
		messages.computeIfAbsent(key, k -> new ArrayList<>()).add(message);
		return conversation;
	}

	private static String key(Conversation.ConversationType type, String targetId) {
		return type + ":" + targetId;
	}

	/** {kind, content, extra} as the server stores them; a rich message's content is JSON {title, content, imgUrl}. */
	private static String[] encode(MessageContent content) throws JSONException {
		if (content instanceof ImageMessage) {
			ImageMessage m = (ImageMessage) content;
			return new String[] { "image", String.valueOf(m.getRemoteUri()), m.getExtra() };
		} else if (content instanceof VoiceMessage) {
			VoiceMessage m = (VoiceMessage) content;
			return new String[] { "voice", String.valueOf(m.getUri()), String.valueOf(m.getDuration()) };
		} else if (content instanceof RichContentMessage) {
			RichContentMessage m = (RichContentMessage) content;
			return new String[] { "rich", new JSONObject().put("title", m.getTitle()).put("content", m.getContent())
					.put("imgUrl", m.getImgUrl()).toString(), m.getExtra() };
		}
		return new String[] { "text", ((TextMessage) content).getContent(), "" };
	}

	private static MessageContent decode(String kind, String content, String extra) throws JSONException {
		switch (kind) {
		case "image":
			return ImageMessage.obtain(Uri.parse(content), extra);
		case "voice":
			return VoiceMessage.obtain(Uri.parse(content), Integer.parseInt(extra));
		case "rich":
			JSONObject rich = new JSONObject(content);
			return RichContentMessage.obtain(rich.optString("title"), rich.optString("content"),
					rich.has("imgUrl") ? rich.getString("imgUrl") : null, extra);
		default:
			return TextMessage.obtain(content);
		}
	}

	private static JSONObject post(String path, String... form) throws IOException, JSONException {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < form.length; i += 2)
			body.append(i == 0 ? "" : "&").append(form[i]).append('=')
					.append(URLEncoder.encode(form[i + 1] == null ? "" : form[i + 1], "UTF-8"));
		HttpURLConnection connection = (HttpURLConnection) new URL(
				System.getProperty("lanrovex.server", "http://localhost:18080") + "/im/" + path).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} finally {
			connection.disconnect();
		}
	}
}
