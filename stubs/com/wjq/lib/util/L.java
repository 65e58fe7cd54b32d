// Stand-in for the maker's com.wjq library: logging through android.util.Log.
package com.wjq.lib.util;

import android.util.Log;

public class L {
	private static final String TAG = "L";
	private static boolean debug = true;

	public static void disableDebug() {
		debug = false;
	}

	public static void d(String msg) {
		if (debug) Log.d(TAG, msg);
	}

	public static void w(String msg) {
		if (debug) Log.w(TAG, msg);
	}

	public static void e(String msg) {
		if (debug) Log.e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		if (debug) Log.e(tag, msg);
	}

	public static void et(String tag, String msg) {
		if (debug) Log.e(tag, msg);
	}
}
