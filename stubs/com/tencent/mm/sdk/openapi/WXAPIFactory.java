// Stand-in for the WeChat SDK com.tencent.mm.sdk (not served by any registry; Central only has com.tencent.mm.opensdk): makes the IWXAPI.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
	private static final String TYPE = "_wxapi_command_type";
	private static final String ERR_CODE = "_wxapi_baseresp_errcode";
	private static final String PREPAY_ID = "_wxapi_payresp_prepayid";

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean sendReq(BaseReq req) {
				// This stub answers only payments and returns false for other requests, whereas
				// the WeChat SDK passes them on to WeChat.
				if (!(req instanceof PayReq))
					return false;
				PayReq pay = (PayReq) req;
				Intent intent = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
						.putExtra(TYPE, pay.getType()).putExtra(ERR_CODE, WXApp.installed().pay(pay)).putExtra(PREPAY_ID, pay.prepayId);
				if (!(context instanceof Activity))
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent.getIntExtra(TYPE, 0) != 5)
					return false;
				PayResp resp = new PayResp();
				resp.errCode = intent.getIntExtra(ERR_CODE, -1);
				resp.prepayId = intent.getStringExtra(PREPAY_ID);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
