/*
 * Robolectric tests of the conversation list. The first logs a new patient in and asks the server
 * for an automatic message, then checks the rows' names, unread prefix and count. It also checks
 * that a row view reused for the group row drops the avatar click. The second has another new
 * patient send a private message over the IM client, then logs the recipient in and deletes that
 * conversation through two dialogs. Rows are looked up by the id they show, through ChatSteps.
 */
package com.lanrovex.app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrovex.app.R;
import com.lanrovex.app.TestSupport;
import com.lanrovex.app.activity.ConversationListActivity;
import com.lanrovex.app.network.EyishengAPI;
import com.lanrovex.app.view.ConfirmDeleteDialog;
import com.lanrovex.app.view.DeleteConfirmDialog;
import com.wjq.lib.util.ValueStorage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

@RunWith(RobolectricTestRunner.class)
public class ConversationListTest {

	@After
	public void tearDown() {
		// Runs after each test, pass or fail, so the next test does not inherit this one's login
		// or IM connection.
		TestSupport.disconnect();
	}

	@Test
	public void conversationsListedWithUnreadCounts() throws Exception {
		JSONObject patient = ChatSteps.newPatient();
		TestSupport.login(patient.getString("username"), ChatSteps.PASSWORD);
		ConversationListActivity list = ChatSteps.openConversations();
		// Reads the auth value that the login above stored, so this call must come after login.
		TestSupport.call(h -> EyishengAPI.sendAutoMessage(ValueStorage.getString("auth", ""), h));

		// The row appears only once the server's message has arrived, so the test waits for a row
		// with id "2" whose content starts with the unread prefix.
		TestSupport.waitFor(() -> ChatSteps.row(list, "2") != null
				&& ((TextView) ChatSteps.row(list, "2").findViewById(R.id.user_content)).getText().toString().startsWith("[1条]"));
		assertEquals("王建国", ((TextView) ChatSteps.row(list, "2").findViewById(R.id.user_name)).getText().toString());
		// 医生、个管师和健康团队群是固定联系人
		assertEquals(3, ChatSteps.adapter(list).getCount());
		assertEquals("张晓丽", ((TextView) ChatSteps.row(list, "3").findViewById(R.id.user_name)).getText().toString());
		// The group row's id is "g" followed by the patient's userid. A newly created patient's
		// group has no message yet, so its content text is empty.
		assertEquals("", ((TextView) ChatSteps.row(list, "g" + patient.getString("userid")).findViewById(R.id.user_content)).getText().toString());

		// 医生一行的视图复用给群聊一行后，点头像不再打开医生页
		ListView lv = list.findViewById(R.id.lv_news);
		View reused = ChatSteps.row(list, "2");
		// Subtracts 1 to turn the position from ChatSteps.position into an index for the adapter.
		// The doctor row's view is passed as convertView, so the adapter rebinds that same view to
		// the group row.
		ChatSteps.adapter(list).getView(ChatSteps.position(list, "g" + patient.getString("userid")) - 1, reused, lv);
		// performClick returns false only when no click listener is attached, so this requires the
		// adapter to clear the avatar's listener when it binds a group row.
		assertFalse(reused.findViewById(R.id.msg_head).performClick());
	}

	@Test
	public void conversationDeletedAfterConfirming() throws Exception {
		JSONObject patient = ChatSteps.newPatient(), other = ChatSteps.newPatient();
		// The sender connects with its own IM token and sends to the recipient's userid.
		ChatSteps.connect(other.getString("im_token"));
		RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.PRIVATE, patient.getString("userid"),
				TextMessage.obtain("你好"), null);
		// Waits until the newest message in that private conversation reports SENT. Only then is
		// the message known to have left the client.
		TestSupport.waitFor(() -> RongIM.getInstance().getRongIMClient().getLatestMessages(Conversation.ConversationType.PRIVATE,
				patient.optString("userid"), 1).get(0).getSentStatus() == Message.SentStatus.SENT);
		// Disconnects the sender before the recipient logs in on the same client.
		TestSupport.disconnect();

		TestSupport.login(patient.getString("username"), ChatSteps.PASSWORD);
		ConversationListActivity list = ChatSteps.openConversations();
		String otherId = other.getString("userid");
		TestSupport.waitFor(() -> ChatSteps.row(list, otherId) != null
				&& ((TextView) ChatSteps.row(list, otherId).findViewById(R.id.user_name)).getText().toString().equals("测试"));
		ListView lv = list.findViewById(R.id.lv_news);
		int position = ChatSteps.position(list, otherId);
		// Calls the long-click listener directly, passing a null view and the list position as
		// both position and id.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, position, position);
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DeleteConfirmDialog);
		// The delete button of the first dialog opens a second confirmation dialog, which becomes
		// the latest dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(ConfirmDeleteDialog.class, confirm.getClass());
		confirm.findViewById(R.id.positive).performClick();

		// A position of -1 means the row has gone from the list. The next line checks that the IM
		// client no longer holds the conversation either.
		assertEquals(-1, ChatSteps.position(list, otherId));
		assertNull(RongIM.getInstance().getRongIMClient().getConversation(Conversation.ConversationType.PRIVATE, otherId));
	}
}
