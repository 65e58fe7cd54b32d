// Stand-in for the InWatch Bluetooth watch (a device): one fixed watch that reports its ROM
// version ("verCode") and battery reading ("adc") when asked.
package com.lanrovex.app.bluetooth;

import android.content.Context;
import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

public class InWatchBlueUtils {
	public static final int READ_OK = 1;
	public static int verCode = 1;
	public static int adc = 400;

	public static void readDeviceInfo(Context context, Handler handler) {
		JSONObject info = new JSONObject();
		try {
			info.put("verCode", verCode);
			info.put("adc", adc);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		handler.obtainMessage(READ_OK, info).sendToTarget();
	}
}
