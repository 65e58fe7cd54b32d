/*
 * Lets a user report an item whose id arrives in the "id" intent extra by ticking any of six
 * reason boxes and optionally adding free text. Tapping the content area opens
 * ReportDetailsActivity with the current text, and onActivityResult stores the returned text and
 * shows it. The submit button joins the ticked reason numbers and sends them, together with the
 * stored auth value, the id and the text, through EyishengAPI.setReport. meHandler closes the
 * progress dialog and reports success only for code "200".
 */
package com.lanrovex.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Util.UIUtils;
import com.androidquery.AQuery;
import com.lanrovex.app.R;
import com.lanrovex.app.network.EyishengAPI;
import com.umeng.analytics.MobclickAgent;
import com.wjq.lib.http.JsonHttpResponseHandler;
import com.wjq.lib.util.ToastUtils;
import com.wjq.lib.util.ValueStorage;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends Activity {
	private AQuery aq;
	private String reportId;
	/**
	 * Starts empty, so a report submitted without details sends an empty text.
	 */
	private String content = "";
	private CheckBox mFirstView;
	private CheckBox mSecondView;
	private CheckBox mThirdView;
	private CheckBox mFourView;
	private CheckBox mFifthView;
	private CheckBox mSixView;
	private String index = "";
	private TextView mReportView;
	private LinearLayout mContentView;
	private Dialog dialog = null;

	JsonHttpResponseHandler meHandler = new JsonHttpResponseHandler() {
		// Dismisses the dialog before parsing, so it closes even when the "code" key is missing.
		@Override
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			if (dialog != null)
				dialog.dismiss();
			try {
				if (response.getString("code").equals("200")) {
					Toast.makeText(ReportActivity.this, "提交成功",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ReportActivity.this, "提交失败",
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			Toast.makeText(ReportActivity.this, "提交失败", Toast.LENGTH_SHORT)
					.show();
			if (dialog != null)
				dialog.dismiss();
		}

		@Override
		public void onFailure(Throwable error, String content) {
			Toast.makeText(ReportActivity.this, "提交失败", Toast.LENGTH_SHORT)
					.show();
			if (dialog != null)
				dialog.dismiss();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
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
		aq.id(R.id.text_title).text("举报");
		aq.id(R.id.img_btback).clicked(this, "onMyBackButtonClick");
		aq.id(R.id.img_btsubmit).visibility(View.VISIBLE)
				.clicked(this, "onMyAddButtonClick");
		// getStringExtra returns null when the extra is absent, and that value is passed on to
		// setReport as is.
		reportId = getIntent().getStringExtra("id");
		mFirstView = (CheckBox) findViewById(R.id.check_first);
		mSecondView = (CheckBox) findViewById(R.id.check_second);
		mThirdView = (CheckBox) findViewById(R.id.check_third);
		mFourView = (CheckBox) findViewById(R.id.check_four);
		mFifthView = (CheckBox) findViewById(R.id.check_fifth);
		mSixView = (CheckBox) findViewById(R.id.check_six);
		mReportView = (TextView) findViewById(R.id.ll_report);
		mContentView = (LinearLayout) findViewById(R.id.ll_appointment);
		mContentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(ReportActivity.this,
						com.lanrovex.app.activity.ReportDetailsActivity.class);
				intent.putExtra("report", content);
				// Request code 500; the returned text is read in onActivityResult.
				startActivityForResult(intent, 500);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK replaces content, and the request code is not consulted, so any OK result
		// must carry a "content" extra.
		if (resultCode == RESULT_OK) {
			content = data.getExtras().getString("content");
			mReportView.setText(content);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onMyBackButtonClick(View v) {
		UIUtils.closeActivity(this);
	}

	public void onMyAddButtonClick(View v) {
		// Falls back to an empty string when no auth value has been stored.
		String mAuth = ValueStorage.getString("auth", "");
		// Builds a comma-prefixed list in box order. With the first and third boxes ticked, index
		// is ",1,3", and substring(1) drops the leading comma to send "1,3". The first box assigns
		// rather than appends, which gives the same result because index was just reset.
		index = "";
		if (mFirstView.isChecked()) {
			index = ",1";
		}
		if (mSecondView.isChecked()) {
			index = index + ",2";
		}
		if (mThirdView.isChecked()) {
			index = index + ",3";
		}
		if (mFourView.isChecked()) {
			index = index + ",4";
		}
		if (mFifthView.isChecked()) {
			index = index + ",5";
		}
		if (mSixView.isChecked()) {
			index = index + ",6";
		}
		// An empty index means no box is ticked, so no request is sent.
		if (index.equals("")) {
			Toast.makeText(ReportActivity.this, "请最少选择一项举报原因",
					Toast.LENGTH_SHORT).show();
		} else {
			dialog = ToastUtils.showToastDialogNoClose(this, "正在上传",
					Toast.LENGTH_LONG, true);
			EyishengAPI.setReport(mAuth, reportId, index.substring(1), content,
					meHandler);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes through UIUtils.closeActivity, and every key returns false, as on the
		// registration screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			UIUtils.closeActivity(this);
		}
		return false;
	}

}
