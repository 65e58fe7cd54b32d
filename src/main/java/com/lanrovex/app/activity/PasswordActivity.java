/*
 * Lets a signed-in user change their password and then forces a fresh login. onCreate logs a usage
 * record, and init labels the title bar and binds the three password fields. editPwd checks the
 * fields locally, shows a progress dialog and sends the request. meHandler reads the reply, and on
 * success it clears local patient data, closes the settings screen and logs the user out. The
 * dialog field is shared between editPwd, which opens it, and every meHandler callback, which
 * dismisses it.
 */
package com.lanrovex.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.Util.ReadPhoneInfo;
import com.Util.UIUtils;
import com.lanrovex.app.utils.Utils;
import com.androidquery.AQuery;
import com.lanrovex.app.InWatchApp;
import com.lanrovex.app.R;
import com.lanrovex.app.network.EyishengAPI;
import com.lanrovex.app.network.RecordHandler;
import com.umeng.analytics.MobclickAgent;
import com.wjq.lib.http.JsonHttpResponseHandler;
import com.wjq.lib.util.ToastUtils;
import com.wjq.lib.util.ValueStorage;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordActivity extends Activity{
	private EditText passwordOld;
	private EditText passwordNew;
	private EditText passwordConfim;
	private Dialog dialog=null;
	/**
	 * Alias for this activity, passed to the record calls and to their RecordHandler.
	 */
	private Context context=this;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password);
		// Reports that this screen was opened before any views are bound. The reply goes to its
		// own RecordHandler, not to meHandler.
		EyishengAPI.record(ReadPhoneInfo.getInfo(),ReadPhoneInfo.getDeviceInfo(context),10,1,ValueStorage.getString("user_name"),2,1,"06","0049",ReadPhoneInfo.getTimeStemp(),new RecordHandler(context));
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
	public void init(){
		AQuery aq=new AQuery(this);
		try {
			String toPasswordName="密码修改";
			aq.id(R.id.text_title).text(toPasswordName);
			// AQuery binds the click by method name, so backClick must stay public and take one
			// View argument, or the back button stops working.
			aq.id(R.id.img_btback).clicked(this, "backClick");
			aq.id(R.id.img_btsetting).invisible();
		} catch (Exception e) {
			e.printStackTrace();
		}
		passwordOld=(EditText) findViewById(R.id.user_pwd_old);
		passwordNew=(EditText) findViewById(R.id.user_pwd);
		passwordConfim=(EditText) findViewById(R.id.user_pwd_confim);
	}
	
	
	
	/**
	 * Checks run in a fixed order, and only the first failure is shown and focused. Values are
	 * trimmed first, so an old password of "   " counts as empty and stops at the first check.
	 */
	private void editPwd() {
		String old_pwd=passwordOld.getText().toString().trim();
		String new_pwd=passwordNew.getText().toString().trim();
		String agin_pwd=passwordConfim.getText().toString().trim();
		if (old_pwd.equals("")) {
			Toast.makeText(this, "请输入原密码", Toast.LENGTH_SHORT).show();
			passwordOld.requestFocus();
		}else if (new_pwd.equals("")) {
			Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
			passwordNew.requestFocus();
		}else if (agin_pwd.equals("")) {
			Toast.makeText(this, "请从新输入新密码", Toast.LENGTH_SHORT).show();
			passwordConfim.requestFocus();
		}else if (!new_pwd.equals(agin_pwd)) {
			Toast.makeText(this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
		}else{
			// With no stored "auth", an empty string is sent, and the server's reply decides the
			// outcome.
			String auth=ValueStorage.getString("auth", "");
			// Kept in the field so that whichever meHandler callback runs can dismiss it.
			dialog = ToastUtils.showToastDialogNoClose(this, "正在修改", 1, true);
			// A second usage record marks the submit. It goes out before the password request and
			// is not waited on.
			EyishengAPI.record(ReadPhoneInfo.getInfo(),ReadPhoneInfo.getDeviceInfo(context),10,1,ValueStorage.getString("user_name"),2,1,"06","0050",ReadPhoneInfo.getTimeStemp(),new RecordHandler(context));
			EyishengAPI.editPassword(auth, old_pwd, new_pwd, meHandler);
		}
	}
	/**
	 * The server reports its outcome in "code". Anything other than "200" shows the server's
	 * "message" (or "修改失败" when the reply cannot be read) and keeps the user on this screen.
	 */
	JsonHttpResponseHandler meHandler = new JsonHttpResponseHandler(){

		@Override
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			Log.d("meHandler", response.toString());
			if(dialog!=null)
				dialog.dismiss();
			try {
				if (!response.getString("code").equals("200")) {
					Toast.makeText(PasswordActivity.this,
							response.getString("message"), Toast.LENGTH_SHORT).show();
					return;
				}
			} catch (JSONException e1) {
				// A reply without "code", or a failure without "message", is not a success.
				e1.printStackTrace();
				Toast.makeText(PasswordActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
				return;
			}

			// Only a "200" code reaches here. Local state is then torn down in order: the patient
			// file, then the settings screen, then the login, then this screen.
			Toast.makeText(PasswordActivity.this, "修改成功，请重新登录", Toast.LENGTH_SHORT).show();
			try {
				// Writes an empty map over "patient.txt". A failure is only printed, so logout
				// still happens.
				Utils.writeContactInfo(PasswordActivity.this, "patient.txt",
						new HashMap<String, String>());
			} catch (Exception e) {
				e.printStackTrace();
			}
			SettingActivity.getInstance().finish();
			InWatchApp.exitLogin(PasswordActivity.this);
			finish();
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			Toast.makeText(PasswordActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
			if(dialog!=null)
				dialog.dismiss();
		}

		@Override
		public void onFailure(Throwable error, String content) {
			Toast.makeText(PasswordActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
			if(dialog!=null)
				dialog.dismiss();
		}
	};
    public void backClick(View v){
    	UIUtils.closeActivity(this);
    }
    /**
     * Public with a View parameter so it can serve as a click handler. It is the only caller of
     * editPwd.
     */
    public void onMySaveClick(View v){
    	editPwd();
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen through UIUtils. Every key, back included, returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			UIUtils.closeActivity(this);
		}
		return false;
	}
}
