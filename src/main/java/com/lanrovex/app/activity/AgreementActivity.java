/*
 * Displays the user agreement page with a title and a back button.
 */
package com.lanrovex.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.Util.UIUtils;
import com.androidquery.AQuery;
import com.lanrovex.app.R;

/**
 * 类描述：用户协议
 */
public class AgreementActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		AQuery aq = new AQuery(this);
		aq.id(R.id.text_title).text("用户协议");
		// AQuery calls onMyBackButtonClick by this name when the back button is tapped.
		aq.id(R.id.img_btback).clicked(this, "onMyBackButtonClick");
	}

	public void onMyBackButtonClick(View v) {
		UIUtils.closeActivity(this);
	}
}
