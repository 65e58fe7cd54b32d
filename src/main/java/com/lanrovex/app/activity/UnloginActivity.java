/*
 * Screen titled "方案" shown to logged-out users. Its login button opens LoginInWatchActivity and
 * finishes this screen, so going back from login does not return here. The back arrow and the back
 * key close it through UIUtils.closeActivity.
 */
package com.lanrovex.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.Util.UIUtils;
import com.androidquery.AQuery;
import com.lanrovex.app.R;
import com.umeng.analytics.MobclickAgent;

public class UnloginActivity extends Activity implements View.OnClickListener{
	private AQuery aq;
	private Button mLoginButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unlogin);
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

	public void init() {
		aq = new AQuery(this);
		aq.id(R.id.text_title).text("方案");
		aq.id(R.id.img_btback).clicked(this, "onMyBackButtonClick");
		mLoginButton = (Button) findViewById(R.id.login);
		mLoginButton.setOnClickListener(this);
	}
	public void onMyBackButtonClick(View v) {
		UIUtils.closeActivity(this);
	}
	 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen through UIUtils. The method returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			UIUtils.closeActivity(this);
		}
		return false;
	}
	 
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.login:
			UIUtils.startActivity(this, LoginInWatchActivity.class);
			// Finishing removes this screen from the stack once login opens.
			finish();
			break;
		default:
			break;
		}
	}
}
