/*
 * Walks the four profile wizard screens (sex, height, weight, age), each built from the intent the
 * previous one started. It checks that the profile is kept locally across a save and reload. It
 * also checks that the server gets gender 1, height 180, weight 75 and a birth year 40 years back.
 */
package com.lanrovex.app.watch;

import static com.lanrovex.app.TestSupport.call;
import static com.lanrovex.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.lanrovex.app.R;
import com.lanrovex.app.TestSupport;
import com.lanrovex.app.activity.HealthPlanActivity;
import com.lanrovex.app.activity.SelectAgeActivity;
import com.lanrovex.app.activity.SelectHeightActivity;
import com.lanrovex.app.activity.SelectSexActivity;
import com.lanrovex.app.activity.SelectWeightActivity;
import com.lanrovex.app.data.model.UserInfo;
import com.lanrovex.app.network.EyishengAPI;
import com.lanrovex.app.network.HttpRequestAPI;
import com.lanrovex.app.view.WheelView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import antistatic.spinnerwheel.AbstractWheel;

@RunWith(RobolectricTestRunner.class)
public class ProfileWizardTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.freshUserData();
	}

	@Test
	public void wizardSavesProfile() throws Exception {
		String uid = Watch.newAccount("13911000004");
		UserInfo.loadLoginUser(Integer.parseInt(uid));

		SelectSexActivity sex = Robolectric.buildActivity(SelectSexActivity.class).setup().get();
		sex.findViewById(R.id.rb_male).performClick();
		sex.findViewById(R.id.btn_next).performClick();
		SelectHeightActivity height = Robolectric.buildActivity(SelectHeightActivity.class, shadowOf(sex).getNextStartedActivity()).setup().get();
		((WheelView) height.findViewById(R.id.wv_height)).setCurrentItem(150);
		// Wheel item 150 must end up as height 180, as asserted below.
		height.findViewById(R.id.btn_next).performClick();
		SelectWeightActivity weight = Robolectric.buildActivity(SelectWeightActivity.class, shadowOf(height).getNextStartedActivity()).setup().get();
		((AbstractWheel) weight.findViewById(R.id.wv_weight)).setCurrentItem(45);
		// Wheel item 45 must end up as weight 75 on the server.
		weight.findViewById(R.id.btn_next).performClick();
		Activity age = Robolectric.buildActivity(SelectAgeActivity.class, shadowOf(weight).getNextStartedActivity()).setup().get();
		((WheelView) age.findViewById(R.id.wv_age)).setCurrentItem(39);
		// Wheel item 39 must end up as a birthday 40 years before the current year.
		age.findViewById(R.id.btn_next).performClick();

		assertEquals(HealthPlanActivity.class.getName(), shadowOf(age).getNextStartedActivity().getComponent().getClassName());
		assertEquals(180, UserInfo.loginUser.userHeight);
		// Sets the mobile and saves, then clears and reloads the user. This checks that height and
		// mobile come back from storage, not from memory.
		UserInfo.loginUser.mobile = "13911000004";
		UserInfo.saveUser();
		UserInfo.loginUser = null;
		UserInfo.loadLoginUser(Integer.parseInt(uid));
		assertEquals(180, UserInfo.loginUser.userHeight);
		assertEquals("13911000004", UserInfo.loginUser.mobile);
		// A fresh login gives the auth token that getUserInfo2 needs.
		String auth = call(h -> EyishengAPI.login("13911000004", Watch.PASSWORD, h)).getString("auth");
		JSONObject[] info = new JSONObject[1];
		// The profile may reach the server after the wizard ends, so the test polls until height
		// 180 appears.
		waitFor(() -> {
			info[0] = call(h -> HttpRequestAPI.getUserInfo2(auth, h)).optJSONObject("result").optJSONArray("data").optJSONObject(0);
			return info[0].optInt("height") == 180;
		});
		assertEquals(1, info[0].getInt("gender"));
		assertEquals(75, info[0].getInt("weight"));
		Calendar birth = Calendar.getInstance();
		// The server gives the birthday in seconds; Calendar needs milliseconds.
		birth.setTimeInMillis(info[0].getLong("birthday") * 1000);
		assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 40, birth.get(Calendar.YEAR));
	}
}
