/*
 * Shows the title and the app name followed by the installed package's version name.
 */
package com.lanrovex.app.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.Util.UIUtils;
import com.androidquery.AQuery;
import com.lanrovex.app.R;

/**
 * 关于：应用名称与版本
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		AQuery aq = new AQuery(this);
		aq.id(R.id.text_title).text("关于");
		// AQuery binds this click to a method by name, so renaming onMyBackButtonClick silently
		// disables the back button.
		aq.id(R.id.img_btback).clicked(this, "onMyBackButtonClick");
		try {
			aq.id(R.id.tv_version).text(getString(R.string.app_name) + " "
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void onMyBackButtonClick(View v) {
		UIUtils.closeActivity(this);
	}
}
