// Stand-in for the UMeng analytics SDK (not served by any registry): the web page bridge, which records nothing.
package com.umeng.analytics;

import android.content.Context;
import android.webkit.WebView;

public class MobclickAgentJSInterface {
	public MobclickAgentJSInterface(Context context, WebView webView) {
	}
}
