/*
 * Drives WelcomeActivity's start-up branches using the launcher intent. With fresh storage it goes
 * to GuideActivity, whose start button clears isFirstIn and leads back to WelcomeActivity and then
 * WorkBenchActivity. With stored credentials and isLogin set, it logs in again and lands on
 * WorkBenchActivity with auth filled.
 */
package com.lanrovex.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lanrovex.app.R;
import com.lanrovex.app.TestSupport;
import com.lanrovex.app.activity.GuideActivity;
import com.lanrovex.app.activity.WelcomeActivity;
import com.lanrovex.app.activity.WorkBenchActivity;
import com.wjq.lib.util.ValueStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

	private static Intent launch() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
	}

	@Test
	public void firstStartShowsGuideThenMainScreen() {
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch()).setup().get();
		// Advancing 3000 ms of main-looper time runs the welcome screen's delayed hand-off without
		// any real waiting.
		TestSupport.advance(3000);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

		Activity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
		guide.findViewById(R.id.btn_start).performClick();
		assertFalse(ValueStorage.getBoolean("isFirstIn", true));
		next = shadowOf(guide).getNextStartedActivity();
		// The guide's started intent is fed into a new WelcomeActivity. With isFirstIn now false
		// and no stored login, that screen goes to WorkBenchActivity.
		welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
		TestSupport.advance(3000);
		assertEquals(WorkBenchActivity.class.getName(),
				shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rememberedUserIsLoggedInAutomatically() {
		TestSupport.startServer();
		// Seeds ValueStorage the way a remembered session would leave it, so the welcome screen
		// takes the automatic-login branch.
		ValueStorage.put("isFirstIn", false);
		ValueStorage.put("isLogin", true);
		ValueStorage.put("user_name", TestSupport.PHONE);
		ValueStorage.put("user_password", TestSupport.PASSWORD);
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch()).setup().get();
		// advance lets the delayed step fire; waitFor then keeps running the looper until the
		// login answer has returned and the screen finishes.
		TestSupport.advance(1000);
		TestSupport.waitFor(() -> welcome.isFinishing());
		assertEquals(WorkBenchActivity.class.getName(),
				shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertTrue(ValueStorage.getBoolean("isLogin"));
		assertFalse(ValueStorage.getString("auth", "").isEmpty());
	}
}
