/*
 * Offers to connect the watch or skip. On a successful read the user is marked as bound and saved,
 * then the profile wizard starts with SelectSexActivity. Either path closes this screen.
 */
package com.lanrovex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.Util.UIUtils;
import com.androidquery.AQuery;
import com.lanrovex.app.BaseActivity;
import com.lanrovex.app.R;
import com.lanrovex.app.bluetooth.InWatchBlueUtils;
import com.lanrovex.app.data.model.UserInfo;

/**
 * 连接手表：注册后读取手表信息即视为已绑定，然后进入资料向导；也可跳过
 */
public class ConnectDevice1Activity extends BaseActivity {

	/**
	 * A message with what 2 means failure and keeps the screen open; any other what value counts
	 * as success.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				Toast.makeText(ConnectDevice1Activity.this, "连接手表失败", Toast.LENGTH_SHORT).show();
				return;
			}
			// The flag is saved before moving on, so the bound state persists.
			UserInfo.loginUser.isBindDevice = true;
			UserInfo.saveUser();
			// Passing null reuses the skip path to continue the wizard.
			onSkipClick(null);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connect_device);
		AQuery aq = new AQuery(this);
		aq.id(R.id.text_title).text("连接手表");
		aq.id(R.id.img_btback).clicked(this, "onMyBackButtonClick");
		aq.id(R.id.btn_connect).clicked(this, "onConnectClick");
		aq.id(R.id.btn_skip).clicked(this, "onSkipClick");
	}

	public void onConnectClick(View v) {
		// Passes the handler to the Bluetooth helper along with this screen.
		InWatchBlueUtils.readDeviceInfo(this, handler);
	}

	public void onSkipClick(View v) {
		startActivity(new Intent(this, SelectSexActivity.class));
		finish();
	}

	public void onMyBackButtonClick(View v) {
		UIUtils.closeActivity(this);
	}
}
