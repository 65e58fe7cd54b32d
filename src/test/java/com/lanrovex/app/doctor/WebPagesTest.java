/*
 * Checks which address each web-based screen loads for the extras it is given: the indexed pages
 * of WebViewActivity, DetailActivity's slide pages and URL ids, the lucky-draw result page, and a
 * doctor's page fetched from the test HTML host. Pages.open finishes each Cordova load and
 * Pages.url reads the last URL of the WebView with id 100; DoctorInfoWebViewActivity is read
 * through its own notices_webview instead. The last test calls the auth bridge from a second
 * thread and then waits for a localStorage script load.
 */
package com.lanrovex.app.doctor;

import static com.lanrovex.app.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.lanrovex.app.R;
import com.lanrovex.app.activity.DetailActivity;
import com.lanrovex.app.activity.DoctorInfoWebViewActivity;
import com.lanrovex.app.activity.RubyWebViewActivity;
import com.lanrovex.app.activity.WebViewActivity;
import com.lanrovex.app.data.user.model.DoctorListInfo;
import com.lanrovex.app.network.HttpManager;
import com.wjq.lib.util.ValueStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each web screen loads the page its caller asks for. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
	/**
	 * Prefix of the bundled pages under the tab route; each expected address appends a route such
	 * as "me/wallet".
	 */
	static final String WWW = "file:///android_asset/www/index.html#/tab/";

	/**
	 * Copies the extras onto a bare Intent; Pages.open sets the component.
	 */
	static <T extends android.app.Activity> T open(Class<T> cls, Intent extras) {
		return Pages.open(cls, new Intent().putExtras(extras));
	}

	@Test
	public void webViewLoadsEachIndexedPage() {
		// Each pair is an index extra and the route it must load; 5 and 244 both lead to
		// "home/plan".
		Object[][] pages = { { 0, "me/service" }, { 1, "me/wallet" }, { 2, "me/info" }, { 4, "me/reservation" }, { 5, "home/plan" },
				{ 6, "me/doctor" }, { 7, "me/assistant" }, { 8, "me/qa" }, { 9, "me/reward" }, { 10, "me/reward/1" },
				{ 242, "me/visit" }, { 243, "home/referral" }, { 244, "home/plan" }, { 245, "discover/act" }, { 246, "discover/game" },
				{ 247, "discover/hospital" }, { 248, "discover/knowledge" }, { 249, "discover/medicine" }, { 31, "discover/story" } };
		for (Object[] p : pages)
			assertEquals(WWW + p[1], Pages.url(open(WebViewActivity.class, new Intent().putExtra("index", (Integer) p[0]))));
		// Index 100 gives an address with no slash after "#", unlike the WWW prefix, and the test
		// expects it exactly.
		assertEquals("file:///android_asset/www/index.html#tab/me/visit", Pages.url(open(WebViewActivity.class, new Intent().putExtra("index", 100))));
		assertEquals("http://www.wenjuan.com/s/3am6ri/", Pages.url(open(WebViewActivity.class, new Intent().putExtra("index", 11))));
		// With isLogin false, index 241 loads the given uri with "uid=" appended and no user id
		// after it.
		ValueStorage.put("isLogin", false);
		assertEquals(HttpManager.mTestHtmlApi + "/a?uid=", Pages.url(open(WebViewActivity.class,
				new Intent().putExtra("index", 241).putExtra("uri", HttpManager.mTestHtmlApi + "/a?"))));
	}

	@Test
	public void detailLoadsTheSlidesPageOrItsUrlWithTheUser() {
		login(PHONE, PASSWORD);
		// A plain id opens "discover/act/" plus that id, while an id starting "url:" is loaded as
		// the address that follows, with the logged-in user's id appended.
		assertEquals(WWW + "discover/act/7", Pages.url(open(DetailActivity.class, new Intent().putExtra("id", "7"))));
		assertEquals(HttpManager.mTestHtmlApi + "/act?uid=" + ValueStorage.getString("user_id"),
				Pages.url(open(DetailActivity.class, new Intent().putExtra("id", "url:" + HttpManager.mTestHtmlApi + "/act?uid="))));
	}

	@Test
	public void luckyDrawOpensItsResultPage() {
		RubyWebViewActivity ruby = open(RubyWebViewActivity.class, new Intent().putExtra("code", "0").putExtra("rubyCode", "R88"));
		// Tapping the draw image starts a WebViewActivity for "bonus-result/" plus the rubyCode,
		// R88 here, and finishes the draw screen.
		ruby.findViewById(R.id.img_chai).performClick();
		Intent next = shadowOf(ruby).getNextStartedActivity();
		assertEquals(WWW + "me/bonus-result/R88", Pages.url(Pages.open(WebViewActivity.class, next)));
		assertTrue(ruby.isFinishing());
	}

	@Test
	public void doctorInfoLoadsTheDoctorsPageFromTheServer() throws Exception {
		// Only the userid is set, and the address is built from it: ".../doctor-selected/4" on the
		// test HTML host.
		DoctorListInfo doctor = new DoctorListInfo();
		doctor.setUserid("4");
		DoctorInfoWebViewActivity a = open(DoctorInfoWebViewActivity.class, new Intent().putExtra("doctorinfo", doctor));
		WebView view = (WebView) a.findViewById(R.id.notices_webview);
		String page = HttpManager.mTestHtmlApi + "/patient/index.html#/tab/doctor-selected/4";
		assertEquals(page, shadowOf(view).getLastLoadedUrl());

		// the page asks for the auth through the bridge, whose calls come on another thread
		Thread bridge = new Thread(a::getAuth);
		// getAuth runs and ends on a second thread, as a bridge call would; the URL is still the
		// page right after join, and the localStorage script appears only later, which the waitFor
		// below checks.
		bridge.start();
		bridge.join();
		assertEquals(page, shadowOf(view).getLastLoadedUrl());
		waitFor(() -> shadowOf(view).getLastLoadedUrl().startsWith("javascript:localStorage.setItem('patient.auth', "));
	}
}
