/*
 * Launch screen that decides where the user goes next. On first run it opens GuideActivity.
 * Otherwise, if a stored login is less than about 15 days old and the network is up, it shows a
 * loading dialog, requests a token with the saved "auth" value, then fetches user info, copies the
 * profile into UserInfo and the "user" preferences, and opens WorkBenchActivity. Most failures
 * send the user to LoginInWatchActivity. The shared dialog field is dismissed by the response
 * handlers. Five seconds after creation, a reminder extra on the launching intent is forwarded to
 * RemindActivity.
 */
package com.lanrovex.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.lanrovex.app.BaseActivity;
import com.lanrovex.app.InWatchApp;
import com.lanrovex.app.R;
import com.lanrovex.app.RongCloudEvent;
import com.lanrovex.app.data.model.UserInfo;
import com.lanrovex.app.data.user.HealthPlanDao;
import com.lanrovex.app.data.user.UserDaoMaster;
import com.lanrovex.app.data.user.UserDataDownload;
import com.lanrovex.app.data.user.model.HealthPlan;
import com.lanrovex.app.network.HttpRequestAPI;
import com.lanrovex.app.utils.Utils;
import com.testin.agent.TestinAgent;
import com.umeng.analytics.MobclickAgent;
import com.wjq.lib.http.JsonHttpResponseHandler;
import com.wjq.lib.util.L;
import com.wjq.lib.util.NetUtil;
import com.wjq.lib.util.ToastUtils;
import com.wjq.lib.util.ValueStorage;

import java.text.ParseException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 引导页面
 * 
 */
public class InHealthLeadActivity extends BaseActivity{
	/**
	 * Wait before the token request is sent; the navigation-only branches wait this plus 500 ms,
	 * i.e. 2000 ms.
	 */
	private static final long LEAD_DELAY_MILLIS = 1500;
	private static final int GO_HOME = 1000;
	private static final int GO_GUIDE = 1001;

	// 是否第一次运行该程序
	private boolean isFirstIn = false;

	@SuppressWarnings("unused")
	private boolean isNewVersion = false;

	/**
	 * Last "nextissuingtime" received with the user info; it is also saved under "issuingtime" in
	 * the "user" preferences.
	 */
	String issuingtime;

	/**
	 * Copied into UserInfo.loginUser.userPhone when the user-info request answers with code 10009.
	 */
	String mPhoneNum = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Testing and messaging SDKs are set up before any layout or network work in this
		// activity.
		TestinAgent.init(this);
		RongCloudEvent.init(this);
		setContentView(R.layout.activity_lead);
		init();
		// Runs 5 s after creation, whichever routing branch was taken, so it may fire after a
		// branch has already called finish().
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				showremind();
			}
		}, 5000);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call so the analytics SDK can measure sessions for this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void init() {
		// The default is true, so a missing key counts as first run; nothing in this class writes
		// the key.
		isFirstIn = ValueStorage.getBoolean("isFirstIn", true);

		if (isFirstIn) {
			// 使用Handler展示SplashScreen
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					Intent intent = new Intent(InHealthLeadActivity.this, GuideActivity.class);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
			}, LEAD_DELAY_MILLIS + 500);

		} else {// 不是第一次登录
			// Loading user data is only attempted for a recent, flagged login; anything else goes
			// straight to the login screen.
			if (checkUerLogin()) {
				// With no network the token request is skipped and the user is sent to log in
				// again.
				if (!NetUtil.isNetworkAvailable(this)) {
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							Intent intent = new Intent(InHealthLeadActivity.this, LoginInWatchActivity.class);
							startActivity(intent);
							finish();
							overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
						}
					}, LEAD_DELAY_MILLIS + 500);
				} else {
					// If creating the dialog throws, dialog stays null, and every handler checks
					// for null before dismissing it.
					try {
						dialog = ToastUtils.showToastDialogNoClose(this,
								getText(R.string.load_user_data).toString(), 1, false);
					} catch (Exception e) {
						e.printStackTrace();
					}
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// The auth value defaults to an empty string when absent;
							// mTokenHandler receives the result and chains the user-info request.
							HttpRequestAPI.getToken(getSharedPreferences("user", MODE_PRIVATE).getString("auth", ""),
									mTokenHandler);
						}
					}, LEAD_DELAY_MILLIS);
				}

			} else {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						Intent intent = new Intent(InHealthLeadActivity.this, LoginInWatchActivity.class);
						startActivity(intent);

						finish();
						overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
					}
				}, LEAD_DELAY_MILLIS + 500);
			}
		}
	}



	/** 判断用户是否已经登录 */
	private boolean checkUerLogin() {
		// Returns true only when the "isLogin" flag is set and a last login time exists that is at
		// most 15 whole days old.
		SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
		boolean isLogin = sp.getBoolean("isLogin", false);
		if (isLogin) {
			// 如果已经登录，加载登录的用户信息
			UserInfo.loadLoginUser(Integer.parseInt(sp.getString("user_id", "-1")));
			// 根据上一次登录的时间判断是否超过15天没用登录
			Long lastLoginTime = sp.getLong("last_login_time", 0) ;
			long currentTime = System.currentTimeMillis();
			// Integer division truncates to whole days: 15 days 23 hours gives 15 (still logged
			// in), 16 days gives 16 (expired).
			long date = (currentTime - lastLoginTime) / 3600 / 1000 / 24;
			// A missing time (default 0) forces a new login even when the flag is set.
			if (lastLoginTime == 0 ||  date > 15 ) {
				isLogin = false;
			}
		}
		return isLogin;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Loading dialog shared by init() and all three response handlers; whichever callback ends the
	 * flow dismisses it.
	 */
	private Dialog dialog = null;

	/** 获取token */
	JsonHttpResponseHandler mTokenHandler = new JsonHttpResponseHandler() {
		// Code 200 stores the token in InWatchApp and in "patient_acount" preferences, then
		// requests user info with the same auth value. Codes 202 and any other code both lead to
		// the login screen. A JSONException, such as a missing "code" key, is only logged, and the
		// activity stays open.
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			if (dialog != null) {
				dialog.dismiss();
			}
			try {
				// The dialog is dismissed before this, so the follow-up user-info request runs
				// without it.
				if (response != null && response.getInt("code") == 200) {
					InWatchApp.token = response.getString("token");
					SharedPreferences spf = getSharedPreferences("patient_acount", MODE_PRIVATE);
					SharedPreferences.Editor spf_editor = spf.edit();
					spf_editor.putString("token", response.getString("token"));
					spf_editor.commit();
					 HttpRequestAPI.getUserInfo2(getSharedPreferences(
					 "user", MODE_PRIVATE).getString("auth", ""),
					 mGetUserInfoHandler);
				} else if (response != null && response.getInt("code") == 202) {
					Toast.makeText(InHealthLeadActivity.this, "用户验证失败，请重新登陆！", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(InHealthLeadActivity.this, LoginInWatchActivity.class);
					startActivity(intent);
					InHealthLeadActivity.this.finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				} else {
					Toast.makeText(InHealthLeadActivity.this, "用户验证失败，请重新登陆！", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(InHealthLeadActivity.this, LoginInWatchActivity.class);
					startActivity(intent);
					InHealthLeadActivity.this.finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Both failure overloads behave alike: toast, dismiss, and return to login.
		public void onFailure(Throwable e, JSONObject errorResponse) {
			Toast.makeText(InHealthLeadActivity.this, "获取token失败", Toast.LENGTH_SHORT).show();
			if (dialog != null) {
				dialog.dismiss();
			}
			Intent intent = new Intent(InHealthLeadActivity.this, LoginInWatchActivity.class);
			startActivity(intent);
			InHealthLeadActivity.this.finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		};

		@Override
		public void onFailure(Throwable error, String content) {
			Toast.makeText(InHealthLeadActivity.this, "获取token失败", Toast.LENGTH_SHORT).show();
			L.d(content.toString());
			if (dialog != null) {
				dialog.dismiss();
			}
			Intent intent = new Intent(InHealthLeadActivity.this, LoginInWatchActivity.class);
			startActivity(intent);
			InHealthLeadActivity.this.finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	};

	/** 获取用户信息 */
	JsonHttpResponseHandler mGetUserInfoHandler = new JsonHttpResponseHandler() {
		// UserDataDownload starts before the code is inspected, so it runs for every successful
		// HTTP response.
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			L.d(response.toString());
			UserDataDownload.getInstance(InHealthLeadActivity.this).download();
			try {
				// Code 200 with a non-empty data object fills UserInfo.loginUser. getString and
				// getInt throw on a missing username, header, sex, telphone or avatar key. The
				// catch below then only dismisses the dialog, leaving the user on this screen.
				if (response.getInt("code") == 200) {
					JSONObject data = response.getJSONObject("data");
					if (data.length() > 0) {
						try {
							// A birthday that fails to parse is logged and skipped; the remaining
							// fields are still applied.
							UserInfo.loginUser.userBirthday = Utils.getStringToDateYear(data.getString("birthday"));
						} catch (ParseException e) {
							e.printStackTrace();
						}
						if (!TextUtils.isEmpty(data.getString("username"))) {
							UserInfo.loginUser.userName = data.getString("username");
						}
						SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
						// Only nextissuingtime and realname are optional; the other keys read here
						// must be present.
						if (data.has("nextissuingtime")) {
							issuingtime = data.getString("nextissuingtime");
							sp.edit().putString("issuingtime", issuingtime).commit();
						}
						if (data.has("realname")) {
							String realname = data.getString("realname");
							sp.edit().putString("real_name", realname).commit();
						}

						// The server's "header" value is stored under the key "user_heard".
						sp.edit().putString("user_heard", data.getString("header")).commit();
						UserInfo.loginUser.userSex = data.getInt("sex");
						UserInfo.loginUser.mobile = data.getString("telphone");
						if (!TextUtils.isEmpty(data.getString("avatar"))) {
							UserInfo.loginUser.userPhoto = data.getString("avatar");
						}
						// Persists every field set above in one call before leaving the screen.
						UserInfo.saveUser();
						if (dialog != null) {
							dialog.dismiss();
						}

						Intent intent = new Intent(InHealthLeadActivity.this, WorkBenchActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
						finish();
					} else {
						// Unlike the filled-data path, this neither finishes the activity nor
						// dismisses the dialog.
						Intent intent = new Intent(InHealthLeadActivity.this, WorkBenchActivity.class);
						startActivity(intent);
					}
				} else if (response.getInt("code") == 10009) {
					UserInfo.loginUser.userPhone = mPhoneNum;
					UserInfo.saveUser();
					Intent intent = new Intent(InHealthLeadActivity.this, WorkBenchActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
					finish();
				} else {
					Toast.makeText(InHealthLeadActivity.this, "用户信息验证失败", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(InHealthLeadActivity.this, LoginInWatchActivity.class);
					startActivity(intent);
					InHealthLeadActivity.this.finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		};

		public void onFailure(Throwable e, JSONObject errorResponse) {
			Toast.makeText(InHealthLeadActivity.this, getResources().getString(R.string.user_data_fail),
					Toast.LENGTH_SHORT).show();
			if (dialog != null) {
				dialog.dismiss();
			}
			Intent intent = new Intent(InHealthLeadActivity.this, LoginInWatchActivity.class);
			startActivity(intent);
			InHealthLeadActivity.this.finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		};

		@Override
		public void onFailure(Throwable error, String content) {
			Toast.makeText(InHealthLeadActivity.this, getResources().getString(R.string.user_data_fail),
					Toast.LENGTH_SHORT).show();
			L.d(content.toString());
			if (dialog != null) {
				dialog.dismiss();
			}
			Intent intent = new Intent(InHealthLeadActivity.this, LoginInWatchActivity.class);
			startActivity(intent);
			InHealthLeadActivity.this.finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	};

	/** 从网络获取用户最新的健康方案 */
	JsonHttpResponseHandler mGetHealthPlanHandler = new JsonHttpResponseHandler() {
		// Code 8 is skipped. Code 0 uses the first entry of result.data, saves its solution_id,
		// and inserts a HealthPlan only when none exists for this uid. Whatever the code, and even
		// after a JSONException, the workbench opens next.
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);

			if (dialog != null) {
				dialog.dismiss();
			}
			L.d("get new health plan" + response.toString());
			try {
				if (response.getInt("code") != 8) {
					if (response.getInt("code") == 0) {
						// getJSONObject(0) throws when the data array is empty, which lands in the
						// catch and still reaches the workbench.
						JSONObject data = response.getJSONObject("result").getJSONArray("data").getJSONObject(0);
						UserInfo.loginUser.userSolutionId = data.getInt("solution_id");
						UserInfo.saveUser();
						JSONArray detail = data.getJSONArray("detail");
						HealthPlanDao healthPlanDao = UserDaoMaster.getDefaultDaoSessionForUser(
								InHealthLeadActivity.this).getHealthPlanDao();
						List<HealthPlan> list = healthPlanDao.queryBuilder()
								.where(HealthPlanDao.Properties.Uid.eq(UserInfo.loginUser.userId)).list();
						// 如果数据库中没有该用户的健康方案，插入
						if (list.size() == 0) {
							HealthPlan healthPlan = new HealthPlan();
							healthPlan.setHeight(UserInfo.loginUser.userHeight);
							healthPlan.setUid(UserInfo.loginUser.userId);
							healthPlan.setWeight(UserInfo.loginUser.userWeight);
							JSONObject json = new JSONObject();
							// Targets are read by position in detail: index 1 food, index 2 sport,
							// index 0 sleep.
							json.put("food_target", detail.getJSONObject(1).getDouble("target_count"));
							json.put("sport_target", detail.getJSONObject(2).getDouble("target_count"));
							json.put("sleep_target", detail.getJSONObject(0).getDouble("target_count"));
							healthPlan.setDetail(json.toString());
							healthPlanDao.insert(healthPlan);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			Intent intent = new Intent(InHealthLeadActivity.this, WorkBenchActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			finish();
		}

		// Failures here only toast and dismiss; this screen stays open with no navigation.
		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			Toast.makeText(InHealthLeadActivity.this, getResources().getString(R.string.user_data_fail),
					Toast.LENGTH_SHORT).show();
			if (dialog != null) {
				dialog.dismiss();
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			Toast.makeText(InHealthLeadActivity.this, getResources().getString(R.string.user_data_fail),
					Toast.LENGTH_SHORT).show();
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	};

	/**
	 * Only runs when the launching intent carries an "i" extra. Each recognised value is copied
	 * unchanged into "it", and "defined" also forwards "text". An unrecognised value still starts
	 * RemindActivity with action "maindialog" but no "it" extra.
	 */
	private void showremind() {
		if (getIntent().getStringExtra("i") != null) {
			Intent it = new Intent(this, RemindActivity.class);
			it.setAction("maindialog");
			if (getIntent().getStringExtra("i").equals("8")) {
				it.putExtra("it", "8");

			} else if (getIntent().getStringExtra("i").equals("10")) {
				it.putExtra("it", "10");
			} else if (getIntent().getStringExtra("i").equals("12")) {
				it.putExtra("it", "12");
			} else if (getIntent().getStringExtra("i").equals("14")) {
				it.putExtra("it", "14");
			} else if (getIntent().getStringExtra("i").equals("16")) {
				it.putExtra("it", "16");
			} else if (getIntent().getStringExtra("i").equals("18")) {
				it.putExtra("it", "18");
			} else if (getIntent().getStringExtra("i").equals("20")) {
				it.putExtra("it", "20");
			} else if (getIntent().getStringExtra("i").equals("22")) {
				it.putExtra("it", "22");
			} else if (getIntent().getStringExtra("i").equals("sleep")) {
				it.putExtra("it", "sleep");
			} else if (getIntent().getStringExtra("i").equals("wakeup")) {
				it.putExtra("it", "wakeup");
			} else if (getIntent().getStringExtra("i").equals("sit")) {
				it.putExtra("it", "sit");
			} else if (getIntent().getStringExtra("i").equals("defined")) {
				it.putExtra("it", "defined");
				it.putExtra("text", getIntent().getStringExtra("text"));
			}
			startActivity(it);
		}
	}
}
