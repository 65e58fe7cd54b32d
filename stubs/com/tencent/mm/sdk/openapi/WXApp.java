// Stand-in for the WeChat SDK com.tencent.mm.sdk (not served by any registry; Central only has com.tencent.mm.opensdk): the WeChat app that pays.
// It answers every PayReq unpaid (errCode -1); only tests may install another answer.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXApp {
	private static WXApp installed = new WXApp();

	/** For tests only. */
	public static void install(WXApp app) {
		installed = app;
	}

	static WXApp installed() {
		return installed;
	}

	/** The errCode WeChat answers the payment with. */
	protected int pay(PayReq req) {
		return -1;
	}
}
