/*
 * Walks from a private chat with user "2" to its details page and then to the report screen.
 * Submitting with no reason ticked shows a toast. Submitting with the second reason ticked adds
 * one report row on the stub server, naming the target user and reason "2".
 */
package com.lanrovex.app.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;

import com.lanrovex.app.R;
import com.lanrovex.app.TestSupport;
import com.lanrovex.app.activity.ChatMessageActivity;
import com.lanrovex.app.activity.ReportActivity;
import com.lanrovex.app.activity.UserDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import server.ServerStub;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

	@Test
	public void reportNamesItsTarget() {
		TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
		ChatMessageActivity chat = ChatSteps.openChat("2");
		// In a private chat the header button opens the partner's UserDetailsActivity.
		chat.findViewById(R.id.img_btsubmit).performClick();
		UserDetailsActivity details = Robolectric.buildActivity(UserDetailsActivity.class, shadowOf(chat).getNextStartedActivity())
				.setup().get();
		details.findViewById(R.id.ll_myreport).performClick();
		ReportActivity report = Robolectric.buildActivity(ReportActivity.class, shadowOf(details).getNextStartedActivity())
				.setup().get();
		// Counts the report rows first, so the new row is found at index before. The count is
		// taken after every setup step.
		int before = ServerStub.rows("report").size();

		// The final size check, before + 1, also proves that this empty submission stored nothing.
		report.findViewById(R.id.img_btsubmit).performClick();
		assertEquals("请最少选择一项举报原因", ShadowToast.getTextOfLatestToast());

		((CheckBox) report.findViewById(R.id.check_second)).setChecked(true);
		report.findViewById(R.id.img_btsubmit).performClick();
		TestSupport.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		List<Map<String, String>> rows = ServerStub.rows("report");
		assertEquals(before + 1, rows.size());
		// The report names the chat partner, user "2".
		assertEquals("2", rows.get(before).get("userid"));
		assertEquals("2", rows.get(before).get("types"));
	}
}
