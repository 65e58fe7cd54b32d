/*
 * The guide page shown on first launch. Its button records that the first run is over and returns
 * to the welcome page.
 */
package com.lanrovex.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.Util.UIUtils;
import com.lanrovex.app.R;
import com.wjq.lib.util.ValueStorage;

/**
 * 类描述：首次启动引导页，结束首次运行后回到欢迎页继续
 */
public class GuideActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		findViewById(R.id.btn_start).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Stored before leaving, so the flag is saved even if the next screen fails to start.
		ValueStorage.put("isFirstIn", false);
		UIUtils.startActivity(this, WelcomeActivity.class);
		// Removes the guide from the back stack.
		finish();
	}
}
