/*
 * Builds short text descriptions of the phone: maker, model and OS release, device name with
 * screen pixel size, and the current Unix time.
 */
package com.Util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

public class ReadPhoneInfo {

	/** 手机型号与系统版本 */
	public static String getInfo() {
		return Build.MANUFACTURER + " " + Build.MODEL + ",Android " + Build.VERSION.RELEASE;
	}

	/** 设备信息：屏幕分辨率 */
	public static String getDeviceInfo(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Formats as device,width*height, for example device,1080*1920.
		return Build.DEVICE + "," + dm.widthPixels + "*" + dm.heightPixels;
	}

	public static String getTimeStemp() {
		// Whole seconds since the epoch, as a decimal string.
		return String.valueOf(System.currentTimeMillis() / 1000);
	}
}
