package com.lanrovex.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.lanrovex.app.activity.LoginActivity;
import com.lanrovex.app.activity.LoginInWatchActivity;
import com.lanrovex.app.network.EyishengAPI;
import com.lanrovex.app.data.model.UserInfo;
import com.lanrovex.app.data.user.UserDaoMaster;
import com.lanrovex.app.data.user.UserDataDownload;
import com.wjq.lib.http.AsyncHttpClient;
import com.wjq.lib.http.JsonHttpResponseHandler;
import com.wjq.lib.util.ValueStorage;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import io.rong.imkit.RongIM;
import server.ServerStub;

/** Shared steps of the job tests: the server stand-in, waiting for answers, logging in through the login screen. */
public final class TestSupport {
	/** The seeded patient account of the server stand-in. */
	public static final String PHONE = "13900000001", PASSWORD = "123456";

	private TestSupport() {
	}

	public static void startServer() {
		try {
			ServerStub.start();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper (and the requests behind it) until the condition holds, at most 10 s. */
	public static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("condition not reached in time");
	}

	/** Lets the app's delayed tasks (postDelayed) of the next ms milliseconds run. */
	public static void advance(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Sends one request and returns the server's answer. */
	public static JSONObject call(Consumer<JsonHttpResponseHandler> request) {
		final JSONObject[] answer = new JSONObject[1];
		request.accept(new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				answer[0] = response;
			}
		});
		waitFor(() -> answer[0] != null);
		return answer[0];
	}

	/** Makes a new patient account by the SMS code the server texts. */
	public static void register(String phone, String password) {
		startServer();
		call(h -> EyishengAPI.getPhoneCode(phone, h));
		call(h -> EyishengAPI.register(phone, ServerStub.lastCode(phone), "1", "高血压", "1980-01-01", "测试", "小测", "1",
				password, h));
	}

	/** Logs in through LoginInWatchActivity as a person would; returns the screen once the session is stored. */
	public static Activity login(String phone, String password) {
		startServer();
		ActivityController<LoginInWatchActivity> c = Robolectric.buildActivity(LoginInWatchActivity.class).setup();
		Activity a = c.get();
		((EditText) a.findViewById(R.id.et_input_num)).setText(phone);
		((EditText) a.findViewById(R.id.et_input_pwd)).setText(password);
		a.findViewById(R.id.btn_login).performClick();
		waitFor(() -> ValueStorage.getBoolean("isLogin", false));
		advance(2500);
		return a;
	}

	/** Logs in through the watch version's LoginActivity; returns the screen once it has stored the session and gone on. */
	public static Activity watchLogin(String phone, String password) {
		startServer();
		freshUserData();
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_input_num)).setText(phone);
		((EditText) a.findViewById(R.id.et_input_pwd)).setText(password);
		a.findViewById(R.id.btn_login).performClick();
		waitFor(a::isFinishing);
		return a;
	}

	/** Drops the logged-in user and the user database caches an earlier test left (they point at its closed database). */
	public static void freshUserData() {
		UserInfo.loginUser = null;
		UserDaoMaster.resetDaoSession();
		try {
			Field f = UserDataDownload.class.getDeclaredField("mDownload");
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the answers to every request a test set off and ends the IM connection it made, so that neither reaches the next test. */
	public static void disconnect() {
		do {
			waitFor(() -> AsyncHttpClient.inFlight() == 0);
			shadowOf(Looper.getMainLooper()).idle();
		} while (AsyncHttpClient.inFlight() > 0);
		if (RongIM.getInstance() != null)
			RongIM.getInstance().disconnect(false);
	}
}
