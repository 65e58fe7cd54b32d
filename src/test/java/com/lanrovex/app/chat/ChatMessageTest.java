/*
 * Exercises chat end to end through the RongIM client. A fresh patient who has chosen doctor 2
 * logs in and opens the conversation list. One test sends a text that the doctor's own session
 * then reads. The other receives a message sent by the server, which raises a notification and an
 * unread count, and the message appears when the chat is opened from that notification. Each test
 * registers its own patient by a time-based phone number, and tearDown settles pending requests
 * and the IM connection.
 */
package com.lanrovex.app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrovex.app.R;
import com.lanrovex.app.TestSupport;
import com.lanrovex.app.activity.ChatMessageActivity;
import com.lanrovex.app.activity.ConversationListActivity;
import com.lanrovex.app.network.EyishengAPI;
import com.wjq.lib.util.ValueStorage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

@RunWith(RobolectricTestRunner.class)
public class ChatMessageTest {

	@After
	public void tearDown() {
		TestSupport.disconnect();
	}

	@Test
	public void textMessageSentFromChatReachesDoctor() throws Exception {
		JSONObject patient = ChatSteps.newPatient();
		TestSupport.login(patient.getString("username"), ChatSteps.PASSWORD);
		ConversationListActivity list = ChatSteps.openConversations();
		// position counts the pull-to-refresh header and returns -1 when the row is missing, so a
		// value above 0 means the conversation with doctor 2 has loaded.
		TestSupport.waitFor(() -> ChatSteps.position(list, "2") > 0);
		int position = ChatSteps.position(list, "2");
		((ListView) list.findViewById(R.id.lv_news)).performItemClick(null, position, position);
		// peek leaves the intent queued, so getNextStartedActivity can take it on the next line.
		TestSupport.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
		ChatMessageActivity chat = Robolectric.buildActivity(ChatMessageActivity.class, shadowOf(list).getNextStartedActivity())
				.setup().get();
		// The chat title must show doctor 2's display name.
		assertEquals("王建国", ((TextView) chat.findViewById(R.id.text_title)).getText().toString());

		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("医生您好");
		chat.findViewById(R.id.btn_send).performClick();
		ListView messages = chat.findViewById(R.id.lv_chat);
		// The message is in the list immediately, before sending completes; the wait below then
		// watches its status until it reaches SENT.
		assertEquals(1, messages.getAdapter().getCount());
		TestSupport.waitFor(() -> ((Message) messages.getAdapter().getItem(0)).getSentStatus() == Message.SentStatus.SENT);

		// 医生一端收到
		TestSupport.disconnect();
		// With the patient disconnected, RongIM connects again using the im_token from the
		// doctor's own login answer.
		ChatSteps.connect(ChatSteps.login("13800000002", "doctor2").getString("im_token"));
		String patientId = patient.getString("userid");
		TestSupport.waitFor(() -> {
			// On the doctor's side, the private conversation is keyed by the patient's userid, and
			// its newest message must be the text that was sent.
			List<Message> got = RongIM.getInstance().getRongIMClient().getLatestMessages(Conversation.ConversationType.PRIVATE, patientId, 1);
			return !got.isEmpty() && ((TextMessage) got.get(0).getContent()).getContent().equals("医生您好");
		});
	}

	@Test
	public void arrivingMessageRaisesBadgeAndAppearsInChat() throws Exception {
		JSONObject patient = ChatSteps.newPatient();
		TestSupport.login(patient.getString("username"), ChatSteps.PASSWORD);
		ChatSteps.openConversations();
		// Asks the server, using the patient's auth, to send its automatic message; the test then
		// expects exactly one notification to appear.
		TestSupport.call(h -> EyishengAPI.sendAutoMessage(ValueStorage.getString("auth", ""), h));
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		TestSupport.waitFor(() -> shadowOf(manager).size() == 1);
		assertEquals(1, RongIM.getInstance().getRongIMClient().getTotalUnreadCount());

		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		// The notification's content intent is used to open the chat screen, as tapping the
		// notification would.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		ChatMessageActivity chat = Robolectric.buildActivity(ChatMessageActivity.class, open).setup().get();
		ListView messages = chat.findViewById(R.id.lv_chat);
		assertEquals(1, messages.getAdapter().getCount());
		TextView text = messages.getAdapter().getView(0, null, messages).findViewById(R.id.tv_chatcontent);
		assertTrue(text.getText().toString().startsWith("您好，我是您的签约医生王医生"));
		// Opening the chat brings the total unread count from 1 back to 0.
		assertEquals(0, RongIM.getInstance().getRongIMClient().getTotalUnreadCount());
	}
}
