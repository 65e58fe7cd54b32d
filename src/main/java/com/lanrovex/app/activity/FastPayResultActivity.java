/*
 * Confirms a finished quick payment. onCreate keeps the "refNo" extra, and init sets the title and
 * sends an EyishengAPI.record call with phone, device, user and time details. Each exit path from
 * the buttons finishes the CashierActivity, FastPaymentActivity and AddCardActivity instances
 * before closing itself. The details button first starts FastPayEntryActivity with the same refNo.
 * The hardware back key closes only this screen.
 */
package com.lanrovex.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.Util.ReadPhoneInfo;
import com.Util.UIUtils;
import com.androidquery.AQuery;
import com.lanrovex.app.R;
import com.lanrovex.app.network.EyishengAPI;
import com.lanrovex.app.network.RecordHandler;
import com.umeng.analytics.MobclickAgent;
import com.wjq.lib.util.ValueStorage;

public class FastPayResultActivity extends Activity {

	private String refNo;
	private AQuery aq;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fast_pay_result);
		refNo = getIntent().getStringExtra("refNo");
		init();
	}
	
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

	public void init(){
		aq = new AQuery(this);

		aq.id(R.id.text_title).text("支付成功");
		aq.id(R.id.img_btback).clicked(this, "onMyBackButtonClick");
		

		// A record is sent every time this screen is created. The stored user name falls back to
		// "" when none is saved, and the numeric and string codes are passed as given.
		EyishengAPI.record(ReadPhoneInfo.getInfo(), ReadPhoneInfo.getDeviceInfo(this), 10, 1, ValueStorage.getString("user_name", ""), 2, 1, "06", "0039", ReadPhoneInfo.getTimeStemp(), new RecordHandler(this));
	}
	
	public void onMyBackButtonClick(View v) {
		// Finishing the three earlier payment screens takes them off the back stack, so closing
		// this screen does not return the user into the payment flow.
		CashierActivity.getInstance().finish();
		FastPaymentActivity.getInstance().finish();
		AddCardActivity.getInstance().finish();
		UIUtils.closeActivity(this);
	}
	
	public void onMyFinishButtonClick(View v){
		CashierActivity.getInstance().finish();
		FastPaymentActivity.getInstance().finish();
		AddCardActivity.getInstance().finish();
		UIUtils.closeActivity(this);
	}
	
	public void onMyDetailsButtonClick(View v){	
		Intent intent = new Intent();
		intent.setClass(this, FastPayEntryActivity.class);
		// refNo is forwarded so FastPayEntryActivity can query the result of this same payment.
		intent.putExtra("refNo", refNo);
		startActivity(intent);
		CashierActivity.getInstance().finish();
		FastPaymentActivity.getInstance().finish();
		AddCardActivity.getInstance().finish();
		UIUtils.closeActivity(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Unlike the buttons, the back key does not finish the earlier payment screens.
			UIUtils.closeActivity(this);
		}
		return false;
	}
	
}
