package com.lanrovex.app.watch;

import static com.lanrovex.app.TestSupport.call;
import static com.lanrovex.app.TestSupport.waitFor;

import android.widget.EditText;

import com.lanrovex.app.R;
import com.lanrovex.app.TestSupport;
import com.lanrovex.app.activity.LoginActivity;
import com.lanrovex.app.data.model.UserInfo;
import com.lanrovex.app.data.user.UserDaoMaster;
import com.lanrovex.app.data.user.UserDataDownload;
import com.lanrovex.app.network.EyishengAPI;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import server.ServerStub;

/** Steps shared by the watch-version tests. */
final class Watch {
	static final String PASSWORD = "abc123";

	private Watch() {
	}

	/** Makes a patient account through the app's SMS registration call; returns its user id. */
	static String newAccount(String phone) throws Exception {
		TestSupport.startServer();
		call(h -> EyishengAPI.getPhoneCode(phone, h));
		String code = ServerStub.lastCode(phone);
		call(h -> EyishengAPI.register(phone, code, "1", "", "1980-01-01", "测试", "小测", "1", PASSWORD, h));
		return call(h -> EyishengAPI.login(phone, PASSWORD, h)).getString("userid");
	}

	/** Drops the user and database caches an earlier test left (they point at its closed database). */
	static void freshUser() throws Exception {
		UserInfo.loginUser = null;
		UserDaoMaster.resetDaoSession();
		Field f = UserDataDownload.class.getDeclaredField("mDownload");
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Logs in through LoginActivity; returns the screen once it has gone on. */
	static LoginActivity login(String phone) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_input_num)).setText(phone);
		((EditText) a.findViewById(R.id.et_input_pwd)).setText(PASSWORD);
		a.findViewById(R.id.btn_login).performClick();
		waitFor(a::isFinishing);
		return a;
	}
}
