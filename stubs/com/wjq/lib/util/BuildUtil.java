// Stand-in for the maker's com.wjq library: the app's version from its PackageInfo.
package com.wjq.lib.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class BuildUtil {
	private static PackageInfo info;

	public static void init(Context context) {
		try {
			info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getAppVersionName() {
		return info.versionName;
	}

	public static int getAppVersionCode() {
		return info.versionCode;
	}
}
