/*
 * Tests the splash screen's handling of a saved login from the day before. With a normal user info
 * reply it resumes into the work bench. When the user info request answers code 500 it goes to the
 * login screen. Saved state is wiped before each test and the connection is closed after.
 */
package com.lanrovex.app.watch;

import static com.lanrovex.app.TestSupport.advance;
import static com.lanrovex.app.TestSupport.call;
import static com.lanrovex.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.lanrovex.app.TestSupport;
import com.lanrovex.app.activity.InHealthLeadActivity;
import com.lanrovex.app.activity.LoginInWatchActivity;
import com.lanrovex.app.activity.WorkBenchActivity;
import com.lanrovex.app.data.model.UserInfo;
import com.lanrovex.app.network.EyishengAPI;
import com.wjq.lib.util.ValueStorage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@After
	public void tearDown() {
		TestSupport.disconnect();
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.freshUserData();
	}

	@Test
	public void resumesRecentLogin() throws Exception {
		loggedInYesterday();

		InHealthLeadActivity a = Robolectric.buildActivity(InHealthLeadActivity.class).setup().get();
		// Moves the clock 1500 ms forward, past the splash screen's wait.
		advance(1500);
		waitFor(a::isFinishing);

		assertEquals(WorkBenchActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The resumed session must have loaded the test phone's user.
		assertEquals(TestSupport.PHONE, UserInfo.loginUser.mobile);
	}

	@Test
	public void userInfoErrorGoesToLogin() throws Exception {
		loggedInYesterday();
		InHealthLeadActivity a = Robolectric.buildActivity(InHealthLeadActivity.class).setup().get();
		// the user info request answers with a server error code
		JSONObject serverError = new JSONObject("{code: 500}");
		// Every user info reply becomes code 500 before the clock moves on.
		Watch.answer(a, "mGetUserInfoHandler", serverError);

		advance(1500);
		waitFor(a::isFinishing);
		assertEquals(LoginInWatchActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Logs in through the API and stores the result in the user preferences as a login from
	 * 86400000 ms (one day) ago. commit() writes synchronously, so the splash screen sees it.
	 * isFirstIn is set false.
	 */
	private static void loggedInYesterday() throws Exception {
		TestSupport.startServer();
		JSONObject r = call(h -> EyishengAPI.login(TestSupport.PHONE, TestSupport.PASSWORD, h));
		RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
				.putBoolean("isLogin", true).putString("user_id", r.getString("userid")).putString("auth", r.getString("auth"))
				.putLong("last_login_time", System.currentTimeMillis() - 86400000L).commit();
		ValueStorage.put("isFirstIn", false);
	}
}
