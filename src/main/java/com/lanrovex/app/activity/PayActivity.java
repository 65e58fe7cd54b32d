/*
 * Places a WeChat Pay order. A non-closable progress dialog is shown while the server is asked for
 * a prepay_id using the stored auth token and the cash extra. The request is then handed to
 * WeChat, and the screen closes on success, on a missing id and on failure.
 */
package com.lanrovex.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.Toast;

import com.Util.UIUtils;
import com.lanrovex.app.network.EyishengAPI;
import com.lanrovex.app.utils.Constants;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.wjq.lib.http.JsonHttpResponseHandler;
import com.wjq.lib.util.ToastUtils;
import com.wjq.lib.util.ValueStorage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付：向服务器下单取得 prepay_id（存入 ValueStorage 供 WXPayEntryActivity 查询），交微信支付后关闭。
 */
public class PayActivity extends Activity {
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dialog is dismissed in both callbacks.
		dialog = ToastUtils.showToastDialogNoClose(this, "正在提交订单，请稍后！", 1, true);
		EyishengAPI.getPrepayId(ValueStorage.getString("auth", ""), getIntent().getStringExtra("cash"), meHandler);
	}

	JsonHttpResponseHandler meHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			dialog.dismiss();
			try {
				PayReq req = new PayReq();
				req.appId = Constants.APP_ID;
				req.partnerId = Constants.MCH_ID;
				// A missing prepay_id throws and leads to the toast below, so no request is sent.
				req.prepayId = response.getString("prepay_id");
				// Saved before sending, so the id is available after WeChat returns.
				ValueStorage.put("prepay_id", req.prepayId);
				WXAPIFactory.createWXAPI(PayActivity.this, Constants.APP_ID).sendReq(req);
			} catch (JSONException e) {
				// Shows the server's "message" if present, or a default.
				Toast.makeText(PayActivity.this, response.optString("message", "下单失败"), Toast.LENGTH_SHORT).show();
			}
			// Closes whether or not the request was sent.
			UIUtils.closeActivity(PayActivity.this);
		}

		// Network failure shows a toast and closes the screen.
		@Override
		public void onFailure(Throwable error, String content) {
			dialog.dismiss();
			Toast.makeText(PayActivity.this, "下单失败", Toast.LENGTH_SHORT).show();
			UIUtils.closeActivity(PayActivity.this);
		}
	};
}
