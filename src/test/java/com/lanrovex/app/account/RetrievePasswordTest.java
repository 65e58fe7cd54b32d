/*
 * Registers an account directly through EyishengAPI, then resets its password on
 * RetrievePasswordActivity. The screen requests a code and submits it, ServerStub texts a new
 * password, and the test logs in with that password.
 */
package com.lanrovex.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.widget.EditText;

import com.lanrovex.app.R;
import com.lanrovex.app.TestSupport;
import com.lanrovex.app.activity.RetrievePasswordActivity;
import com.lanrovex.app.network.EyishengAPI;
import com.wjq.lib.util.ValueStorage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ServerStub;

@RunWith(RobolectricTestRunner.class)
public class RetrievePasswordTest {

	@After
	public void tearDown() {
		TestSupport.disconnect();
	}

	@Test
	public void codeResetsPasswordSentBySms() {
		TestSupport.startServer();
		final String phone = "13960000602";
		TestSupport.call(h -> EyishengAPI.getPhoneCode(phone, h));
		TestSupport.call(h -> EyishengAPI.register(phone, ServerStub.lastCode(phone), "2", "糖尿病", "1970-05-01",
				"周二", "小周", "1", "old602", h));

		// lastCode still holds the registration code at this point; the wait below compares
		// against it to notice when a fresh code has arrived.
		final String registerCode = ServerStub.lastCode(phone);
		RetrievePasswordActivity a = Robolectric.buildActivity(RetrievePasswordActivity.class).setup().get();
		((EditText) a.findViewById(R.id.number)).setText(phone);
		a.findViewById(R.id.btn_yanzheng).performClick();
		TestSupport.waitFor(() -> !registerCode.equals(ServerStub.lastCode(phone)));
		final String code = ServerStub.lastCode(phone);
		((EditText) a.findViewById(R.id.code)).setText(code);
		// The submit handler is called directly with a null view, so it must not rely on its
		// argument.
		a.onMySubmitButtonClick(null);
		TestSupport.waitFor(a::isFinishing);
		// After submit, the latest text sent to the phone is the new password, and it must differ
		// from the code just used.
		String password = ServerStub.lastCode(phone);
		assertNotEquals(code, password);

		TestSupport.login(phone, password);
		assertEquals(phone, ValueStorage.getString("user_name", ""));
	}
}
