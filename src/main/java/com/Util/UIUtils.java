/*
 * Helpers that close an activity or start one by class, with optional extras.
 */
package com.Util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class UIUtils {

	public static void closeActivity(Activity activity) {
		activity.finish();
	}

	public static void startActivity(Context context, Class<?> cls) {
		startActivity(context, cls, null);
	}

	public static void startActivity(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a context that is
		// not an Activity, such as the application context.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
