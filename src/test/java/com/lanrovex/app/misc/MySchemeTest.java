/*
 * Logs in the test account through TestSupport and waits until the user's local database holds
 * three trend rows. Then it opens MySchemeActivity and checks the title and the labels computed
 * from those rows: both completion rates at 0% and the sleep rank at its "poor" grade. The
 * after-test hook calls TestSupport.disconnect once each test ends.
 */
package com.lanrovex.app.misc;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.lanrovex.app.R;
import com.lanrovex.app.TestSupport;
import com.lanrovex.app.activity.MySchemeActivity;
import com.lanrovex.app.data.user.UserDaoMaster;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MySchemeTest {

	@After
	public void tearDown() {
		TestSupport.disconnect();
	}

	@Test
	public void schemeShowsTheWeekTrendDownloadedAtLogin() {
		TestSupport.watchLogin(TestSupport.PHONE, TestSupport.PASSWORD);
		// The trends arrive asynchronously after login and the screen reads the local DAO, so
		// opening it before the count reaches 3 could show partial data.
		TestSupport.waitFor(() -> UserDaoMaster.getDefaultDaoSessionForUser(RuntimeEnvironment.getApplication()).getTrendDao().count() == 3);
		Activity a = Robolectric.buildActivity(MySchemeActivity.class).setup().get();
		assertEquals("我的方案", ((TextView) a.findViewById(R.id.text_title)).getText().toString());
		assertEquals("完成率0%", ((TextView) a.findViewById(R.id.completion)).getText().toString());
		assertEquals("差", ((TextView) a.findViewById(R.id.sleep_rank)).getText().toString());
		assertEquals("完成率0%", ((TextView) a.findViewById(R.id.dietcompletion)).getText().toString());
	}
}
