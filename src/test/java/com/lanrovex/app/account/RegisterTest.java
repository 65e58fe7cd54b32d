/*
 * Drives RegisterInWatchActivity through an empty-form attempt, an SMS code request and a full
 * submit. It then proves the new account exists by logging in with the typed password. Codes are
 * read back through ServerStub.lastCode instead of from a real SMS.
 */
package com.lanrovex.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import com.lanrovex.app.R;
import com.lanrovex.app.TestSupport;
import com.lanrovex.app.activity.RegisterInWatchActivity;
import com.wjq.lib.util.ValueStorage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.ServerStub;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@After
	public void tearDown() {
		TestSupport.disconnect();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void newAccountRegistersAndLogsInWithTypedPassword() {
		TestSupport.startServer();
		final String phone = "13960000601";
		Activity a = Robolectric.buildActivity(RegisterInWatchActivity.class).setup().get();
		// With every field empty, the phone number is the field that raises the prompt, so its
		// message is the latest toast.
		a.findViewById(R.id.btn_nextstep).performClick();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

		type(a, R.id.et_input_num, phone);
		a.findViewById(R.id.btn_yanzheng).performClick();
		TestSupport.waitFor(() -> ServerStub.lastCode(phone) != null);
		// Once a code has been sent, the button text becomes a countdown ending in 秒.
		assertTrue(((Button) a.findViewById(R.id.btn_yanzheng)).getText().toString().endsWith("秒"));
		type(a, R.id.et_input_yanzheng, ServerStub.lastCode(phone));
		type(a, R.id.et_input_nickname, "小林");
		type(a, R.id.et_input_truename, "林一");
		type(a, R.id.et_input_pwd, "pw6601");
		type(a, R.id.et_input_pwd_again, "pw6601");
		a.findViewById(R.id.btn_nextstep).performClick();
		// The screen finishes when registration succeeds; the success toast is checked after that.
		TestSupport.waitFor(a::isFinishing);
		assertEquals(a.getString(R.string.register_success), ShadowToast.getTextOfLatestToast());

		TestSupport.login(phone, "pw6601");
		// After logging in, user_name holds the phone number, which ties the stored session to
		// this new account.
		assertEquals(phone, ValueStorage.getString("user_name", ""));
	}
}
