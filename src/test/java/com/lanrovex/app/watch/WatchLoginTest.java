/*
 * Robolectric tests of logging in from the watch. The first test creates a health plan and its
 * details through HttpRequestAPI, then logs in twice. After the first login the test expects the
 * profile wizard and default profile screens. After the second it expects the workbench and the
 * plan's targets in the user database. The second test answers the user info request with code 202
 * and expects the login to end with that message as a toast and the loading dialog closed.
 */
package com.lanrovex.app.watch;

import static com.lanrovex.app.TestSupport.call;
import static com.lanrovex.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrovex.app.R;
import com.lanrovex.app.TestSupport;
import com.lanrovex.app.activity.LoginActivity;
import com.lanrovex.app.activity.MyInfoActivity;
import com.lanrovex.app.activity.PayReportActivity;
import com.lanrovex.app.activity.SelectSexActivity;
import com.lanrovex.app.activity.WorkBenchActivity;
import com.lanrovex.app.data.model.UserInfo;
import com.lanrovex.app.data.user.HealthPlanDao;
import com.lanrovex.app.data.user.UserDaoMaster;
import com.lanrovex.app.data.user.model.HealthPlan;
import com.lanrovex.app.network.HttpRequestAPI;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WatchLoginTest {

	@After
	public void tearDown() {
		// JUnit runs this after each test, even a failed one, so every test ends with
		// TestSupport.disconnect.
		TestSupport.disconnect();
	}

	@Test
	public void loginStoresHealthPlan() throws Exception {
		String uid = Watch.newAccount("13911000001");
		// Seconds since the epoch; the plan spans now to 30 days later (30 * 86400 = 2,592,000
		// seconds).
		long now = System.currentTimeMillis() / 1000;
		// The new plan's id is read from result.id of the answer. The "7" passed here matches the
		// userSolutionId asserted after the second login.
		String planId = call(h -> HttpRequestAPI.healthPlanCreate("1", uid, "7", String.valueOf(now), String.valueOf(now + 30 * 86400), h))
				.getJSONObject("result").getString("id");
		// Codes and targets pair by position: 3 with 8, 1 with 1800, 2 with 300. The asserts below
		// read them back as sleep_target 8, food_target 1800 and sport_target 300.
		call(h -> HttpRequestAPI.healthPlanDetailCreate("1", uid, new String[] { "3", "1", "2" }, planId,
				new String[] { "8", "1800", "300" }, h));

		// The first login of the new account is expected to open SelectSexActivity, not the
		// workbench; the plan is checked only after the second login.
		Activity first = TestSupport.watchLogin("13911000001", Watch.PASSWORD);
		assertEquals(SelectSexActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get(); // 个人信息 of a user whose registration time was never fetched
		assertEquals("0", ((TextView) info.findViewById(R.id.tv_register_time)).getText().toString());
		info.findViewById(R.id.pay_report).performClick(); // 缴费记录 of a user whose payment records were never fetched
		Intent payIntent = shadowOf(info).getNextStartedActivity();
		assertEquals(PayReportActivity.class.getName(), payIntent.getComponent().getClassName());
		// The captured intent is replayed into a real PayReportActivity so its list can be
		// inspected; a null adapter means no records were shown.
		PayReportActivity pay = Robolectric.buildActivity(PayReportActivity.class, payIntent).setup().get();
		assertNull(((ListView) pay.findViewById(R.id.list)).getAdapter());
		// Second login of the same account, which is expected to reach the workbench and store the
		// plan.
		Activity a = TestSupport.watchLogin("13911000001", Watch.PASSWORD);

		assertEquals(WorkBenchActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(7, UserInfo.loginUser.userSolutionId);
		// Plans are read from the per-user database and filtered by the numeric uid, so a size of
		// 1 means the plan was stored exactly once.
		List<HealthPlan> plans = UserDaoMaster.getDefaultDaoSessionForUser(a).getHealthPlanDao().queryBuilder()
				.where(HealthPlanDao.Properties.Uid.eq(Integer.parseInt(uid))).list();
		assertEquals(1, plans.size());
		// The plan's detail holds JSON text with one target per type.
		JSONObject targets = new JSONObject(plans.get(0).getDetail());
		assertEquals(1800, targets.getDouble("food_target"), 0);
		assertEquals(300, targets.getDouble("sport_target"), 0);
		assertEquals(8, targets.getDouble("sleep_target"), 0);
	}

	@Test
	public void userInfoErrorEndsLoginWithMessage() throws Exception {
		String phone = "13911000107";
		Watch.newAccount(phone);
		TestSupport.watchLogin(phone, Watch.PASSWORD); // a new account's first login opens the profile wizard
		TestSupport.freshUserData();
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// the user info request answers that the login has expired
		JSONObject expired = new JSONObject("{code: 202, message: '登录已失效，请重新登录'}");
		// The code 202 answer is handed to Watch.answer with the activity and the name of its
		// mGetUserInfoHandler field before the login is started.
		Watch.answer(a, "mGetUserInfoHandler", expired);

		((EditText) a.findViewById(R.id.et_input_num)).setText(phone);
		((EditText) a.findViewById(R.id.et_input_pwd)).setText(Watch.PASSWORD);
		a.findViewById(R.id.btn_login).performClick();
		// The latest dialog right after the click is taken as the loading dialog, so it can be
		// checked once the toast has appeared.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		// The error must close the loading dialog as well as show the message.
		assertFalse(loading.isShowing());
	}
}
