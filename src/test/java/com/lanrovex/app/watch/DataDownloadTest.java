/*
 * Tests that a data download replaces local rows with the server's copies. A new account uploads
 * an event log, a day statistic, a health plan with details and a profile. Conflicting local rows
 * for the same day are inserted. Then download() runs and the test waits until the database holds
 * the server's values. The profile must also show on the health plan screen.
 */
package com.lanrovex.app.watch;

import static com.lanrovex.app.TestSupport.call;
import static com.lanrovex.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.lanrovex.app.R;
import com.lanrovex.app.TestSupport;
import com.lanrovex.app.activity.HealthPlanActivity;
import com.lanrovex.app.data.model.UserInfo;
import com.lanrovex.app.data.user.UserDaoMaster;
import com.lanrovex.app.data.user.UserDaoSession;
import com.lanrovex.app.data.user.UserDataDownload;
import com.lanrovex.app.data.user.model.DayIndicators;
import com.lanrovex.app.data.user.model.EventLog;
import com.lanrovex.app.network.HttpRequestAPI;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataDownloadTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.freshUserData();
	}

	@Test
	public void downloadFillsDatabase() throws Exception {
		String uid = Watch.newAccount("13911000005");
		// Seconds since the epoch, one day back: for example 1700000000 minus 86400 gives
		// 1699913600.
		long day = System.currentTimeMillis() / 1000 - 86400;
		EventLog walk = new EventLog(null, day, 5, 1, "{\"step_count\":1200}", 1);
		call(h -> HttpRequestAPI.uploadEventLog("1", uid, walk, h));
		DayIndicators stat = new DayIndicators(null, "200:3000", 60, 420, 1500, day, 1);
		// uploadStatLog declares a checked exception, which the lambda cannot throw, so it is
		// wrapped.
		call(h -> {
			try {
				HttpRequestAPI.uploadStatLog("1", uid, stat, h);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		// The plan runs from that day to 30 days later, that is day + 2592000 seconds; its id
		// links the details.
		String planId = call(h -> HttpRequestAPI.healthPlanCreate("1", uid, "3", String.valueOf(day), String.valueOf(day + 30 * 86400), h))
				.getJSONObject("result").getString("id");
		// Pairs types 3, 1 and 2 with targets 8, 1800 and 300; the 1800 is checked later as
		// food_target.
		call(h -> HttpRequestAPI.healthPlanDetailCreate("1", uid, new String[] { "3", "1", "2" }, planId,
				new String[] { "8", "1800", "300" }, h));
		call(h -> HttpRequestAPI.uploadUserInfo("小测", "", uid, "1", "65", "170", String.valueOf(day), h));

		UserInfo.loadLoginUser(Integer.parseInt(uid));
		UserDaoSession db = UserDaoMaster.getDefaultDaoSessionForUser(RuntimeEnvironment.getApplication());
		// These local rows differ from the uploaded ones (100 steps instead of 1200, null sport).
		// After the download they must hold the server's values.
		db.getEventLogDao().insert(new EventLog(null, day, 5, 1, "{\"step_count\":100}", 1));
		db.getDayIndicatorsDao().insert(new DayIndicators(null, null, 60, 420, 1500, day, 1));
		UserDataDownload.getInstance(RuntimeEnvironment.getApplication()).download();

		// The download is asynchronous, so the test waits for every table to reach its expected
		// content.
		waitFor(() -> db.getTrendDao().count() == 3 && db.getDeepReportDao().count() == 1 && db.getHealthPlanDao().count() == 1
				&& "200:3000".equals(db.getDayIndicatorsDao().loadAll().get(0).sport) && db.getEventLogDao().loadAll().get(0).getDetail().contains("1200"));
		// Still one event log, so the server row replaced the local one instead of being added
		// beside it.
		assertEquals(1, db.getEventLogDao().count());
		assertEquals("200:3000", db.getDayIndicatorsDao().loadAll().get(0).sport);
		assertEquals(1800, new JSONObject(db.getHealthPlanDao().loadAll().get(0).getDetail()).getInt("food_target"));
		assertEquals("饮食均衡，请继续保持", db.getDeepReportDao().loadAll().get(0).getFood_suggestion());
		// The height 170 and weight 65 uploaded above must show on the health plan screen.
		String plan = ((TextView) Robolectric.buildActivity(HealthPlanActivity.class).setup().get().findViewById(R.id.tv_plan)).getText().toString();
		assertTrue(plan, plan.startsWith("身高 170 cm，体重 65 kg"));
	}
}
