/*
 * Tests of LanrovexWebActivity. The page's address gets the stored auth and the device appended. A
 * page that starts loading the server's login address brings up a dialog, and confirming it starts
 * the watch login screen. startChat opens the chat with the given title. Outside addresses are
 * handed to the browser with ACTION_VIEW, both when followed and when given as the first address,
 * while server links load inside the page.
 */
package com.lanrovex.app.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanrovex.app.R;
import com.lanrovex.app.TestSupport;
import com.lanrovex.app.activity.ChatMessageActivity;
import com.lanrovex.app.activity.LanrovexWebActivity;
import com.lanrovex.app.activity.LoginInWatchActivity;
import com.lanrovex.app.network.HttpManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LanrovexWebTest {

	@After
	public void tearDown() {
		// Runs after each test, pass or fail, so the next test does not inherit this one's login
		// or IM connection.
		TestSupport.disconnect();
	}

	@Test
	public void serverPageOpensWithTheUsersAuthAndALoginPageForcesANewLogin() {
		DashboardTest.watchLogin();
		// contentType 1 with "loadURL" and "title" is the set of extras this test uses to make the
		// screen load a server page.
		Intent in = new Intent().putExtra("contentType", 1).putExtra("loadURL", HttpManager.host + HttpManager.myhealth)
				.putExtra("title", "我的健康");
		LanrovexWebActivity web = Robolectric.buildActivity(LanrovexWebActivity.class, in.setClass(
				org.robolectric.RuntimeEnvironment.getApplication(), LanrovexWebActivity.class)).setup().get();
		String auth = web.getSharedPreferences("user", Context.MODE_PRIVATE).getString("auth", "");
		WebView page = (WebView) web.findViewById(R.id.notices_webview);
		// The loaded address must begin with the given URL, then "?auth=", the auth stored in the
		// "user" preferences, and "&device=android".
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(HttpManager.host + HttpManager.myhealth + "?auth=" + auth + "&device=android"));
		assertEquals("我的健康", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());

		// Calls the WebViewClient directly as if the page had begun loading the server's login
		// address.
		shadowOf(page).getWebViewClient().onPageStarted(page, HttpManager.host + "/account/login", null);
		AlertDialog relogin = ShadowAlertDialog.getLatestAlertDialog();
		relogin.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Moves the clock 100 ms forward before checking for the login screen, to run any step
		// posted with a delay.
		TestSupport.advance(100);
		assertEquals(LoginInWatchActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pagesStartChatOpensTheChat() {
		DashboardTest.watchLogin();
		LanrovexWebActivity web = Robolectric.buildActivity(LanrovexWebActivity.class).setup().get();
		// Called directly, as the page's script would call it.
		web.startChat("2", "王医生");
		TestSupport.advance(100);
		Intent chat = shadowOf(web).getNextStartedActivity();
		// The intent is checked through the package manager's resolution, not through
		// getComponent.
		assertEquals(ChatMessageActivity.class.getName(), web.getPackageManager().resolveActivity(chat, 0).activityInfo.name);
		ChatMessageActivity screen = Robolectric.buildActivity(ChatMessageActivity.class, chat).setup().get();
		assertEquals("王医生", ((TextView) screen.findViewById(R.id.text_title)).getText().toString());
	}

	@Test
	public void outsideAddressesOpenInTheBrowserAndServerLinksInThePage() {
		DashboardTest.watchLogin();
		LanrovexWebActivity web = Robolectric.buildActivity(LanrovexWebActivity.class).setup().get();
		WebView page = (WebView) web.findViewById(R.id.notices_webview);
		// An address outside the server starts an ACTION_VIEW intent for the browser and is not
		// loaded into the page.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://example.com/news");
		Intent browser = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://example.com/news", browser.getDataString());
		assertFalse("http://example.com/news".equals(shadowOf(page).getLastLoadedUrl()));
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, HttpManager.host + HttpManager.mydoctor);
		assertEquals(HttpManager.host + HttpManager.mydoctor, shadowOf(page).getLastLoadedUrl());

		// The same rule holds for the first address: an outside loadURL goes to the browser
		// instead of the WebView.
		Intent in = new Intent(web, LanrovexWebActivity.class).putExtra("contentType", 1).putExtra("loadURL", "http://example.com/ad");
		LanrovexWebActivity outside = Robolectric.buildActivity(LanrovexWebActivity.class, in).setup().get();
		assertEquals("http://example.com/ad", shadowOf(outside).getNextStartedActivity().getDataString());
		assertFalse("http://example.com/ad".equals(shadowOf((WebView) outside.findViewById(R.id.notices_webview)).getLastLoadedUrl()));
	}
}
