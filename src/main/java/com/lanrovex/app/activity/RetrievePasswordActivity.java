/*
 * Runs a two-step password recovery over SMS: the user enters a phone number, requests a code,
 * then submits the number and the code. yanzheng checks the number, starts a 60-second countdown
 * that locks the code button, and calls getRetrievePhoneCode with mNumberHandler.
 * onMySubmitButtonClick checks both fields, shows a progress dialog that cannot be closed and
 * calls setRetrievePwd with mCodeHandler. Both handlers treat "200" as success and "307" as the
 * daily SMS limit, and otherwise show the server's message. Only mCodeHandler closes the activity,
 * on success, and it dismisses the shared dialog on every outcome.
 */
package com.lanrovex.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.Util.UIUtils;
import com.androidquery.AQuery;
import com.lanrovex.app.R;
import com.lanrovex.app.network.EyishengAPI;
import com.umeng.analytics.MobclickAgent;
import com.wjq.lib.http.JsonHttpResponseHandler;
import com.wjq.lib.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrievePasswordActivity extends Activity implements View.OnClickListener {

	private EditText mNumberView;
	private EditText mCodeView;
	/**
	 * Progress dialog shared between the submit method and mCodeHandler; it stays null until the
	 * first submit.
	 */
	private Dialog dialog = null;
	public Button mYanzhengBtn;

	private AQuery aq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrieve_pwd);
		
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
		aq.id(R.id.text_title).text("找回密码");
		aq.id(R.id.img_btback).clicked(this, "onMyBackButtonClick");
		mYanzhengBtn = (Button) findViewById(R.id.btn_yanzheng);

		mNumberView = (EditText) findViewById(R.id.number);
		mCodeView = (EditText) findViewById(R.id.code);

		mYanzhengBtn.setOnClickListener(this);
	}

	public void onMyBackButtonClick(View v) {
		finish();
	}

	public void onMySubmitButtonClick(View v) {
		String number = mNumberView.getText().toString().trim();
		// Input is trimmed, so a number made only of spaces counts as empty and no request is
		// sent.
		if (number.toString().trim().equals("")) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
		} else {
			String code = mCodeView.getText().toString().trim();
			if (code.toString().trim().equals("")) {
				Toast.makeText(this, "请填写验证码", Toast.LENGTH_SHORT).show();
			} else {
				// Dismisses any dialog left by an earlier submit so that repeated taps do not
				// stack dialogs.
				if (dialog != null) {
					dialog.dismiss();
				}
				dialog = ToastUtils.showToastDialogNoClose(this,
						"正在验证，请稍后！", 1, true);
				EyishengAPI.setRetrievePwd(number, code, mCodeHandler);
			}
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_yanzheng:
			yanzheng();
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	public void yanzheng() {
		String name = mNumberView.getText().toString().trim();
		if (name.toString().trim().equals("")) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
		} else {
			// The countdown starts before the request and runs the full 60 seconds whatever the
			// server answers, so the button unlocks only through onFinish.
			TimeCount time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
			time.start();// 开始计时
			EyishengAPI.getRetrievePhoneCode(name, mNumberHandler);
		}
	}

	JsonHttpResponseHandler mNumberHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			try {
				// On "200" nothing is shown; the running countdown is the only feedback.
				if (response.getString("code").equals("200")) {
				} else if (response.getString("code").equals("307")) {
					Toast.makeText(RetrievePasswordActivity.this,
							"您今日发送的短信次数已达上限，请次日重试！", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(RetrievePasswordActivity.this,
							response.getString("message"), Toast.LENGTH_SHORT)
							.show();
				}
			} catch (JSONException e) {
				// A reply without code or message is only logged, and the user sees no toast.
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			Toast.makeText(RetrievePasswordActivity.this, "获取验证码失败，请稍后重试！",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFailure(Throwable error, String content) {
			Toast.makeText(RetrievePasswordActivity.this, "获取验证码失败，请稍后重试！",
					Toast.LENGTH_SHORT).show();
		}
	};

	JsonHttpResponseHandler mCodeHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			// The dialog is dismissed first so that it closes whether or not the reply parses.
			if (dialog != null) {
				dialog.dismiss();
			}
			try {
				if (response.getString("code").equals("200")) {
					Toast.makeText(RetrievePasswordActivity.this, "验证成功，新密码将以短信形式发送，请注意查收！", Toast.LENGTH_LONG)
						.show();
					// Only this branch closes the screen; any other code keeps it open for another
					// try.
					UIUtils.closeActivity(RetrievePasswordActivity.this);
				} else if (response.getString("code").equals("307")) {
					Toast.makeText(RetrievePasswordActivity.this,
							"您今日发送的短信次数已达上限，请次日重试！", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(RetrievePasswordActivity.this,
							response.getString("message"), Toast.LENGTH_SHORT)
							.show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			if (dialog != null) {
				dialog.dismiss();
			}
			Toast.makeText(RetrievePasswordActivity.this, "验证失败，请检查信息后重试！",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFailure(Throwable error, String content) {
			if (dialog != null) {
				dialog.dismiss();
			}
			Toast.makeText(RetrievePasswordActivity.this, "验证失败，请检查信息后重试！",
					Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * 自定义CountDownTimer类
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the text, clickability and background so that a new code can be requested.
			mYanzhengBtn.setText("获取验证码");
			mYanzhengBtn.setClickable(true);
			mYanzhengBtn.setBackgroundResource(R.drawable.btn_bg);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示(倒数秒数)
			// Each tick relocks the button and shows whole seconds left: 59999 ms / 1000 gives
			// "59s" by integer division.
			mYanzhengBtn.setClickable(false);
			mYanzhengBtn.setText("发送中(" + millisUntilFinished / 1000 + "s)");
			mYanzhengBtn
					.setBackgroundResource(R.drawable.map_disease_bg);

		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key closes the screen through UIUtils, while the title-bar button calls
			// finish directly.
			UIUtils.closeActivity(RetrievePasswordActivity.this);
		}
		return false;
	}
}
