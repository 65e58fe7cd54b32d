/*
 * Calls EyishengAPI against ServerStub, which is started once for the whole class. call turns the
 * callback API into a return value: it hands over a handler that stores the success JSON, then
 * sleeps and drains the main looper until an answer arrives or the limit runs out. The tests cover
 * these answer codes: registering with the SMS code and logging in (200), a wrong password (201),
 * and an unknown auth token (202).
 */
package com.lanrovex.app.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.wjq.lib.http.JsonHttpResponseHandler;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Consumer;

import server.ServerStub;

@RunWith(RobolectricTestRunner.class)
public class EyishengAPITest {

	@BeforeClass
	public static void startServer() throws Exception {
		ServerStub.start();
	}

	/** Sends one request and waits (bounded) for the handler's answer on the main looper. */
	private static JSONObject call(Consumer<JsonHttpResponseHandler> request) throws Exception {
		// A one-element array lets the anonymous handler store a value the method can still read.
		final JSONObject[] answer = new JSONObject[1];
		request.accept(new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				answer[0] = response;
			}
		});
		// 200 rounds of 25 ms bound the wait to about five seconds; idling the main looper runs
		// the callbacks the handler has posted there.
		for (int i = 0; i < 200 && answer[0] == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Null if onSuccess did not run in time; the caller then fails on reading the code.
		return answer[0];
	}

	@Test
	public void registeredAccountLogsInAndWrongPasswordIsRefused() throws Exception {
		final String phone = "13712345678";
		// Asking for a code first gives ServerStub.lastCode(phone) a code to hand to register.
		call(h -> EyishengAPI.getPhoneCode(phone, h));
		JSONObject registered = call(h -> EyishengAPI.register(phone, ServerStub.lastCode(phone), "1", "高血压",
				"1975-03-01", "李华", "华子", "1", "654321", h));
		assertEquals(200, registered.getInt("code"));
		// Matches the password given to register above.
		final String password = "654321";

		JSONObject login = call(h -> EyishengAPI.login(phone, password, h));
		assertEquals(200, login.getInt("code"));
		assertEquals("10", login.getJSONObject("user").getString("modelid"));
		assertEquals(phone, login.getJSONObject("user").getString("username"));

		// Appending a digit makes the password wrong while keeping the same account.
		assertEquals(201, call(h -> EyishengAPI.login(phone, password + "0", h)).getInt("code"));
	}

	@Test
	public void unknownAuthIsRefused() throws Exception {
		// An auth value the server never issued must be answered with 202, not a password check
		// result.
		assertEquals(202, call(h -> EyishengAPI.editPassword("no-such-auth", "123456", "654321", h)).getInt("code"));
	}
}
