package com.lanrovex.app.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lanrovex.app.InWatchApp;
import com.lanrovex.app.R;
import com.lanrovex.app.TestSupport;
import com.lanrovex.app.activity.AboutWatchActivity;
import com.lanrovex.app.activity.AddSportRecordActivity;
import com.lanrovex.app.activity.DietSportActivity;
import com.lanrovex.app.activity.LanrovexWebActivity;
import com.lanrovex.app.activity.MainActivity;
import com.lanrovex.app.activity.SelectedCookBookActivity;
import com.lanrovex.app.activity.SettingsActivity;
import com.lanrovex.app.network.HttpManager;
import com.lanrovex.app.utils.Const;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

	/** Logs the seed patient in through the watch version's login screen; returns once that screen has gone on. */
	static void watchLogin() {
		TestSupport.watchLogin(TestSupport.PHONE, TestSupport.PASSWORD);
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		app.clearNextStartedActivities();
	}

	@After
	public void tearDown() {
		TestSupport.disconnect();
	}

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
		assertEquals(HttpManager.host + HttpManager.myhealth, health.getStringExtra("loadURL"));
		assertEquals(SelectedCookBookActivity.class.getName(), click(main, R.id.add_diet_btn).getComponent().getClassName());
		assertEquals(HttpManager.host + HttpManager.owncheck, click(main, R.id.self_check_btn).getStringExtra("loadURL"));
		assertEquals(AddSportRecordActivity.class.getName(), click(main, R.id.sport_record_btn).getComponent().getClassName());

		main.findViewById(R.id.to_settings).performClick();
		ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, settings.intent).setup().get();
		s.findViewById(R.id.btn_logout).performClick();
		assertEquals(Const.FINISH, shadowOf(s).getResultCode());
		shadowOf(main).receiveResult(settings.intent, Const.FINISH, null);
		assertTrue(main.isFinishing());
	}

	@Test
	public void dietSportOpensCookbookWithoutComboAndMyDoctorOnServer() {
		watchLogin();
		InWatchApp.foodCombody = null;
		DietSportActivity diet = Robolectric.buildActivity(DietSportActivity.class).setup().get();

		assertEquals(SelectedCookBookActivity.class.getName(), click(diet, R.id.add_diet_btn).getComponent().getClassName());
		assertEquals(HttpManager.host + HttpManager.mydoctor, click(diet, R.id.mydoctor).getStringExtra("loadURL"));
	}
}
