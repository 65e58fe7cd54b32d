/*
 * Lets the user edit a report text passed in by the caller and hands the edited text back as the
 * activity result. init loads the "report" extra into an EditText. The title-bar back button and
 * the hardware back key both pack the current text under "content", set RESULT_OK and close, so
 * the caller gets the edit whichever way the user leaves.
 */
package com.lanrovex.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.Util.UIUtils;
import com.androidquery.AQuery;
import com.lanrovex.app.R;
import com.umeng.analytics.MobclickAgent;

public class ReportDetailsActivity extends Activity {
	
	private EditText mContentView;
	private AQuery aq;
	private String mReport;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_details);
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
		aq.id(R.id.text_title).text("补充说明");
		aq.id(R.id.img_btback).clicked(this, "onMyBackButtonClick");
		// If reading the extra throws, the editor starts empty instead.
		try {
			mReport = getIntent().getStringExtra("report");
		} catch (Exception e) {
			mReport = "";
		}
		mContentView = (EditText) findViewById(R.id.content);
		mContentView.setText(mReport);
	}
	
	public void onMyBackButtonClick(View v) {
		Intent intent = new Intent(ReportDetailsActivity.this, ReportActivity.class);
		Bundle b = new Bundle();
		b.putString("content", mContentView.getEditableText().toString());
		intent.putExtras(b);
		// setResult runs before the screen closes so that the result is attached when the caller
		// resumes.
		setResult(RESULT_OK, intent);
		UIUtils.closeActivity(ReportDetailsActivity.this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled, and it repeats the back button's result path.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(ReportDetailsActivity.this, ReportActivity.class);
			Bundle b = new Bundle();
			b.putString("content", mContentView.getEditableText().toString());
			intent.putExtras(b);
			setResult(RESULT_OK, intent);
			UIUtils.closeActivity(ReportDetailsActivity.this);
		}
		return false;
	}
}
