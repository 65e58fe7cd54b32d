/*
 * Robolectric tests of a group chat's members. The first opens the member grid from the chat
 * header and opens one member's details. Sending from that page finishes the chat and the grid and
 * starts a private chat. The second types "@" in the chat, which starts a member search for a
 * result; picking the only match puts a mention into the input. The third opens the search for a
 * group the server does not know, so no member list is loaded and any query finds nobody.
 */
package com.lanrovex.app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.lanrovex.app.R;
import com.lanrovex.app.TestSupport;
import com.lanrovex.app.activity.ChatMessageActivity;
import com.lanrovex.app.activity.GroupMemberActivity;
import com.lanrovex.app.activity.GroupMemberDetailsActivity;
import com.lanrovex.app.activity.SearchFriendActivity;
import com.lanrovex.app.utils.UserIMInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GroupMemberTest {

	@After
	public void tearDown() {
		// Runs after each test, pass or fail, so the next test does not inherit this one's login
		// or IM connection.
		TestSupport.disconnect();
	}

	@Test
	public void groupMembersListedAndOneOpened() {
		TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
		ChatMessageActivity chat = ChatSteps.openChat("g100");
		// In a group chat ("g100") the header button starts GroupMemberActivity, and the intent is
		// taken from the chat's started activities.
		chat.findViewById(R.id.img_btsubmit).performClick();
		GroupMemberActivity members = Robolectric.buildActivity(GroupMemberActivity.class, shadowOf(chat).getNextStartedActivity())
				.setup().get();
		GridView grid = members.findViewById(R.id.content);
		// The member list loads asynchronously, so the grid has no adapter until it arrives.
		TestSupport.waitFor(() -> grid.getAdapter() != null);
		// Finds the cell whose member has userid "2". If no member matches, doctor stays -1, so
		// the test relies on that member being in the group.
		int doctor = -1;
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (((UserIMInfo) grid.getAdapter().getItem(i)).getUserid().equals("2"))
				doctor = i;
		// Builds the cell's view through the adapter and clicks it, which exercises the click
		// listener the adapter sets on each cell.
		grid.getAdapter().getView(doctor, null, grid).performClick();

		Intent details = shadowOf(members).getNextStartedActivity();
		assertEquals(GroupMemberDetailsActivity.class.getName(), details.getComponent().getClassName());
		GroupMemberDetailsActivity page = Robolectric.buildActivity(GroupMemberDetailsActivity.class, details).setup().get();
		assertEquals("王医生", ((TextView) page.findViewById(R.id.name)).getText().toString());

		page.findViewById(R.id.send).performClick();
		// Sending a private message from the details page finishes both the group chat and the
		// member grid.
		assertTrue(chat.isFinishing() && members.isFinishing());
		Intent privateChat = shadowOf(page).getNextStartedActivity();
		// The private chat's intent carries the chosen member as a UserIMInfo under "info".
		assertEquals("2", ((UserIMInfo) privateChat.getSerializableExtra("info")).getUserid());
	}

	@Test
	public void memberFoundBySearchIsMentioned() {
		TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
		ChatMessageActivity chat = ChatSteps.openChat("g100");
		EditText input = chat.findViewById(R.id.et_sendmessage);
		// Appending "@" to the input is what starts SearchFriendActivity for a result.
		input.append("@");
		ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		SearchFriendActivity search = Robolectric.buildActivity(SearchFriendActivity.class, pick.intent).setup().get();
		ListView list = search.findViewById(R.id.lv_search_friend);
		TestSupport.waitFor(() -> list.getAdapter() != null);

		((SearchView) search.findViewById(R.id.sv)).setQuery("王", false);
		// The query filters the loaded members down to exactly one match.
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		// -1 is the value of Activity.RESULT_OK.
		assertEquals(-1, shadowOf(search).getResultCode());
		// Hands the search's result back to the chat. The chat then writes the member's name after
		// "@", followed by one space.
		shadowOf(chat).receiveResult(pick.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		assertEquals("@王医生 ", input.getText().toString());
	}

	@Test
	public void searchWithoutMemberListFindsNobody() {
		TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
		// The activity is built directly with gid "g999", a group the server does not have, rather
		// than opened from a chat.
		SearchFriendActivity search = Robolectric.buildActivity(SearchFriendActivity.class, new Intent().putExtra("gid", "g999"))
				.setup().get();
		TestSupport.waitFor(() -> "群组不存在".equals(ShadowToast.getTextOfLatestToast()));
		((SearchView) search.findViewById(R.id.sv)).setQuery("王", false);
		// With no member list loaded, the filter has nothing to match, so the adapter is empty.
		assertEquals(0, ((ListView) search.findViewById(R.id.lv_search_friend)).getAdapter().getCount());
	}
}
