// Stand-in for the maker's com.wjq library: its R, pointing at the app's own resources.
package com.wjq;

public final class R {
	public static final class string {
		public static final int app_name = com.lanrovex.app.R.string.app_name;
	}
}
