/*
 * Covers the two ways back to LoginInWatchActivity: InWatchApp.exitLogin after a real login, and
 * the login button on UnloginActivity.
 */
package com.lanrovex.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.lanrovex.app.InWatchApp;
import com.lanrovex.app.R;
import com.lanrovex.app.TestSupport;
import com.lanrovex.app.activity.LoginInWatchActivity;
import com.lanrovex.app.activity.UnloginActivity;
import com.wjq.lib.util.ValueStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

	@Test
	public void exitLoginEndsSessionAndOpensLogin() {
		Activity a = TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
		// Pops the activity that the login itself started, so the next getNextStartedActivity call
		// returns the one exitLogin starts.
		shadowOf(a).getNextStartedActivity();
		InWatchApp.exitLogin(a);
		// With a default of true, the check passes only when isLogin is stored as false, not when
		// it is merely absent.
		assertFalse(ValueStorage.getBoolean("isLogin", true));
		assertEquals(LoginInWatchActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void guestPageLeadsToLogin() {
		// No server is started here; the guest page's button is checked without waiting for any
		// network answer.
		Activity a = Robolectric.buildActivity(UnloginActivity.class).setup().get();
		a.findViewById(R.id.login).performClick();
		assertTrue(a.isFinishing());
		assertEquals(LoginInWatchActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
