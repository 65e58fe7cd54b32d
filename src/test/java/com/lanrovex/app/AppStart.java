package com.lanrovex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrovex.app.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README "Start"): starts the server stand-in and boots the app as the launcher intent does
 * (Robolectric creates InWatchApp, then WelcomeActivity), follows the screens the app starts and prints what each
 * shows. Not a test: its name keeps it out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		TestSupport.startServer();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.lanrovex.app", WelcomeActivity.class.getName());
		for (int screens = 0; intent != null && screens < 10; screens++) {
			Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
			StringBuilder texts = new StringBuilder();
			collect(a.getWindow().getDecorView(), texts);
			System.out.println("screen: " + a.getClass().getSimpleName() + "\n  shows:" + texts);
			intent = null;
			for (int i = 0; i < 100 && intent == null; i++) {
				TestSupport.advance(100);
				Thread.sleep(20);
				intent = shadowOf(a).getNextStartedActivity();
			}
		}
		System.out.println("no further screen started; waiting for the user");
	}

	private static void collect(View v, StringBuilder out) {
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.append(" [").append(((TextView) v).getText()).append(']');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}
}
