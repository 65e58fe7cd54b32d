// Stand-in for the maker's com.wjq library: guards against a double tap.
package com.wjq.lib.util;

import android.os.SystemClock;

public class CommonUtils {
	private static long lastClickTime;

	public static boolean isFastDoubleClick() {
		long now = SystemClock.uptimeMillis();
		boolean fast = now - lastClickTime < 500;
		lastClickTime = now;
		return fast;
	}
}
