/*
 * Settings screen with a notification-sound switch and a row that opens PasswordActivity. The
 * switch state is stored as "1" or "0" under "is_notify_sound". A record call goes out through
 * EyishengAPI with code "0047" on each creation and with code "0048" on each toggle. The back
 * arrow and the back key both close the screen through UIUtils.closeActivity.
 */
package com.lanrovex.app.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.Util.ReadPhoneInfo;
import com.Util.UIUtils;
import com.androidquery.AQuery;
import com.lanrovex.app.R;
import com.lanrovex.app.network.EyishengAPI;
import com.lanrovex.app.network.RecordHandler;
import com.umeng.analytics.MobclickAgent;
import com.wjq.lib.ui.view.CheckSwitchButton;
import com.wjq.lib.util.ValueStorage;

public class SettingActivity extends Activity {
	private AQuery aq;
	private CheckSwitchButton mCheckSwitchButton;
	/**
	 * onCreate sets this. If it is still null, getInstance creates one with new.
	 */
	private static SettingActivity mSettingInstance;
	private RelativeLayout mEditPwdView;
	private Context context=this;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_inwatch);
		SettingActivity.mSettingInstance = this;
		// Runs before init, so every creation of the screen is recorded once, whatever the user
		// does next.
		EyishengAPI.record(ReadPhoneInfo.getInfo(),ReadPhoneInfo.getDeviceInfo(context),10,1,ValueStorage.getString("user_name"),2,1,"06","0047",ReadPhoneInfo.getTimeStemp(),new RecordHandler(context));
		init();
	}
	
	public static SettingActivity getInstance() {
		if (mSettingInstance == null) {
			synchronized (SettingActivity.class) {
				if (mSettingInstance == null) {
					mSettingInstance = new SettingActivity();
				}
			}
		}
		return mSettingInstance;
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

	public void init() {
		aq = new AQuery(this);
		aq.id(R.id.text_title).text("设置");
		aq.id(R.id.img_btback).clicked(this, "onMyBackButtonClick");
		mCheckSwitchButton = (CheckSwitchButton) findViewById(R.id.mCheckSwithcButton);
		mEditPwdView= (RelativeLayout) findViewById(R.id.edit_password);
		mEditPwdView.setOnClickListener(new onEditPwdListener());
		// An unset value counts as "1", so the switch starts on.
		mCheckSwitchButton.setChecked(ValueStorage.getString("is_notify_sound", "1").equals("1"));
		// The listener is attached after setChecked, so restoring the saved state neither records
		// nor writes.
		mCheckSwitchButton.setOnCheckedChangeListener(new onNotificationCheckedListener());
	}

	
	class  onNotificationCheckedListener implements CompoundButton.OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Each toggle sends its record before the new state is stored.
			EyishengAPI.record(ReadPhoneInfo.getInfo(),ReadPhoneInfo.getDeviceInfo(context),10,1,ValueStorage.getString("user_name"),2,1,"06","0048",ReadPhoneInfo.getTimeStemp(),new RecordHandler(context));
			if(isChecked)
			{
				ValueStorage.put("is_notify_sound", "1");
			}else
			{
				ValueStorage.put("is_notify_sound", "0");
			}
		}
	}
	
	class  onEditPwdListener implements View.OnClickListener{
		@Override
		public void onClick(View arg0) {
			UIUtils.startActivity(SettingActivity.this, PasswordActivity.class);
		}
	}
	public void onMyBackButtonClick(View v) {
		UIUtils.closeActivity(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen through UIUtils. The method returns false for every key,
		// back included.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			UIUtils.closeActivity(this);
		}
		return false;
	}
}
