/*
 * Shows one picture, given by the photoUri extra, with a title and a back button.
 */
package com.lanrovex.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.Util.UIUtils;
import com.androidquery.AQuery;
import com.lanrovex.app.InWatchApp;
import com.lanrovex.app.R;

/**
 * 图片详情：显示 photoUri 所指的图片
 */
public class PhotoDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_detail);
		AQuery aq = new AQuery(this);
		aq.id(R.id.text_title).text("图片详情");
		aq.id(R.id.img_btback).clicked(this, "onMyBackButtonClick");
		ImageView photo = (ImageView) findViewById(R.id.img_photo);
		// The ImageView and the photoUri string are passed to InWatchApp.caller for loading.
		InWatchApp.caller.loadBitmaps(photo, getIntent().getStringExtra("photoUri"), photo, null, "0", "0", "0");
	}

	public void onMyBackButtonClick(View v) {
		UIUtils.closeActivity(this);
	}
}
