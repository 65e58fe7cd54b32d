// Stand-in for the WeChat SDK com.tencent.mm.sdk (not served by any registry; Central only has com.tencent.mm.opensdk): the app's handle on WeChat.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
	/** A PayReq is answered by starting {package}.wxapi.WXPayEntryActivity with WXApp's answer. */
	boolean sendReq(BaseReq req);

	/** Hands the answer an intent carries to the handler; false if it carries none. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
