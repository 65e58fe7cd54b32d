// Stand-in for the maker's com.wjq library: keeps the screen metrics.
package com.wjq.lib.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtil {
	static DisplayMetrics metrics;

	public static void init(Context context) {
		metrics = context.getResources().getDisplayMetrics();
	}
}
