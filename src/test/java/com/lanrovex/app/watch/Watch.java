package com.lanrovex.app.watch;

import static com.lanrovex.app.TestSupport.call;

import com.lanrovex.app.TestSupport;
import com.lanrovex.app.network.EyishengAPI;
import com.wjq.lib.http.JsonHttpResponseHandler;

import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;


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

	/** Makes the screen's handler in field answer each success with reply, as if the server had sent it. */
	static void answer(Object screen, String field, JSONObject reply) {
		JsonHttpResponseHandler handler = ReflectionHelpers.getField(screen, field);
		ReflectionHelpers.setField(screen, field, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				handler.onSuccess(reply);
			}
		});
	}
}
