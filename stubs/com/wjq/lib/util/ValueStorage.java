// Stand-in for the maker's com.wjq library: key-value settings kept in SharedPreferences.
package com.wjq.lib.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ValueStorage {
	private static SharedPreferences sp;

	public static void init(Context context) {
		sp = context.getSharedPreferences("value_storage", Context.MODE_PRIVATE);
	}

	public static String getString(String key) {
		return sp.getString(key, null);
	}

	public static String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public static boolean getBoolean(String key) {
		return sp.getBoolean(key, false);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public static void put(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public static void put(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public static void put(String key, long value) {
		sp.edit().putLong(key, value).commit();
	}
}
