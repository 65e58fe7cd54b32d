/*
 * Splash screen that waits, then routes the user and, for a remembered login, signs in again and
 * refreshes the cached profile and contacts. onResume schedules runnableRef after 3 s for
 * first-run or logged-out users and runnableauto after 1 s otherwise; runnableauto calls
 * EyishengAPI.login with the stored credentials. onPause cancels both. On success, mLoginHandler
 * checks the code and modelid, copies the user fields into ValueStorage, merges im_list into the
 * contacts read from patient.txt, writes patient.txt and patient_default.txt, publishes the
 * defaults and token to InWatchApp, then marks the user logged in and opens WorkBenchActivity.
 * Each failure path clears isLogin and opens WorkBenchActivity as well.
 */
package com.lanrovex.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.Util.UIUtils;
import com.lanrovex.app.utils.Utils;
import com.lanrovex.app.InWatchApp;
import com.lanrovex.app.R;
import com.lanrovex.app.utils.UserIMInfo;
import com.lanrovex.app.network.EyishengAPI;
import com.umeng.analytics.MobclickAgent;
import com.wjq.lib.http.JsonHttpResponseHandler;
import com.wjq.lib.util.L;
import com.wjq.lib.util.ValueStorage;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：欢迎页
 */
public class WelcomeActivity extends Activity {
	private ImageView mImageView;
	/**
	 * Read once in init, defaulting to true when the key has never been stored.
	 */
	private boolean isFirstIn;

	/**
	 * These fields hold values parsed from the login response; any field the response lacks stays
	 * null.
	 */
	private String mUserid;
	private String mUsername;
	private String mUsernick;
	private String mUserrealname;
	private String mIcon;
	private String mAuth;
	private String mIsBuy;
	private String mToken;
	private String mBalance;
	private String mDoctorid;
	private String mDoctorname;
	private String mUserHeard;
	private String mNextissuingtime;
	private String mAideid;

	private Handler handler;

	/**
	 * userInfoList holds the cached contacts from patient.txt merged with the server list;
	 * default_userInfoList holds only the entries from the server list.
	 */
	private HashMap<String, UserIMInfo> userInfoList = null;
	private HashMap<String, UserIMInfo> default_userInfoList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// isFirstIn is checked first, so a first run with "isLogin" true still takes the 3 s path
		// to GuideActivity.
		if (isFirstIn || !ValueStorage.getBoolean("isLogin"))
			handler.postDelayed(runnableRef, 3000);
		else
			handler.postDelayed(runnableauto, 1000);
	}

	private Runnable runnableRef = new Runnable() {
		@Override
		public void run() {
			// isLogin is read again at run time; if it has become true meanwhile, nothing is
			// started, but finish() still runs in every case.
			if (isFirstIn)
				UIUtils.startActivity(WelcomeActivity.this, GuideActivity.class);
			else {
				boolean isLogin = ValueStorage.getBoolean("isLogin");
				if (!isLogin)
					UIUtils.startActivity(WelcomeActivity.this,
							WorkBenchActivity.class);
			}
			finish();
		}
	};

	private Runnable runnableauto = new Runnable() {
		@Override
		public void run() {
			String user_name = ValueStorage.getString("user_name");
			String user_password = ValueStorage.getString("user_password");
			EyishengAPI.login(user_name, user_password, mLoginHandler);

		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Removing both callbacks means a pause before the delay ends skips navigation, and the
		// next onResume schedules again from scratch.
		handler.removeCallbacks(runnableRef);
		handler.removeCallbacks(runnableauto);
	}

	public void init() {
		handler = new Handler();
		mImageView = (ImageView) findViewById(R.id.image);
		isFirstIn = ValueStorage.getBoolean("isFirstIn", true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super is not called and false is returned for every key, so the activity's own default
		// key handling is skipped on this screen.
		return false;
	}

	JsonHttpResponseHandler mLoginHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			L.e("zg", "login code: " + response.optString("code"));
			try {
				String mStatus = response.getString("code");
				// Any code other than "200" counts as a failed login.
				if (!mStatus.equals("200")) {
					ValueStorage.put("isLogin", false);
					UIUtils.startActivity(WelcomeActivity.this,
							WorkBenchActivity.class);
					finish();
					return;
				}
				JSONObject resUser = response.getJSONObject("user");
				int modelid = resUser.getInt("modelid");
				// Only accounts whose modelid is 10 are signed in automatically; any other value
				// sends the user to WorkBenchActivity logged out.
				if (modelid != 10) {
					ValueStorage.put("isLogin", false);
					UIUtils.startActivity(WelcomeActivity.this,
							WorkBenchActivity.class);
					finish();
					return;
				}
				if (resUser.has("userid"))
					mUserid = resUser.getString("userid");
				if (resUser.has("username"))
					mUsername = resUser.getString("username");
				if (resUser.has("nickname"))
					mUsernick = resUser.getString("nickname");
				if (resUser.has("realname"))
					mUserrealname = resUser.getString("realname");
				if (resUser.has("icon"))
					mIcon = resUser.getString("icon");
				if (resUser.has("auth"))
					mAuth = resUser.getString("auth");
				if (resUser.has("is_buy"))
					mIsBuy = resUser.getString("is_buy");
				if (resUser.has("im_token"))
					mToken = resUser.getString("im_token");
				if (resUser.has("balance"))
					mBalance = resUser.getString("balance");
				if (resUser.has("doctorid"))
					mDoctorid = resUser.getString("doctorid");
				if (resUser.has("header"))
					mUserHeard = resUser.getString("header");
				if (resUser.has("docname"))
					mDoctorname = resUser.getString("docname");
				if (resUser.has("nextissuingtime"))
					mNextissuingtime = resUser.getString("nextissuingtime");
				if (resUser.has("aideid"))
					mAideid = resUser.getString("aideid");
				// Every key is written, even for fields the response lacked, in which case the
				// value passed is null.
				ValueStorage.put("user_id", mUserid);
				ValueStorage.put("user_name", mUsername);
				ValueStorage.put("nick_name", mUsernick);
				ValueStorage.put("real_name", mUserrealname);
				ValueStorage.put("avatar", mIcon);
				ValueStorage.put("auth", mAuth);
				ValueStorage.put("is_buy", mIsBuy);
				ValueStorage.put("token", mToken);
				ValueStorage.put("balance", mBalance);
				ValueStorage.put("doctor_id", mDoctorid);
				ValueStorage.put("doctor_name", mDoctorname);
				ValueStorage.put("user_heard", mUserHeard);
				ValueStorage.put("last_login_time",
						System.currentTimeMillis());
				ValueStorage.put("issuing_time", mNextissuingtime);
				ValueStorage.put("aideid", mAideid);
				// A missing im_list throws JSONException and takes the logged-out path below,
				// after the profile keys above have already been written.
				JSONArray resIMList = response.getJSONArray("im_list");
				// If patient.txt cannot be read, merging starts from an empty map, so only server
				// contacts remain.
				try {
					userInfoList = Utils.readContactInfo(WelcomeActivity.this,
							"patient.txt");
				} catch (Exception e) {
					userInfoList = new HashMap<String, UserIMInfo>();
				}
				default_userInfoList = new HashMap<String, UserIMInfo>();
				for (int i = 0; i < resIMList.length(); i++) {
					JSONObject imInfo = resIMList.getJSONObject(i);
					UserIMInfo info = new UserIMInfo();
					// Entries with a gid are keyed by gid and the rest by userid; an entry missing
					// its key throws JSONException and aborts the whole login. A repeated key
					// overwrites the earlier or cached entry.
					if (imInfo.has("gid")) {// 群聊
						if (imInfo.has("gid"))
							info.setGid(imInfo.getString("gid"));
						if (imInfo.has("name"))
							info.setName(imInfo.getString("name"));
						if (imInfo.has("show"))
							info.setShow(imInfo.getBoolean("show"));
						if (imInfo.has("num"))
							info.setNum(imInfo.getString("num"));
						if (imInfo.has("userid"))
							info.setUserid(imInfo.getString("userid"));
						if (imInfo.has("icon"))
							info.setIcon(imInfo.getString("icon"));
						if (imInfo.has("must"))
							info.setMust(imInfo.getBoolean("must"));
						if (imInfo.has("fixation"))
							info.setFixation(imInfo.getBoolean("fixation"));
						if (imInfo.has("type"))
							info.setType(imInfo.getString("type"));
						// The same info object is put into both maps.
						userInfoList.put(imInfo.getString("gid"), info);
						default_userInfoList.put(imInfo.getString("gid"), info);
					} else {// 个人chat
						if (imInfo.has("username"))
							info.setUsername(imInfo.getString("username"));
						if (imInfo.has("nickname"))
							info.setNickname(imInfo.getString("nickname"));
						if (imInfo.has("realname"))
							info.setRealname(imInfo.getString("realname"));
						if (imInfo.has("modelid"))
							info.setModelid(imInfo.getString("modelid"));
						if (imInfo.has("balance"))
							info.setBalance(imInfo.getString("balance"));
						if (imInfo.has("sex"))
							info.setSex(imInfo.getString("sex"));
						if (imInfo.has("header"))
							info.setHeard(imInfo.getString("header"));
						if (imInfo.has("remark"))
							info.setRemark(imInfo.getString("remark"));
						if (imInfo.has("userid"))
							info.setUserid(imInfo.getString("userid"));
						if (imInfo.has("icon"))
							info.setIcon(imInfo.getString("icon"));
						if (imInfo.has("must"))
							info.setMust(imInfo.getBoolean("must"));
						if (imInfo.has("fixation"))
							info.setFixation(imInfo.getBoolean("fixation"));
						if (imInfo.has("type"))
							info.setType(imInfo.getString("type"));
						userInfoList.put(imInfo.getString("userid"), info);
						default_userInfoList.put(imInfo.getString("userid"),
								info);
					}
				}
				// Write failures are only printed; the login still completes.
				try {
					Utils.writeContactInfo(WelcomeActivity.this,
							"patient.txt", userInfoList);
					Utils.writeContactInfo(WelcomeActivity.this,
							"patient_default.txt", default_userInfoList);
				} catch (Exception e) {
					e.printStackTrace();
				}
				InWatchApp.default_info = default_userInfoList;
				InWatchApp.token = mToken;
				// With a delay of 0, the runnable runs on a later pass of the message queue of the
				// thread running this callback, after onSuccess returns.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ValueStorage.put("isLogin", true);
						UIUtils.startActivity(WelcomeActivity.this,
								WorkBenchActivity.class);
						finish();
					}
				}, 0);
			} catch (JSONException e) {
				e.printStackTrace();
				ValueStorage.put("isLogin", false);
				UIUtils.startActivity(WelcomeActivity.this,
						WorkBenchActivity.class);
				finish();
			}
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			ValueStorage.put("isLogin", false);
			UIUtils.startActivity(WelcomeActivity.this, WorkBenchActivity.class);
			finish();
		}

		@Override
		public void onFailure(Throwable error, String content) {
			ValueStorage.put("isLogin", false);
			UIUtils.startActivity(WelcomeActivity.this, WorkBenchActivity.class);
			finish();
		}
	};
}
