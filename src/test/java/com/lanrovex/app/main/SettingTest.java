package com.lanrovex.app.main;

import static com.lanrovex.app.TestSupport.PASSWORD;
import static com.lanrovex.app.TestSupport.PHONE;
import static com.lanrovex.app.TestSupport.call;
import static com.lanrovex.app.TestSupport.login;
import static com.lanrovex.app.TestSupport.waitFor;
import static com.lanrovex.app.main.MainSupport.galleryImage;
import static com.lanrovex.app.main.MainSupport.newAccount;
import static com.lanrovex.app.main.MainSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrovex.app.R;
import com.lanrovex.app.TestSupport;
import com.lanrovex.app.activity.AboutActivity;
import com.lanrovex.app.activity.PasswordActivity;
import com.lanrovex.app.activity.SettingActivity;
import com.lanrovex.app.activity.WorkBenchActivity;
import com.lanrovex.app.network.EyishengAPI;
import com.wjq.lib.util.ValueStorage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	@After
	public void tearDown() {
		TestSupport.disconnect();
	}

	private static WorkBenchActivity openMe() {
		WorkBenchActivity a = open();
		a.findViewById(R.id.buttom_setting).performClick();
		waitFor(() -> a.findViewById(R.id.msg_head) != null);
		return a;
	}

	@Test
	public void profileFiguresComeFromTheServer() {
		login(PHONE, PASSWORD);
		WorkBenchActivity a = openMe();
		waitFor(() -> "小明".equals(((TextView) a.findViewById(R.id.username)).getText().toString()));
		assertEquals("0", ((TextView) a.findViewById(R.id.usergold)).getText().toString());
		assertEquals("普通会员", ((TextView) a.findViewById(R.id.userlevel)).getText().toString());
	}

	@Test
	public void aboutShowsTheAppVersion() {
		login(PHONE, PASSWORD);
		WorkBenchActivity a = openMe();
		a.findViewById(R.id.ll_about).performClick();
		Activity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("健康管家 1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
	}

	@Test
	public void avatarUploadChangesTheAvatarTheNextLoginReturns() throws Exception {
		String phone = "13970000702", password = newAccount(phone);
		login(phone, password);
		String before = ValueStorage.getString("avatar");
		WorkBenchActivity a = openMe();
		a.findViewById(R.id.msg_head).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(galleryImage(a.getCacheDir())));
		waitFor(() -> !before.equals(ValueStorage.getString("avatar")));

		String next = call(h -> EyishengAPI.login(phone, password, h)).optJSONObject("user").optString("icon");
		assertEquals(ValueStorage.getString("avatar"), next);
	}

	@Test
	public void soundSwitchIsKept() {
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		CompoundButton sound = (CompoundButton) s.findViewById(R.id.mCheckSwithcButton);
		assertTrue(sound.isChecked());
		sound.performClick();
		assertEquals("0", ValueStorage.getString("is_notify_sound"));
		s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertFalse(((CompoundButton) s.findViewById(R.id.mCheckSwithcButton)).isChecked());
	}

	private static void changePassword(PasswordActivity p, String old, String fresh) {
		((EditText) p.findViewById(R.id.user_pwd_old)).setText(old);
		((EditText) p.findViewById(R.id.user_pwd)).setText(fresh);
		((EditText) p.findViewById(R.id.user_pwd_confim)).setText(fresh);
		ViewGroup form = (ViewGroup) p.findViewById(R.id.user_pwd_confim).getParent();
		((Button) form.getChildAt(form.getChildCount() - 1)).performClick();
	}

	@Test
	public void passwordChangeLogsOutAndTheNewPasswordLogsIn() {
		String phone = "13970000703", password = newAccount(phone);
		login(phone, password);
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		s.findViewById(R.id.edit_password).performClick();
		PasswordActivity p = Robolectric.buildActivity(PasswordActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();

		changePassword(p, password + "x", "654321");
		waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ValueStorage.getBoolean("isLogin"));

		changePassword(p, password, "654321");
		waitFor(() -> !ValueStorage.getBoolean("isLogin"));
		assertEquals("修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
		assertTrue(s.isFinishing() && p.isFinishing());
		login(phone, "654321");
		assertTrue(ValueStorage.getBoolean("isLogin"));
	}
}
