/*
 * Collects a new bank card in two panels and runs a verify, pay, then register sequence against
 * the server. The first panel takes the card number. Next reveals the second panel, where the bank
 * is picked through BankCardActivity and the holder's name, ID number and phone are entered, plus
 * safe code and validity for credit cards. Finish validates the fields and calls quickMessage. Its
 * handler opens a SafeCodeDialog whose code goes to quickPay, and a successful payment calls
 * addBankCard and opens FastPayResultActivity. The shared dialog field holds whichever progress
 * dialog is showing, so each step can dismiss the one before it.
 */
package com.lanrovex.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrovex.app.view.SafeCodeDialog;
import com.Util.IDCard;
import com.Util.ReadPhoneInfo;
import com.Util.UIUtils;
import com.androidquery.AQuery;
import com.lanrovex.app.R;
import com.lanrovex.app.network.EyishengAPI;
import com.lanrovex.app.network.RecordHandler;
import com.umeng.analytics.MobclickAgent;
import com.wjq.lib.http.JsonHttpResponseHandler;
import com.wjq.lib.util.ToastUtils;
import com.wjq.lib.util.ValueStorage;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCardActivity extends Activity{
	private LinearLayout mValidityLLView,mSafeCodeLLView;
	private LinearLayout mFirstLLView,mSecondLLView;
	private TextView mCardNumber,mCardBank;
	private EditText mCashierDisView;
	private EditText mUserName,mUserIdCard,mUserPhone,mUserSafeCode,mUserValidity;
	private AQuery aq;
	/**
	 * The single progress dialog on screen. Each request replaces it after dismissing the old one,
	 * and the response handlers dismiss it.
	 */
	private Dialog dialog = null;
	private Context context = this;
	private static AddCardActivity mInstance = null;
	/**
	 * Set only from the BankCardActivity result, so it stays null until a bank is picked. It is
	 * sent unchanged to quickMessage, quickPay and addBankCard.
	 */
	private String mBankCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_addcard);
		// Reports that this screen was opened. The same record call with "0041" is sent later,
		// when the card is submitted.
		EyishengAPI.record(ReadPhoneInfo.getInfo(),ReadPhoneInfo.getDeviceInfo(context),10,1,
				ValueStorage.getString("user_name"),2,1,"06","0040",ReadPhoneInfo.getTimeStemp(),new RecordHandler(context));
		init();
	}
	
	/**
	 * Returns what init last stored, so once onCreate has run it refers to the most recently
	 * created screen.
	 */
	public static AddCardActivity getInstance(){
        if(mInstance == null){
            synchronized(AddCardActivity.class){
                if(mInstance == null) mInstance = new AddCardActivity();
            }
        }
        return mInstance;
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
		mInstance = this;
		aq = new AQuery(this);
		aq.id(R.id.text_title).text("添加银行卡");
		aq.id(R.id.img_btback).clicked(this, "onMyBackButtonClick");
		// mName is read from the "phone_number" key, not a name key. Both values fall back to ""
		// when nothing is stored.
		mUserId = ValueStorage.getString("user_id", "");
		mName = ValueStorage.getString("phone_number", "");
		// Amount passed by the caller. It is null if the starting intent has no "cash" extra, and
		// it is forwarded as-is to both server calls.
		mCash = getIntent().getStringExtra("cash");
		mCashierDisView = (EditText)findViewById(R.id.card_number);
		mFirstLLView = (LinearLayout)findViewById(R.id.first_ll);
		mSecondLLView = (LinearLayout)findViewById(R.id.second_ll);
		mSafeCodeLLView = (LinearLayout)findViewById(R.id.safe_code_ll);
		mValidityLLView = (LinearLayout)findViewById(R.id.validity_period_ll);
		mCardNumber = (TextView)findViewById(R.id.card_number_s);
		mCardBank = (TextView)findViewById(R.id.card_bank);
		mUserName = (EditText)findViewById(R.id.name);
		mUserIdCard = (EditText)findViewById(R.id.identity_card);
		mUserPhone = (EditText)findViewById(R.id.phone_number);
		mUserSafeCode = (EditText)findViewById(R.id.safe_code);
		mUserValidity = (EditText)findViewById(R.id.validity_period);
		mCardBank.setOnClickListener(new onCardBankClick());
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
	    // A cancelled picker leaves the earlier bank choice and its mBankCode in place.
	    // requestCode is not checked, so any OK result carrying these extras is applied.
	    if (resultCode == RESULT_OK){
	        Bundle b=data.getExtras();
	        String content = b.getString("data");
	        mBankCode = b.getString("bankCode");
	        mCardBank.setText(content);
	        // The label from BankCardActivity begins with a three-character card-type prefix. "信用卡
	        // <bank>" shows the safe code and validity rows, and "储蓄卡    <bank>" hides them.
	        if(mCardBank.getText().toString().substring(0, 3).equals("信用卡")){
	        	mSafeCodeLLView.setVisibility(View.VISIBLE);
	        	mValidityLLView.setVisibility(View.VISIBLE);
	        }else{
	        	mSafeCodeLLView.setVisibility(View.GONE);
	        	mValidityLLView.setVisibility(View.GONE);
	        }
	    }
	    super.onActivityResult(requestCode, resultCode, data);  
	}
	
	public void onMyBackButtonClick(View v){
		// Back from the second panel returns to the first instead of closing the screen. The
		// hardware back key in onKeyDown does the same.
		if(mFirstLLView.getVisibility()==View.GONE){
			mFirstLLView.setVisibility(View.VISIBLE);
			mSecondLLView.setVisibility(View.GONE);
		}else{
			UIUtils.closeActivity(this);
		}
	}
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent KEvent) {  
        switch(keyCode){  
        case KeyEvent.KEYCODE_BACK:
        	if(mFirstLLView.getVisibility()==View.GONE){
    			mFirstLLView.setVisibility(View.VISIBLE);
    			mSecondLLView.setVisibility(View.GONE);
    		}else{
    			UIUtils.closeActivity(this);
    		}
        }  
        return false;  
    }
	
	public void onMyNextButtonClick(View v){
		// Only emptiness is checked here. The number is copied to mCardNumber so the second panel
		// can display it.
		if(mCashierDisView.getEditableText().toString().equals("")){
			Toast.makeText(this, "请输入银行卡号！", Toast.LENGTH_SHORT).show();
		}else{
			mFirstLLView.setVisibility(View.GONE);
			mSecondLLView.setVisibility(View.VISIBLE);
			mCardNumber.setText(mCashierDisView.getEditableText().toString());
		}
	}
	
	public void onMyfinishButtonClick(View v){
		// Checks run in order and stop at the first empty field with a toast. Safe code and
		// validity are required only when the bank label carries the credit-card prefix.
		if(mCardBank.getText().equals("")){
			Toast.makeText(this, "请选择银行！", Toast.LENGTH_SHORT).show();
		}else if(mUserName.getEditableText().toString().equals("")){
			Toast.makeText(this, "请填写姓名！", Toast.LENGTH_SHORT).show();
		}else if(mUserIdCard.getEditableText().toString().equals("")){
			Toast.makeText(this, "请填写身份证号！", Toast.LENGTH_SHORT).show();
		}else if(mUserPhone.getEditableText().toString().equals("")){
			Toast.makeText(this, "请填写手机号！", Toast.LENGTH_SHORT).show();
		}else if(mCardBank.getText().toString().substring(0, 3).equals("信用卡")&&
				mUserSafeCode.getEditableText().toString().equals("")){
			Toast.makeText(this, "请填写安全码！", Toast.LENGTH_SHORT).show();
		}else if(mCardBank.getText().toString().substring(0, 3).equals("信用卡")&&
				mUserValidity.getEditableText().toString().equals("")){
			Toast.makeText(this, "请填写有效期！", Toast.LENGTH_SHORT).show();
		}else{
			// Any exception from validateCard leaves isOk false, so it is reported the same way as
			// an invalid ID number.
			boolean isOk = false;
			try {
				isOk = IDCard.validateCard(mUserIdCard.getEditableText().toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(isOk){
				if (dialog != null)dialog.dismiss();
				dialog = ToastUtils.showToastDialogNoClose(this, "正在校验信息，请稍后！",1,true);
				// Validity and safe code are sent even for debit cards, holding whatever the
				// hidden fields contain. The last flag repeats the credit-card prefix test, and
				// the response goes to mMessageHandler.
				EyishengAPI.quickMessage(mName, mUserId, mUserName.getEditableText().toString(),
						mUserIdCard.getEditableText().toString(),mCashierDisView.getEditableText().toString(),
						mBankCode,mUserValidity.getEditableText().toString(),
						mUserSafeCode.getEditableText().toString(), mCash, mUserPhone.getEditableText().toString(),
						true,mCardBank.getText().toString().substring(0, 3).equals("信用卡"),mMessageHandler);
				// Logged right after the request is sent, without waiting for the server's answer.
				EyishengAPI.record(ReadPhoneInfo.getInfo(),ReadPhoneInfo.getDeviceInfo(context),10,1,
						ValueStorage.getString("user_name"),2,1,"06","0041",ReadPhoneInfo.getTimeStemp(),new RecordHandler(context));
			}else{
				Toast.makeText(this, "身份证校验失败，请检查后重试！", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Filled in init and read by quickMessage, quickPay and addBankCard.
	 */
	private String mCash,mUserId,mName;
	/**
	 * Success requires data.respCode to equal "C000000000". The order id and phone token from that
	 * reply are then needed by quickPay. Any other code shows the server's respMsg. A missing key
	 * raises JSONException, which gives the generic failure toast.
	 */
	JsonHttpResponseHandler mMessageHandler = new JsonHttpResponseHandler() {
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			if (dialog != null)dialog.dismiss();
			try {
				JSONObject json = response.getJSONObject("data");
				if(json.getString("respCode").equals("C000000000")){
					showConfirmDialog(json.getString("merOrderId"), json.getString("phoneToken"));
				}else{
					Toast.makeText(AddCardActivity.this, json.getString("respMsg").toString(), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(AddCardActivity.this, "校验信息失败", Toast.LENGTH_SHORT).show();
			} 
		}
		public void onFailure(Throwable e, JSONObject errorResponse) {
			if (dialog != null)dialog.dismiss();
			Toast.makeText(AddCardActivity.this, "校验信息失败", Toast.LENGTH_SHORT).show();
		}
		public void onFailure(Throwable error, java.lang.String content) {
			if (dialog != null)dialog.dismiss();
			Toast.makeText(AddCardActivity.this, "校验信息失败", Toast.LENGTH_SHORT).show();
		}
	}; 
	
	
	/**
	 * Form fields are read again when the positive button is tapped, not taken from the
	 * verification request. The negative button sends nothing, so the order from quickMessage is
	 * simply left unused.
	 */
	public void showConfirmDialog(final String merOrderId,final String phoneToken) {
		SafeCodeDialog mDialog = new SafeCodeDialog(this, R.style.MyDialog,new SafeCodeDialog.OnCustomDialogListener() {
			public void setPositiveButton(String code){
				if (dialog != null)dialog.dismiss();
				dialog = ToastUtils.showToastDialogNoClose(AddCardActivity.this, "正在支付，请稍后！",1,true);
				EyishengAPI.quickPay(merOrderId, mName, mUserId, mUserName.getEditableText().toString(), 
						mUserIdCard.getEditableText().toString(), mCashierDisView.getEditableText().toString(),
						mBankCode, mCash, mUserPhone.getEditableText().toString(), code, phoneToken, true, 
						mCardBank.getText().toString().substring(0, 3).equals("信用卡"),
						mUserValidity.getEditableText().toString(), mUserSafeCode.getEditableText().toString(),
						mPayeHandler);
			}
			public void setNegativeButton() {
				
			}
		});
		mDialog.show();
	}

	/**
	 * Request code 600 is passed, but onActivityResult does not check it.
	 */
	class onCardBankClick implements View.OnClickListener{
		@Override
		public void onClick(View arg0) {
			Intent intent=new Intent();
			intent.setClass(AddCardActivity.this, BankCardActivity.class);
			AddCardActivity.this.startActivityForResult(intent, 600); 
		}
	}
	
	/**
	 * The server reply is handled like the one for mMessageHandler, but a JSONException is only
	 * printed. The dialog is already dismissed by then, so the user sees no message.
	 */
	JsonHttpResponseHandler mPayeHandler = new JsonHttpResponseHandler() { 
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			if (dialog != null)dialog.dismiss();
			try {
				JSONObject json = response.getJSONObject("data");
				if(json.getString("respCode").equals("C000000000")){
					/**
					 * 请求服务器添加这张卡
					 */
					EyishengAPI.addBankCard(mUserId, mName, mCardBank.getText().toString().trim().substring(3), 
							mCashierDisView.getEditableText().toString(), mUserIdCard.getEditableText().toString(), 
							mBankCode, mUserPhone.getEditableText().toString(), mUserName.getEditableText().toString(), 
							mCardBank.getText().toString().trim().substring(0, 3).equals("信用卡")?"01":"00", mAddHandler);
					// The result page opens at once, without waiting for the addBankCard response.
					Intent intent = new Intent();
					intent.setClass(AddCardActivity.this, FastPayResultActivity.class);
					// The payment went through, so the result page opens even when refNo is missing.
					intent.putExtra("refNo", json.optString("refNo"));
					AddCardActivity.this.startActivity(intent);
				}else{
					Toast.makeText(AddCardActivity.this, "支付失败！", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} 
		}
		public void onFailure(Throwable e, JSONObject errorResponse) {
			if (dialog != null)dialog.dismiss();
			Toast.makeText(AddCardActivity.this, "支付失败！", Toast.LENGTH_SHORT).show();
		}
		public void onFailure(Throwable error, java.lang.String content) {
			if (dialog != null)dialog.dismiss();
			Toast.makeText(AddCardActivity.this, "支付失败！", Toast.LENGTH_SHORT).show();
		}	
	};
	
	/**
	 * The outcome of addBankCard is ignored, and the result page is already open by the time it
	 * arrives.
	 */
	JsonHttpResponseHandler mAddHandler = new JsonHttpResponseHandler() { 
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
		}
		public void onFailure(Throwable e, JSONObject errorResponse) {
			
		}
		public void onFailure(Throwable error, java.lang.String content) {
			
		}	
	};
}
