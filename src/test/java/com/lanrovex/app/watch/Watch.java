package com.lanrovex.app.watch;

import static com.lanrovex.app.TestSupport.call;

import com.lanrovex.app.TestSupport;
import com.lanrovex.app.network.EyishengAPI;


/** Steps shared by the watch-version tests. */
final class Watch {
	static final String PASSWORD = "abc123";

	private Watch() {
	}

	/** Makes a patient account through the app's SMS registration call; returns its user id. */
	static String newAccount(String phone) throws Exception {
		TestSupport.register(phone, PASSWORD);
		return call(h -> EyishengAPI.login(phone, PASSWORD, h)).getString("userid");
	}
}
