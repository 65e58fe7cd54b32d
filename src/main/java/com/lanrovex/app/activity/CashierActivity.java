/*
 * Recharge screen where the user picks one of two payment methods, enters an amount and is sent to
 * the matching payment screen. onCreate reads the stored login flag, then init binds the title
 * bar, views and click listeners and logs a visit event. onClick toggles which of the two tick
 * images is visible, and that visibility is the only record of the chosen method.
 * onMyCashButtonClick logs a second event, checks the choice and the amount, and starts
 * FastPaymentActivity or PayActivity with the amount text as the "cash" extra.
 */
package com.lanrovex.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.Util.ReadPhoneInfo;
import com.Util.UIUtils;
import com.androidquery.AQuery;
import com.lanrovex.app.R;
import com.lanrovex.app.network.EyishengAPI;
import com.lanrovex.app.network.RecordHandler;
import com.umeng.analytics.MobclickAgent;
import com.wjq.lib.util.ValueStorage;

public class CashierActivity extends Activity implements View.OnClickListener{
	/**
	 * Set by init to the running activity, so getInstance hands back the screen that is on
	 * display.
	 */
	private static CashierActivity mInstance;
	private EditText mCashierDisView;
	private LinearLayout mFasterLLView,mWechatLLView;
	private ImageView mImageFasterView,mImageWechatView;
	private AQuery aq;//标题栏
	/**
	 * Read once in onCreate and used to derive flag_islogin: 2 when logged in, 1 otherwise.
	 */
	boolean isLogin;
	int flag_islogin;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cashier); 
		
		isLogin = ValueStorage.getBoolean("isLogin", false);
		init();
	}
	
	
	/**
	 * Returns the instance stored by init. It constructs one only when nothing is stored,
	 * repeating the null check inside the lock so a thread that waited on the lock reuses the
	 * instance another thread made.
	 */
	public static CashierActivity getInstance(){
		if(mInstance == null){
			synchronized (CashierActivity.class) {
				if(mInstance == null){
					mInstance = new CashierActivity();
				}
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
    	aq.id(R.id.text_title).text("余额充值");// 标题栏
    	
    	aq.id(R.id.img_btback).clicked(this, "onMyBackButtonClick"); //返回
    	
		mCashierDisView = (EditText)findViewById(R.id.cashier_dis);
		mFasterLLView = (LinearLayout)findViewById(R.id.ll_faster);
		mWechatLLView = (LinearLayout)findViewById(R.id.ll_wechat);
		mImageFasterView = (ImageView)findViewById(R.id.cash_faster);
		mImageWechatView = (ImageView)findViewById(R.id.cash_wechat);
		mFasterLLView.setOnClickListener(this);
		mWechatLLView.setOnClickListener(this);
		// The WeChat tick is shown at start, so WeChat is the method in effect until ll_faster is
		// tapped.
		mImageWechatView.setVisibility(View.VISIBLE);
		if(isLogin){
			flag_islogin = 2;
		}else{
			flag_islogin = 1;
		}
		// Logs the screen visit. Of the arguments, only the user name and the 2/1 login flag come
		// from stored state.
		EyishengAPI.record(ReadPhoneInfo.getInfo(),
				ReadPhoneInfo.getDeviceInfo(this), 10, 1,
				ValueStorage.getString("user_name"), flag_islogin, 1,
				"06", "0036",
				ReadPhoneInfo.getTimeStemp(), new RecordHandler(
						this));
		
	}

	@Override
	public void onClick(View v) {
		// Each branch shows one tick and hides the other. The cash handler reads these
		// visibilities to choose the next screen.
		switch (v.getId()) {
		case R.id.ll_wechat:
			mImageFasterView.setVisibility(View.GONE);
			mImageWechatView.setVisibility(View.VISIBLE);
			break;
		case R.id.ll_faster:
			mImageFasterView.setVisibility(View.VISIBLE);
			mImageWechatView.setVisibility(View.GONE);
			break;

		default:
			break;
		}
		
	}
  
   //自定义标题栏
    // 返回键
    public void onMyBackButtonClick(View v) {
    	
    	UIUtils.closeActivity(this);
    }
    
    // 充值键
    public void onMyCashButtonClick(View v) {
    	if(isLogin){
			flag_islogin = 2;
		}else{
			flag_islogin = 1;
		}
    	// Logged on every tap before any check, so taps that fail validation are recorded too.
    	EyishengAPI.record(ReadPhoneInfo.getInfo(),
				ReadPhoneInfo.getDeviceInfo(this), 10, 1,
				ValueStorage.getString("user_name"), flag_islogin, 1,
				"06", "0037",
				ReadPhoneInfo.getTimeStemp(), new RecordHandler(
						this));
    	
    	// The method is checked first, then the amount. Only an exactly empty amount string is
    	// rejected; any other text is passed on unchanged.
    	if (mImageFasterView.getVisibility() == View.GONE&& mImageWechatView.getVisibility() == View.GONE) {
			  Toast.makeText(this, "请选择一种支付方式！", Toast.LENGTH_SHORT).show();
		} else if(mCashierDisView.getEditableText().toString().equals("")) {
			Toast.makeText(this, "请输入充值金额！", Toast.LENGTH_SHORT).show();
		} else{
			  
			// If both ticks were visible, the fast-payment branch would win because it is tested
			// first.
			if (mImageFasterView.getVisibility() == View.VISIBLE ) {
				  
				Intent intent = new Intent();
			    intent.setClass(this, FastPaymentActivity.class);
			    intent.putExtra("cash", mCashierDisView.getEditableText().toString());
			    startActivity(intent);
			    
			} else if(mImageWechatView.getVisibility() == View.VISIBLE){
				Intent intent = new Intent();
			    intent.setClass(this, PayActivity.class);
			    intent.putExtra("cash", mCashierDisView.getEditableText().toString());
			    startActivity(intent);
				
			}
		}
    	
	
    }
    

}
