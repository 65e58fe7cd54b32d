/*
 * Tests the SMS registration and password reset flows of RegisterActivity, driven through its
 * input fields and next button. Each step waits for the toast that marks its result. Real codes
 * come from ServerStub.lastCode. findBackToPassword brings the reset flow up to the password step,
 * optionally resending the code. One test swaps mCommonHandler to make the reset fail.
 */
package com.lanrovex.app.watch;

import static com.lanrovex.app.TestSupport.call;
import static com.lanrovex.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.lanrovex.app.R;
import com.lanrovex.app.TestSupport;
import com.lanrovex.app.activity.ConnectDevice1Activity;
import com.lanrovex.app.activity.RegisterActivity;
import com.lanrovex.app.network.EyishengAPI;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.ServerStub;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Test
	public void registersWithSmsCode() throws Exception {
		// The stub server must be running before the screen sends the code request.
		TestSupport.startServer();
		String phone = "13911000002";
		Intent in = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class).putExtra("mode", "register");
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class, in).setup().get();
		((EditText) a.findViewById(R.id.et_input_num)).setText(phone);
		a.findViewById(R.id.btn_nextstep).performClick();
		waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));

		// The code the stub last sent to this phone.
		String code = ServerStub.lastCode(phone);
		((EditText) a.findViewById(R.id.et_input_verifycode)).setText(code.equals("000000") ? "111111" : "000000");
		// The wrong code is chosen so it always differs from the real one: 111111 if the real code
		// is 000000, otherwise 000000.
		a.findViewById(R.id.btn_nextstep).performClick();
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

		((EditText) a.findViewById(R.id.et_input_verifycode)).setText(code);
		a.findViewById(R.id.btn_nextstep).performClick();
		waitFor(() -> "验证成功".equals(ShadowToast.getTextOfLatestToast()));

		((EditText) a.findViewById(R.id.et_input_pwd)).setText(Watch.PASSWORD);
		((EditText) a.findViewById(R.id.et_input_pwd_again)).setText(Watch.PASSWORD);
		// With both password fields filled, the last step registers and closes the screen.
		a.findViewById(R.id.btn_nextstep).performClick();
		waitFor(a::isFinishing);

		// After registering, the next screen is the device connection screen.
		assertEquals(ConnectDevice1Activity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Logging in with the new password must succeed with code 200.
		assertEquals(200, call(h -> EyishengAPI.login(phone, Watch.PASSWORD, h)).getInt("code"));
	}

	@Test
	public void resetsPasswordAfterResendingCode() throws Exception {
		String phone = "13911000108";
		Watch.newAccount(phone);
		RegisterActivity a = findBackToPassword(phone, true);
		// The prepared reset is submitted and must finish with the success toast.
		a.findViewById(R.id.btn_nextstep).performClick();
		waitFor(a::isFinishing);
		assertEquals("重置密码成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rejectedResetEndsLoading() throws Exception {
		String phone = "13911000109";
		Watch.newAccount(phone);
		RegisterActivity a = findBackToPassword(phone, false);
		// the server turns the reset down
		JSONObject rejected = new JSONObject("{code: 0, result: false, message: '找回密码失败'}");
		// Installed after the code has been verified, so only the reset request gets the rejecting
		// reply.
		Watch.answer(a, "mCommonHandler", rejected);

		a.findViewById(R.id.btn_nextstep).performClick();
		// Taken right after the click, so this is the loading dialog the rejection must dismiss.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> "找回密码失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(loading.isShowing());
	}

	/** Goes through the find-back screen up to the new password, typed in; resend taps 重新发送 once the count-down ends. */
	private static RegisterActivity findBackToPassword(String phone, boolean resend) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class).putExtra("mode", "findback");
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class, in).setup().get();
		((EditText) a.findViewById(R.id.et_input_num)).setText(phone);
		a.findViewById(R.id.btn_nextstep).performClick();
		waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		if (resend) {
			// Setting countDown to 0 ends the resend wait without running the clock through it.
			ReflectionHelpers.setField(a, "countDown", 0);
			waitFor(a.mResendTv::isClickable);
			// The count is recorded because the same 验证码已发送 text is already showing; a new toast
			// must appear.
			int shown = ShadowToast.shownToastCount();
			a.mResendTv.performClick();
			waitFor(() -> ShadowToast.shownToastCount() > shown && "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		}
		((EditText) a.findViewById(R.id.et_input_verifycode)).setText(ServerStub.lastCode(phone));
		a.findViewById(R.id.btn_nextstep).performClick();
		waitFor(() -> "验证成功".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) a.findViewById(R.id.et_input_pwd)).setText(Watch.PASSWORD);
		((EditText) a.findViewById(R.id.et_input_pwd_again)).setText(Watch.PASSWORD);
		return a;
	}
}
