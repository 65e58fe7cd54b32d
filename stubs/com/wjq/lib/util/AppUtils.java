// Stand-in for the maker's com.wjq library: current time in seconds (type 4: start of today).
package com.wjq.lib.util;

import java.util.Calendar;

public class AppUtils {
	public static long getCurrentTime(int type) {
		Calendar c = Calendar.getInstance();
		if (type == 4) {
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
		}
		return c.getTimeInMillis() / 1000;
	}
}
