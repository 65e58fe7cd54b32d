package com.lanrovex.app.doctor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The Cordova side of a web screen: the page it loaded and its AndroidPlugin. */
final class Pages {
	private Pages() {
	}

	/**
	 * Opens a screen; a Cordova page's load is then finished as a real WebView finishes it (Robolectric's never does,
	 * and Cordova's load timeout would later show its error dialog during another test).
	 */
	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		T a = Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
		WebView view = (WebView) a.findViewById(100);
		if (view != null) {
			shadowOf(view).getWebViewClient().onPageStarted(view, url(a), null);
			shadowOf(view).getWebViewClient().onPageFinished(view, url(a));
		}
		return a;
	}

	/** Cordova's WebView carries the id 100 (CordovaActivity.createViews). */
	static String url(Activity a) {
		return shadowOf((WebView) a.findViewById(100)).getLastLoadedUrl();
	}

	/** Runs a page's call of AndroidPlugin (as config.xml registers it) and returns what it hands back to the page. */
	static PluginResult exec(Activity a, String action, Object... args) throws Exception {
		SystemWebView view = (SystemWebView) a.findViewById(100);
		CordovaPlugin plugin = view.getCordovaWebView().getPluginManager().getPlugin("AndroidPlugin");
		final PluginResult[] result = new PluginResult[1];
		plugin.execute(action, new JSONArray(args), new CallbackContext("cb", view.getCordovaWebView()) {
			@Override
			public void sendPluginResult(PluginResult r) {
				result[0] = r;
			}
		});
		return result[0];
	}
}
