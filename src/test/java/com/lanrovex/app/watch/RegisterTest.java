package com.lanrovex.app.watch;

import static com.lanrovex.app.TestSupport.call;
import static com.lanrovex.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.lanrovex.app.R;
import com.lanrovex.app.TestSupport;
import com.lanrovex.app.activity.ConnectDevice1Activity;
import com.lanrovex.app.activity.RegisterActivity;
import com.lanrovex.app.network.EyishengAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.ServerStub;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Test
	public void registersWithSmsCode() throws Exception {
		TestSupport.startServer();
		String phone = "13911000002";
		Intent in = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class).putExtra("mode", "register");
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class, in).setup().get();
		((EditText) a.findViewById(R.id.et_input_num)).setText(phone);
		a.findViewById(R.id.btn_nextstep).performClick();
		waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));

		String code = ServerStub.lastCode(phone);
		((EditText) a.findViewById(R.id.et_input_verifycode)).setText(code.equals("000000") ? "111111" : "000000");
		a.findViewById(R.id.btn_nextstep).performClick();
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

		((EditText) a.findViewById(R.id.et_input_verifycode)).setText(code);
		a.findViewById(R.id.btn_nextstep).performClick();
		waitFor(() -> "验证成功".equals(ShadowToast.getTextOfLatestToast()));

		((EditText) a.findViewById(R.id.et_input_pwd)).setText(Watch.PASSWORD);
		((EditText) a.findViewById(R.id.et_input_pwd_again)).setText(Watch.PASSWORD);
		a.findViewById(R.id.btn_nextstep).performClick();
		waitFor(a::isFinishing);

		assertEquals(ConnectDevice1Activity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(200, call(h -> EyishengAPI.login(phone, Watch.PASSWORD, h)).getInt("code"));
	}
}
