/*
 * Checks LoginInWatchActivity against ServerStub's seeded patient. The right password stores the
 * session and closes the screen; a wrong one shows the server's error toast and stores nothing.
 */
package com.lanrovex.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.lanrovex.app.InWatchApp;
import com.lanrovex.app.R;
import com.lanrovex.app.TestSupport;
import com.lanrovex.app.activity.LoginInWatchActivity;
import com.wjq.lib.util.ValueStorage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@After
	public void tearDown() {
		TestSupport.disconnect();
	}

	@Test
	public void patientLogsInAndSessionIsStored() {
		Activity a = TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
		assertTrue(a.isFinishing());
		assertFalse(ValueStorage.getString("auth", "").isEmpty());
		assertEquals(TestSupport.PHONE, ValueStorage.getString("phone_number", ""));
		// The stored doctor_id must already be a key in InWatchApp.info, so that map has to be
		// filled by the time the login completes.
		assertTrue(InWatchApp.info.containsKey(ValueStorage.getString("doctor_id", "")));
	}

	@Test
	public void wrongPasswordIsRefused() {
		TestSupport.startServer();
		Activity a = Robolectric.buildActivity(LoginInWatchActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_input_num)).setText(TestSupport.PHONE);
		((EditText) a.findViewById(R.id.et_input_pwd)).setText("000000");
		a.findViewById(R.id.btn_login).performClick();
		// Waits for the exact toast text rather than a fixed delay, because the refusal only
		// arrives once the looper has processed ServerStub's answer.
		TestSupport.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ValueStorage.getBoolean("isLogin", false));
		assertFalse(a.isFinishing());
	}
}
