// Stand-in for the maker's com.wjq library: a named folder under the app's cache directory.
package com.wjq.lib.util;

import android.content.Context;

import java.io.File;

public class StorageManager {
	public static String getCachedFolder(Context context, String name) {
		File dir = new File(context.getCacheDir(), name);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
