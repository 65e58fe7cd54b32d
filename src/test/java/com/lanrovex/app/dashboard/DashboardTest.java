/*
 * Robolectric tests of the watch version's home, diet-and-sport and web screens. Each test first
 * logs the seed patient in through watchLogin. Taps are then checked by the intent they start,
 * through the click helper. Other checks cover the logout result from settings and the choice
 * between cookbook and diet record, which depends on a combo stored for today. The last test feeds
 * each screen's avatar listener a bitmap exactly as tall as the header and requires it not to be
 * recycled.
 */
package com.lanrovex.app.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.lanrovex.app.InWatchApp;
import com.lanrovex.app.R;
import com.lanrovex.app.TestSupport;
import com.lanrovex.app.activity.AboutWatchActivity;
import com.lanrovex.app.activity.AddDietRecordActivity;
import com.lanrovex.app.activity.AddSportRecordActivity;
import com.lanrovex.app.activity.DietSportActivity;
import com.lanrovex.app.activity.LanrovexWebActivity;
import com.lanrovex.app.activity.MainActivity;
import com.lanrovex.app.activity.SelectedCookBookActivity;
import com.lanrovex.app.activity.SettingsActivity;
import com.lanrovex.app.data.model.UserInfo;
import com.lanrovex.app.network.HttpManager;
import com.lanrovex.app.utils.Const;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

	/** Logs the seed patient in through the watch version's login screen; returns once that screen has gone on. */
	static void watchLogin() {
		// Login starts the next screen. Clearing the queued activities makes later
		// getNextStartedActivity calls return only what the test itself starts.
		TestSupport.watchLogin(TestSupport.PHONE, TestSupport.PASSWORD);
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		app.clearNextStartedActivities();
	}

	@After
	public void tearDown() {
		TestSupport.disconnect();
	}

	/**
	 * Clicks the view with the given id and returns the intent that the click started, or null if
	 * it started none.
	 */
	private static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void menuAndBarOpenTheirScreens() {
		watchLogin();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertEquals(AboutWatchActivity.class.getName(), click(main, R.id.to_my_bracelet).getComponent().getClassName());
		assertEquals(DietSportActivity.class.getName(), click(main, R.id.dietsport).getComponent().getClassName());
		Intent health = click(main, R.id.myhealth);
		assertEquals(LanrovexWebActivity.class.getName(), health.getComponent().getClassName());
		// The web screen gets the full address, the server host joined to the page path, under
		// "loadURL".
		assertEquals(HttpManager.host + HttpManager.myhealth, health.getStringExtra("loadURL"));
		assertEquals(SelectedCookBookActivity.class.getName(), click(main, R.id.add_diet_btn).getComponent().getClassName());
		assertEquals(HttpManager.host + HttpManager.owncheck, click(main, R.id.self_check_btn).getStringExtra("loadURL"));
		assertEquals(AddSportRecordActivity.class.getName(), click(main, R.id.sport_record_btn).getComponent().getClassName());

		main.findViewById(R.id.to_settings).performClick();
		// Settings is started for a result, so the main screen can react to what it returns.
		ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, settings.intent).setup().get();
		s.findViewById(R.id.btn_logout).performClick();
		assertEquals(Const.FINISH, shadowOf(s).getResultCode());
		// Delivering the logout result, Const.FINISH, to the main screen makes it finish.
		shadowOf(main).receiveResult(settings.intent, Const.FINISH, null);
		assertTrue(main.isFinishing());
	}

	@Test
	public void dietSportOpensCookbookWithoutComboAndMyDoctorOnServer() {
		watchLogin();
		// Clearing the app-wide combo makes the add-diet button go to cookbook selection rather
		// than the diet record.
		InWatchApp.foodCombody = null;
		DietSportActivity diet = Robolectric.buildActivity(DietSportActivity.class).setup().get();

		assertEquals(SelectedCookBookActivity.class.getName(), click(diet, R.id.add_diet_btn).getComponent().getClassName());
		assertEquals(HttpManager.host + HttpManager.mydoctor, click(diet, R.id.mydoctor).getStringExtra("loadURL"));
	}

	@Test
	public void addDietWithAComboChosenTodayOpensTheDietRecord() {
		watchLogin();
		// The stored value is the combo's JSON, then "&", then the current time in milliseconds. A
		// time from now marks the combo as chosen today, so add-diet opens AddDietRecordActivity
		// on both screens below.
		RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit()
				.putString("combo" + UserInfo.loginUser.userId, "{\"id\":\"1\"}&" + new Date().getTime()).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(AddDietRecordActivity.class.getName(), click(main, R.id.add_diet_btn).getComponent().getClassName());
		LanrovexWebActivity web = Robolectric.buildActivity(LanrovexWebActivity.class).setup().get();
		assertEquals(AddDietRecordActivity.class.getName(), click(web, R.id.add_diet_btn).getComponent().getClassName());
	}

	@Test
	public void avatarAlreadyOfTheHeadersSizeIsNotRecycled() throws Exception {
		watchLogin();
		assertAvatarKept(Robolectric.buildActivity(DietSportActivity.class).setup().get());
		assertAvatarKept(Robolectric.buildActivity(MainActivity.class).setup().get());
		assertAvatarKept(Robolectric.buildActivity(LanrovexWebActivity.class).setup().get());
	}

	/** Hands the screen's avatar listener a loaded image as big as the header, as the image cache would. */
	private static void assertAvatarKept(Activity a) throws Exception {
		// The header has a measured height once setup has laid the screen out. The bitmap is made
		// square at that size, so no scaling should be needed.
		int side = a.findViewById(R.id.to_user_info).getMeasuredHeight();
		assertTrue(side > 0);
		Bitmap avatar = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		// getDeclaredField looks only at the activity's own class, so each screen under test must
		// declare imgLoaderListener itself.
		Field f = a.getClass().getDeclaredField("imgLoaderListener");
		f.setAccessible(true);
		((ImageLoadingListener) f.get(a)).onLoadingComplete("avatar", null, avatar);
		assertFalse(avatar.isRecycled());
	}
}
