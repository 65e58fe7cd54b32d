/*
 * Tests the advisory page under Robolectric by attaching a ConstactFatherFragment to a bare
 * FragmentActivity's content view, then running the pending transaction so the fragment's views
 * can be looked up at once. The first test checks three things: the web view opens the advisory
 * tab, startChat opens the chat screen with the doctor, and recharge opens the cashier. The second
 * drives the web view client to check that off-site links go to a browser intent while same-site
 * links stay in the web view. The third checks that the host activity can be garbage collected
 * once destroyed.
 */
package com.lanrovex.app.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrovex.app.R;
import com.lanrovex.app.activity.CashierActivity;
import com.lanrovex.app.activity.ChatMessageActivity;
import com.lanrovex.app.fragment.ConstactFatherFragment;
import com.lanrovex.app.network.HttpManager;
import com.lanrovex.app.utils.UserIMInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.ref.WeakReference;

@RunWith(RobolectricTestRunner.class)
public class AdvisoryPageTest {

	@Test
	public void advisoryPageOpensChatWithDoctorAndRecharge() {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ConstactFatherFragment page = new ConstactFatherFragment();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
		// commit only schedules the transaction, so without this call the fragment's view would
		// not exist yet and findViewById below would find nothing.
		a.getSupportFragmentManager().executePendingTransactions();
		WebView web = (WebView) a.findViewById(R.id.notices_webview);
		// The expected page is built from HttpManager.mTestHtmlApi, so the check follows whatever
		// base address that field holds.
		assertEquals(HttpManager.mTestHtmlApi + "/patient/index.html#/tab/advisory", shadowOf(web).getLastLoadedUrl());

		page.startChat("2", "王医生");
		// getNextStartedActivity removes the intent from the shadow's queue, so the call after
		// recharge sees only the cashier intent.
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(ChatMessageActivity.class.getName(), chat.getComponent().getClassName());
		// The doctor travels as a Serializable extra under the key "info"; the id and name given
		// to startChat must come through unchanged.
		UserIMInfo doctor = (UserIMInfo) chat.getSerializableExtra("info");
		assertEquals("2", doctor.getUserid());
		assertEquals("王医生", doctor.getRealname());

		page.recharge();
		assertEquals(CashierActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void linksToOtherSitesOpenInTheBrowser() {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ConstactFatherFragment()).commit();
		a.getSupportFragmentManager().executePendingTransactions();
		WebView web = (WebView) a.findViewById(R.id.notices_webview);
		// The client is called directly to stand for a link tap, because the test never loads real
		// pages.
		WebViewClient client = shadowOf(web).getWebViewClient();

		client.shouldOverrideUrlLoading(web, "https://example.com/news.html");
		Intent browser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://example.com/news.html", browser.getDataString());
		// The web view still reports the advisory page, showing that the external link was handed
		// to the browser and not loaded in place.
		assertEquals(HttpManager.mTestHtmlApi + "/patient/index.html#/tab/advisory", shadowOf(web).getLastLoadedUrl());

		String own = HttpManager.mTestHtmlApi + "/patient/index.html#/tab/mine";
		// A URL on the same base is expected to load inside the web view rather than start an
		// activity.
		client.shouldOverrideUrlLoading(web, own);
		assertEquals(own, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void aClosedAdvisoryScreenIsLetGo() {
		ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
		c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ConstactFatherFragment()).commit();
		c.get().getSupportFragmentManager().executePendingTransactions();
		// A weak reference lets the test watch for collection without itself keeping the activity
		// alive.
		WeakReference<Activity> closed = new WeakReference<Activity>(c.get());
		c.pause().stop().destroy();
		// Dropping the controller removes the test's own strong path to the activity, without
		// which the check below could never pass.
		c = null;
		// System.gc is only a request, so it is repeated up to 20 times and stops early once the
		// reference clears.
		for (int i = 0; i < 20 && closed.get() != null; i++)
			System.gc();
		// Still non-null means something the fragment left behind keeps the destroyed activity
		// reachable.
		assertNull(closed.get());
	}
}
