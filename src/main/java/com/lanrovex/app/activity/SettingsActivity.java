/*
 * Shows the settings screen with a back button and a logout button. Logout notifies the server,
 * clears the stored login flag, lets the application reset its login state, and closes with
 * Const.FINISH so the calling screen closes too.
 */
package com.lanrovex.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.Util.UIUtils;
import com.lanrovex.app.BaseActivity;
import com.lanrovex.app.InWatchApp;
import com.lanrovex.app.R;
import com.lanrovex.app.network.HttpRequestAPI;
import com.lanrovex.app.utils.Const;
import com.wjq.lib.http.JsonHttpResponseHandler;

/** 设置：退出登录后以 Const.FINISH 通知调用的界面一起关闭 */
public class SettingsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		((TextView) findViewById(R.id.text_title)).setText("设置");
		findViewById(R.id.img_btback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIUtils.closeActivity(SettingsActivity.this);
			}
		});
		findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The server's reply is ignored; the local logout goes ahead whether or not this
				// request succeeds.
				HttpRequestAPI.exitLogin(new JsonHttpResponseHandler());
				getSharedPreferences("user", MODE_PRIVATE).edit().putBoolean("isLogin", false).commit();
				InWatchApp.exitLogin(SettingsActivity.this);
				// Set before closing so the result reaches the calling screen.
				setResult(Const.FINISH);
				UIUtils.closeActivity(SettingsActivity.this);
			}
		});
	}
}
