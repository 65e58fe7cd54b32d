/*
 * Shows one Rong IM conversation, either private or group, from a serialized UserIMInfo extra or a
 * URI. The shared message list is refilled with up to 50 recent messages on resume, after sending,
 * and on either IM broadcast. In a group, typing @ opens member search and the chosen name is
 * appended to the input.
 */
package com.lanrovex.app.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.Util.UIUtils;
import com.androidquery.AQuery;
import com.lanrovex.app.R;
import com.lanrovex.app.adapter.ChatMsgListAdapter;
import com.lanrovex.app.utils.UserIMInfo;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天界面
 */
public class ChatMessageActivity extends Activity implements ChatMsgListAdapter.playVoiceMessageListener {
	/**
	 * Set in onCreate. It is cleared in onDestroy only if it still points to this activity, so an
	 * older screen's destroy does not clear a newer one.
	 */
	private static ChatMessageActivity mInstance;
	private AQuery aq;
	private ListView mListView;
	private EditText mEditText;
	private ChatMsgListAdapter adapter;
	/**
	 * The adapter was given this same list, so refresh clears and refills it in place instead of
	 * replacing it.
	 */
	private ArrayList<Message> messages = new ArrayList<Message>();
	private Conversation.ConversationType type;
	private String targetId;
	private MessageReceiver messageReceiver;

	public static ChatMessageActivity getInstance() {
		return mInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_message);
		mInstance = this;
		UserIMInfo info = (UserIMInfo) getIntent().getSerializableExtra("info");
		if (info == null) { // 网页发起的单聊：rong://包名/conversation/private?targetId=…&title=…
			Uri uri = getIntent().getData();
			info = new UserIMInfo();
			info.setUserid(uri.getQueryParameter("targetId"));
			info.setRealname(uri.getQueryParameter("title"));
		}
		aq = new AQuery(this);
		aq.id(R.id.img_btback).clicked(this, "onMyBackButtonClick");
		// A type of "2" opens a group chat keyed by gid; any other value opens a private chat
		// keyed by userid.
		if ("2".equals(info.getType())) {
			type = Conversation.ConversationType.GROUP;
			targetId = info.getGid();
			aq.id(R.id.text_title).text(info.getName());
			aq.id(R.id.img_btsubmit).text("成员");
		} else {
			type = Conversation.ConversationType.PRIVATE;
			targetId = info.getUserid();
			aq.id(R.id.text_title).text(info.getRealname());
			aq.id(R.id.img_btsubmit).text("详情");
		}
		aq.id(R.id.img_btsubmit).clicked(this, "onMyDetailsClick");
		aq.id(R.id.btn_send).clicked(this, "onMySendClick");
		mListView = (ListView) findViewById(R.id.lv_chat);
		mEditText = (EditText) findViewById(R.id.et_sendmessage);
		// 群聊中输入@选择成员
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// count == 1 means exactly one character was inserted. Typing @ starts member
				// search, but pasting text that contains @ does not.
				if (type == Conversation.ConversationType.GROUP && count == 1 && s.charAt(start) == '@') {
					Intent intent = new Intent(ChatMessageActivity.this, SearchFriendActivity.class);
					intent.putExtra("gid", targetId);
					startActivityForResult(intent, 0);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		adapter = new ChatMsgListAdapter(this, messages, mListView, type, this);
		mListView.setAdapter(adapter);
		messageReceiver = new MessageReceiver();
		// Both actions lead to the same refresh.
		IntentFilter filter = new IntentFilter("com.lanrovex.app.IM.message");
		filter.addAction("com.lanrovex.app.IM.message.update");
		registerReceiver(messageReceiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on resume so the list is up to date whenever the screen returns.
		refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		adapter.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(messageReceiver);
		adapter.onDestroy();
		// Guards against clearing a newer instance.
		if (mInstance == this)
			mInstance = null;
	}

	/** 读取会话消息并置为已读 */
	private void refresh() {
		messages.clear();
		// The returned messages are copied back to front, so the last returned message is the
		// first in the list.
		List<Message> latest = RongIM.getInstance().getRongIMClient().getLatestMessages(type, targetId, 50);
		for (int i = latest.size() - 1; i >= 0; i--)
			messages.add(latest.get(i));
		Conversation conversation = RongIM.getInstance().getRongIMClient().getConversation(type, targetId);
		// Only resets the count on the fetched conversation object, and only if one exists.
		if (conversation != null)
			conversation.setUnreadMessageCount(0);
		adapter.notifyDataSetChanged();
		// Scrolls to the last row.
		mListView.setSelection(messages.size() - 1);
	}

	public void onMySendClick(View v) {
		String text = mEditText.getText().toString();
		// Whitespace-only text is not sent, but accepted text is sent untrimmed.
		if (text.trim().equals(""))
			return;
		// The callbacks only redraw. The list itself is refreshed right after sending, without
		// waiting for them.
		RongIM.getInstance().getRongIMClient().sendMessage(type, targetId, TextMessage.obtain(text),
				new RongIMClient.SendMessageCallback() {
					@Override
					public void onProgress(int messageId, int percent) {
					}

					@Override
					public void onError(int messageId, ErrorCode errorCode) {
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onSuccess(int messageId) {
						adapter.notifyDataSetChanged();
					}
				});
		mEditText.setText("");
		refresh();
	}

	public void onMyDetailsClick(View v) {
		Bundle bundle = new Bundle();
		// Groups open the member list with gid; private chats open the user's details with id.
		if (type == Conversation.ConversationType.GROUP) {
			bundle.putString("gid", targetId);
			UIUtils.startActivity(this, GroupMemberActivity.class, bundle);
		} else {
			bundle.putString("id", targetId);
			UIUtils.startActivity(this, UserDetailsActivity.class, bundle);
		}
	}

	public void onMyBackButtonClick(View v) {
		UIUtils.closeActivity(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code is accepted. The returned "name" is appended with a trailing space.
		if (resultCode == RESULT_OK && data != null)
			mEditText.append(data.getStringExtra("name") + " ");
	}

	@Override
	public void playVoice(Uri uri, ImageView voiceView, boolean isComMsg) {
	}

	@Override
	public void displayImage(String path) {
	}

	@Override
	public void displayRichView(String url) {
	}

	@Override
	public void atOtherText(String nickname, boolean isNickName) {
		mEditText.append(nickname + " ");
	}

	/**
	 * An inner class, so it calls the activity's own refresh.
	 */
	class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	}
}
