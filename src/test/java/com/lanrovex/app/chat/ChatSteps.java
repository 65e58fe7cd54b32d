package com.lanrovex.app.chat;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.lanrovex.app.InWatchApp;
import com.lanrovex.app.R;
import com.lanrovex.app.TestSupport;
import com.lanrovex.app.activity.ChatMessageActivity;
import com.lanrovex.app.activity.ConversationListActivity;
import com.lanrovex.app.adapter.NewsAdapter;
import com.lanrovex.app.network.EyishengAPI;
import com.wjq.lib.util.ValueStorage;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/** Steps shared by the chat tests. */
final class ChatSteps {
	static final String PASSWORD = "654321";

	private ChatSteps() {
	}

	/** Registers a new patient who has chosen 王医生 (userid 2); returns the login answer's user. */
	static JSONObject newPatient() throws Exception {
		String phone = "137" + String.format("%08d", System.nanoTime() / 1000 % 100000000L);
		TestSupport.register(phone, PASSWORD);
		JSONObject user = login(phone, PASSWORD);
		TestSupport.call(h -> EyishengAPI.selectDoctor("2", user.optString("auth"), h));
		return user;
	}

	static JSONObject login(String phone, String password) throws Exception {
		return TestSupport.call(h -> EyishengAPI.login(phone, password, h)).getJSONObject("user");
	}

	/** Connects RongIM as the holder of the token (the other party's side). */
	static void connect(String token) {
		final boolean[] done = new boolean[1];
		RongIM.connect(token, new RongIMClient.ConnectCallback() {
			@Override
			public void onSuccess(String userId) {
				done[0] = true;
			}
		});
		TestSupport.waitFor(() -> done[0]);
	}

	/** Opens the conversation list after a login; it connects RongIM. */
	static ConversationListActivity openConversations() {
		ConversationListActivity a = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
		TestSupport.waitFor(() -> !ValueStorage.getBoolean("throwLogin", true));
		return a;
	}

	/** Opens the chat with a contact of the login as the conversation list does. */
	static ChatMessageActivity openChat(String targetId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatMessageActivity.class);
		intent.putExtra("info", InWatchApp.info.get(targetId));
		intent.putExtra("is_irrelevant", false);
		return Robolectric.buildActivity(ChatMessageActivity.class, intent).setup().get();
	}

	/** The list position (after the pull-to-refresh header) of the conversation with targetId, or -1. */
	static int position(ConversationListActivity a, String targetId) {
		NewsAdapter adapter = adapter(a);
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			if (((Conversation) adapter.getItem(i)).getTargetId().equals(targetId))
				return i + 1;
		return -1;
	}

	static NewsAdapter adapter(ConversationListActivity a) {
		ListView list = a.findViewById(R.id.lv_news);
		return list.getAdapter() == null ? null : (NewsAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	static View row(ConversationListActivity a, String targetId) {
		int position = position(a, targetId);
		return position < 0 ? null : adapter(a).getView(position - 1, null, a.findViewById(R.id.lv_news));
	}
}
