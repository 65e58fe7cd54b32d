/*
 * Shows the result of a quick payment. onCreate binds three TextViews, reads the "refNo" extra and
 * passes it to EyishengAPI.getQuickPayResult. The response arrives in meHandler, which writes into
 * those views, so they must be bound before the request is sent. Both failure callbacks leave the
 * screen unchanged. The back arrow, onBackClick and the hardware back key all close the screen
 * through UIUtils.closeActivity.
 */
package com.lanrovex.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.Util.UIUtils;
import com.androidquery.AQuery;
import com.lanrovex.app.R;
import com.lanrovex.app.network.EyishengAPI;
import com.umeng.analytics.MobclickAgent;
import com.wjq.lib.http.JsonHttpResponseHandler;
import com.wjq.lib.util.L;

import org.json.JSONException;
import org.json.JSONObject;

public class FastPayEntryActivity extends Activity{
	
	private AQuery aq;
	
	private TextView mOrderNumberView;   //订单号
	private TextView mBuyNumberView;     //购买健康券张数
	private TextView mTotalNumberView;   //支付成功金额
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fast_pay_result);
		aq = new AQuery(this);
		
		aq.id(R.id.text_title).text("购买健康券");
		// AQuery binds the click to a method looked up by name, so renaming onMyBackButtonClick
		// would break this binding without a compile error.
		aq.id(R.id.img_btback).clicked(this, "onMyBackButtonClick");
		mOrderNumberView = (TextView)findViewById(R.id.order_num);
		mBuyNumberView = (TextView)findViewById(R.id.buy_num);
		mTotalNumberView = (TextView)findViewById(R.id.total_num);
		
		String refNo = getIntent().getStringExtra("refNo");
		EyishengAPI.getQuickPayResult(refNo, meHandler);
	}

	JsonHttpResponseHandler meHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			L.e("meHandler", response.toString());
			try {
				JSONObject json = response.getJSONObject("data");
				String returnCode = json.getString("respCode");
				String outTradeNo = "";
				// Only the response code "C000000000" fills all three views. Any other code writes
				// the still-empty outTradeNo into the order view, so that view shows blank.
				if(returnCode.equals("C000000000")){
					outTradeNo = "订单号：" + json.getString("merOrderId");
					String buyNum,total;
					// The amount is cut at the first dot to keep its integer part. For example,
					// "50.00" becomes "50", which gives "50张健康券" and "50元". The same number feeds
					// both the coupon count and the total, so one coupon is shown per yuan.
					if(json.getString("amount").contains(".")){
						buyNum = json.getString("amount").substring(0, json.getString("amount").indexOf("."));
					}else{
						buyNum = json.getString("amount");
					}
					total = buyNum + "元";
					buyNum += "张健康券";
					
					mOrderNumberView.setText(outTradeNo);
					mBuyNumberView.setText(buyNum);
					mTotalNumberView.setText(total);
				}else{
					mOrderNumberView.setText(outTradeNo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
		}

		@Override
		public void onFailure(Throwable error, String content) {
		}
	};

	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	
	public void onBackClick(View v){		
		UIUtils.closeActivity(this);
	}
	
	public void onMyBackButtonClick(View v){
		UIUtils.closeActivity(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			UIUtils.closeActivity(this);
		}
		// Returning false after closing leaves the key event to the default handling.
		return false;
	}
}
