/*
 * Covers the "me" tab and the settings screens: profile figures from the server, the about
 * screen's version, avatar upload, a slide image that cannot be fetched, the kept sound switch,
 * and password change. Replies the server stub does not give, such as error codes, are handed
 * straight to a screen's private response handler by reflection through reply, so the handler
 * field names used here must match the screens' fields. Persistent results are checked in
 * ValueStorage, and tests that change an account register a fresh phone number first.
 */
package com.lanrovex.app.main;

import static com.lanrovex.app.TestSupport.PASSWORD;
import static com.lanrovex.app.TestSupport.PHONE;
import static com.lanrovex.app.TestSupport.call;
import static com.lanrovex.app.TestSupport.login;
import static com.lanrovex.app.TestSupport.startServer;
import static com.lanrovex.app.TestSupport.waitFor;
import static com.lanrovex.app.main.MainSupport.galleryImage;
import static com.lanrovex.app.main.MainSupport.newAccount;
import static com.lanrovex.app.main.MainSupport.open;
import static com.lanrovex.app.main.MainSupport.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrovex.app.InWatchApp;
import com.lanrovex.app.R;
import com.lanrovex.app.TestSupport;
import com.lanrovex.app.activity.AboutActivity;
import com.lanrovex.app.activity.PasswordActivity;
import com.lanrovex.app.activity.SettingActivity;
import com.lanrovex.app.activity.WorkBenchActivity;
import com.lanrovex.app.fragment.SettingFragment;
import com.lanrovex.app.network.EyishengAPI;
import com.wjq.lib.http.JsonHttpResponseHandler;
import com.wjq.lib.util.ValueStorage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	@After
	public void tearDown() {
		// Runs after every test, even a failed one.
		TestSupport.disconnect();
	}

	/**
	 * The tab counts as loaded once its avatar view, msg_head, exists.
	 */
	private static WorkBenchActivity openMe() {
		WorkBenchActivity a = open();
		a.findViewById(R.id.buttom_setting).performClick();
		waitFor(() -> a.findViewById(R.id.msg_head) != null);
		return a;
	}

	/** Hands a screen's response handler a reply that the server stand-in does not give. */
	private static void reply(Object screen, String handler, String json) throws Exception {
		// getDeclaredField searches only the exact runtime class, not its superclasses, so a
		// handler declared in a parent class throws NoSuchFieldException; onSuccess then runs on
		// the test's own thread.
		Field f = screen.getClass().getDeclaredField(handler);
		f.setAccessible(true);
		((JsonHttpResponseHandler) f.get(screen)).onSuccess(new JSONObject(json));
	}

	@Test
	public void profileFiguresComeFromTheServer() {
		login(PHONE, PASSWORD);
		WorkBenchActivity a = openMe();
		// The name is filled in only once the profile request has answered.
		waitFor(() -> "小明".equals(((TextView) a.findViewById(R.id.username)).getText().toString()));
		assertEquals("0", ((TextView) a.findViewById(R.id.usergold)).getText().toString());
		assertEquals("普通会员", ((TextView) a.findViewById(R.id.userlevel)).getText().toString());
	}

	@Test
	public void aboutShowsTheAppVersion() {
		login(PHONE, PASSWORD);
		WorkBenchActivity a = openMe();
		a.findViewById(R.id.ll_about).performClick();
		// The about screen is built from the Intent the tap started.
		Activity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("健康管家 1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
	}

	@Test
	public void avatarUploadChangesTheAvatarTheNextLoginReturns() throws Exception {
		// A new account keeps the avatar change from showing in other tests that log in with
		// PHONE.
		String phone = "13970000702", password = newAccount(phone);
		login(phone, password);
		String before = ValueStorage.getString("avatar");
		WorkBenchActivity a = openMe();
		// A code 500 reply must show the upload-failed toast and leave the stored avatar
		// unchanged.
		reply(tab(a), "meHandler", "{\"code\":500}");
		assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
		assertEquals(before, ValueStorage.getString("avatar"));
		a.findViewById(R.id.msg_head).performClick();
		// Tapping the avatar opens a PopupWindow; its pick-photo button starts the gallery request
		// answered below.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(galleryImage(a.getCacheDir())));
		// Waits until the stored avatar differs from the one saved at login.
		waitFor(() -> !before.equals(ValueStorage.getString("avatar")));

		// A fresh login through the API must return the same icon as the stored avatar, so the
		// upload reached the server and did not just change local state.
		String next = call(h -> EyishengAPI.login(phone, password, h)).optJSONObject("user").optString("icon");
		assertEquals(ValueStorage.getString("avatar"), next);
	}

	@Test
	public void aSlideWhoseImageCannotBeFetchedGetsTheFailImage() throws Exception {
		startServer();
		// The fragment sits on a bare FragmentActivity; executePendingTransactions attaches it at
		// once instead of on a later pass of the main looper.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		SettingFragment me = new SettingFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, me).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		// Clearing the array lets the wait below see only the one built for this reply.
		InWatchApp.knowledge_Bitmaps = null;
		// the second slide's image address ("_gone.png" after the host) cannot be fetched
		reply(me, "meMessageHandler", "{\"code\":\"0\",\"data\":[{\"id\":\"1\",\"cropImageUrl\":\"/img/slide-a.png\",\"slideType\":\"01\"},"
				+ "{\"id\":\"2\",\"cropImageUrl\":\"_gone.png\",\"slideType\":\"01\"}]}");
		waitFor(() -> InWatchApp.knowledge_Bitmaps != null);
		// Index 1 is the second slide, the one whose image cannot be fetched; its bitmap must come
		// from the fail image resource.
		assertEquals(R.mipmap.fail_image_icon, shadowOf(InWatchApp.knowledge_Bitmaps[1]).getCreatedFromResId());
	}

	@Test
	public void soundSwitchIsKept() {
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		CompoundButton sound = (CompoundButton) s.findViewById(R.id.mCheckSwithcButton);
		// The switch starts checked; one tap must store "0" as a string, and a new screen must
		// read that back as unchecked.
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
		// The submit button is found by position as the last child of the confirm field's parent,
		// so moving views in that layout changes which view gets clicked, or the Button cast
		// fails.
		ViewGroup form = (ViewGroup) p.findViewById(R.id.user_pwd_confim).getParent();
		((Button) form.getChildAt(form.getChildCount() - 1)).performClick();
	}

	@Test
	public void passwordChangeLogsOutAndTheNewPasswordLogsIn() throws Exception {
		String phone = "13970000703", password = newAccount(phone);
		login(phone, password);
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		s.findViewById(R.id.edit_password).performClick();
		PasswordActivity p = Robolectric.buildActivity(PasswordActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();

		// A wrong old password must raise its own toast and keep the user logged in.
		changePassword(p, password + "x", "654321");
		waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ValueStorage.getBoolean("isLogin"));
		// A code "201" reply must show the change-failed toast and also keep the login.
		reply(p, "meHandler", "{\"code\":\"201\"}");
		assertEquals("修改失败", ShadowToast.getTextOfLatestToast());
		assertTrue(ValueStorage.getBoolean("isLogin"));

		// The right old password logs out, finishes both screens, and makes the new password the
		// one that logs in.
		changePassword(p, password, "654321");
		waitFor(() -> !ValueStorage.getBoolean("isLogin"));
		assertTrue(ShadowToast.showedToast("修改成功，请重新登录"));
		assertTrue(s.isFinishing() && p.isFinishing());
		login(phone, "654321");
		assertTrue(ValueStorage.getBoolean("isLogin"));
	}
}
