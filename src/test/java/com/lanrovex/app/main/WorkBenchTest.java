/*
 * Tests the main screen: switching tabs and leaving with two presses of back, the carousel and
 * adverts filled from the server's data, the Found grid opening a web page, a guest on the
 * case-photo tab, the update notice, falling back to Home when the slides request fails, and chat
 * connects while offline. Each test opens the screen through MainSupport.open, which starts the
 * server and waits for the Home tab. Where the server stub cannot fail, a private handler is
 * reached by reflection and given the failure directly. The chat test reads and sets static fields
 * of RongIMClientWrapper.
 */
package com.lanrovex.app.main;

import static com.lanrovex.app.TestSupport.advance;
import static com.lanrovex.app.TestSupport.waitFor;
import static com.lanrovex.app.main.MainSupport.open;
import static com.lanrovex.app.main.MainSupport.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.lanrovex.app.InWatchApp;
import com.lanrovex.app.R;
import com.lanrovex.app.TestSupport;
import com.lanrovex.app.activity.DetailActivity;
import com.lanrovex.app.activity.LoginInWatchActivity;
import com.lanrovex.app.activity.WebViewActivity;
import com.lanrovex.app.activity.WorkBenchActivity;
import com.lanrovex.app.fragment.FoundFragment;
import com.lanrovex.app.fragment.HomeFragment;
import com.lanrovex.app.fragment.MedicalFragment;
import com.lanrovex.app.fragment.SettingFragment;
import com.wjq.lib.http.JsonHttpResponseHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;

import io.rong.imkit.RongIMClientWrapper;

@RunWith(RobolectricTestRunner.class)
public class WorkBenchTest {

	@After
	public void tearDown() {
		TestSupport.disconnect();
	}

	private static void back(WorkBenchActivity a) {
		// Calls onKeyDown directly with a back key-down event.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void tabsSwitchAndBackTwiceExits() {
		WorkBenchActivity a = open();
		a.findViewById(R.id.buttom_found).performClick();
		waitFor(() -> tab(a) instanceof FoundFragment);
		a.findViewById(R.id.buttom_medical).performClick();
		waitFor(() -> tab(a) instanceof MedicalFragment);
		a.findViewById(R.id.buttom_setting).performClick();
		waitFor(() -> tab(a) instanceof SettingFragment);
		a.findViewById(R.id.buttom_home).performClick();
		waitFor(() -> tab(a) instanceof HomeFragment);

		// The first press only shows the exit toast, and the second, sent with no clock advance
		// between, finishes the screen.
		back(a);
		assertEquals("再按一次退出爱肝一生", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		back(a);
		assertTrue(a.isFinishing());
	}

	@Test
	public void carouselAndAdvertsShowTheServersData() {
		WorkBenchActivity a = open();
		// a guest sees the "09" slides
		assertEquals("3", InWatchApp.knowledge_ids[0]);
		waitFor(() -> "签约家庭医生".equals(((TextView) a.findViewById(R.id.advertisement_first_title)).getText().toString()));
		assertEquals("健康步行活动", ((TextView) a.findViewById(R.id.advertisement_second_title)).getText().toString());
		assertEquals("糖尿病饮食指南", ((TextView) a.findViewById(R.id.advertisement_third_title)).getText().toString());
		// Each advert's progress bar must be hidden once its data is shown.
		for (int pb : new int[] {R.id.pb_adv1, R.id.pb_adv2, R.id.pb_adv3})
			assertEquals(View.GONE, a.findViewById(pb).getVisibility());

		((ViewGroup) a.findViewById(R.id.viewflow)).getChildAt(0).performClick();
		Intent slide = shadowOf(a).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), slide.getComponent().getClassName());
		assertEquals("3", slide.getStringExtra("id"));
		a.findViewById(R.id.advertisement_third).performClick();
		assertEquals("13", shadowOf(a).getNextStartedActivity().getStringExtra("id"));
	}

	@Test
	public void foundListOpensThePageItsTitleNames() {
		WorkBenchActivity a = open();
		a.findViewById(R.id.buttom_found).performClick();
		waitFor(() -> tab(a) instanceof FoundFragment);
		GridView grid = (GridView) a.findViewById(R.id.found_view);
		// The grid must hold six items; the second, index 1, opens WebViewActivity with index 249,
		// which WebPagesTest maps to "discover/medicine".
		waitFor(() -> grid.getChildCount() == 6);
		grid.getChildAt(1).findViewById(R.id.found_item).performClick();
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(249, page.getIntExtra("index", -1));
	}

	@Test
	public void guestOnCasePhotoTabIsSentToLogIn() {
		WorkBenchActivity a = open();
		a.findViewById(R.id.buttom_medical).performClick();
		// A guest sees a login button instead of the photo list, and it starts
		// LoginInWatchActivity.
		waitFor(() -> a.findViewById(R.id.login) != null);
		a.findViewById(R.id.login).performClick();
		assertEquals(LoginInWatchActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void updateNoticeShownWhenTheServerHasANewerVersion() {
		open();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The server reports version 1.1.0, and the dialog title and the end of its message come
		// from that reply.
		assertEquals("发现新版本：1.1.0", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().endsWith("修复已知问题"));
	}

	@Test
	public void homeTabShownWhenTheSlidesRequestFails() throws Exception {
		WorkBenchActivity a = open();
		// Leaving Home first makes sure the check below sees the tab switched back rather than
		// never left.
		a.findViewById(R.id.buttom_found).performClick();
		waitFor(() -> tab(a) instanceof FoundFragment);
		// the slides request ends in a network error (the server stand-in always answers)
		Field slides = WorkBenchActivity.class.getDeclaredField("meMessageHandler");
		slides.setAccessible(true);
		((JsonHttpResponseHandler) slides.get(a)).onFailure(new IOException("network down"), (String) null);
		waitFor(() -> tab(a) instanceof HomeFragment);
	}

	@Test
	public void chatConnectRetriesAFewTimesWhileOffline() {
		TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
		// Offline is set before the screen opens so that its first connects already fail; finally
		// resets it for later tests.
		RongIMClientWrapper.offline = true;
		try {
			int before = RongIMClientWrapper.connects;
			open();
			// Moving the clock 60 seconds lets every retry run; 2 callers times (1 connect + 3
			// retries) gives 8.
			advance(60_000);
			// the screen and its home tab each connect once and retry 3 times
			assertEquals(before + 8, RongIMClientWrapper.connects);
		} finally {
			RongIMClientWrapper.offline = false;
		}
	}
}
