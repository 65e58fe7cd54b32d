/*
 * Logs a patient in by checking the entered phone number and password, sending a device record and
 * a login request, and keeping a progress dialog up until the reply comes back. For a model 10
 * account, mLoginHandler saves the user fields to ValueStorage and merges the returned contact
 * list into the cached contact file. It then publishes the maps and token on InWatchApp, asks for
 * the knowledge slides, and closes the screen 2000 ms later. meMessageHandler fills
 * InWatchApp.slideImageList and knowledge_ids from the slide reply. AsyncGetKnowlegeInfo then
 * loads each slide's cropped image through the shared disk cache into
 * InWatchApp.knowledge_Bitmaps.
 */
package com.lanrovex.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.Util.ReadPhoneInfo;
import com.Util.UIUtils;
import com.lanrovex.app.utils.Utils;
import com.androidquery.AQuery;
import com.lanrovex.app.InWatchApp;
import com.lanrovex.app.R;
import com.model.SlideImageInfo;
import com.lanrovex.app.utils.UserIMInfo;
import com.lanrovex.app.network.EyishengAPI;
import com.lanrovex.app.network.HttpManager;
import com.lanrovex.app.network.RecordHandler;
import com.umeng.analytics.MobclickAgent;
import com.wjq.lib.http.JsonHttpResponseHandler;
import com.wjq.lib.util.L;
import com.wjq.lib.util.NetUtil;
import com.wjq.lib.util.ToastUtils;
import com.wjq.lib.util.ValueStorage;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import com.jakewharton.disklrucache.DiskLruCache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginInWatchActivity extends Activity implements View.OnClickListener {

	public Button mLoginBtn;
	private AQuery aq;
	public EditText mNumEt, mPwdEt;
	/**
	 * Progress dialog for the pending login. Each branch of mLoginHandler that does not succeed
	 * dismisses it, and a new attempt replaces it.
	 */
	private Dialog dialog=null;
	/**
	 * Filled from the login reply's user object. A key missing from the reply leaves the value
	 * from an earlier attempt, or null, and that value is what gets saved.
	 */
	private String mUsername,mUserpwd,mUserrealname,mUserid,mUsernick,mIcon,mAuth,mToken,mBalance,mDoctorid,mDoctorname,mIsBuy,
	mUserHeard,mNextissuingtime,mAideid;
	/**
	 * userInfoList merges contacts cached by earlier logins with this reply's list.
	 * default_userInfoList holds only this reply's list.
	 */
	private HashMap<String, UserIMInfo> userInfoList = null;
	private HashMap<String, UserIMInfo> default_userInfoList = null;
	public TextView mFindPwdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_inwatch);
		InWatchApp.list.add(this);
		initView();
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
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView() {
		aq = new AQuery(this);
		aq.id(R.id.text_title).text("登    录");
		aq.id(R.id.img_btback).visibility(View.GONE);
		mLoginBtn = (Button) findViewById(R.id.btn_login);
		mNumEt = (EditText) findViewById(R.id.et_input_num);
		mPwdEt = (EditText) findViewById(R.id.et_input_pwd);
		mLoginBtn.setOnClickListener(this);
		// Prefills the number that the last successful login saved under "phone_number".
		mNumEt.setText(ValueStorage.getString("phone_number", ""));
		mFindPwdView =  (TextView) findViewById(R.id.find_pwd);
		mFindPwdView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		mFindPwdView.getPaint().setAntiAlias(true);
		mFindPwdView.setOnClickListener(new onFindPwdButtonClick());
	}

	public void onMyRegisterButtonClick(View v) {
		Intent intent = new Intent(LoginInWatchActivity.this, RegisterInWatchActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			login();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Turns the login reply into saved user state and contact maps, or shows a toast and dismisses
	 * the dialog. It only proceeds when the code is "200" and modelid is 10.
	 */
	JsonHttpResponseHandler mLoginHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject response) {
			// 返回json，只记录返回码
			L.et("book",response.optString("code"));
			super.onSuccess(response);
			try {
				// Any code other than "200" shows the server's own message text. If "message" is
				// missing, the JSONException handler shows the generic failure toast.
				if (response.getString("code").equals("200")) {
					JSONObject resUser = response.getJSONObject("user");
					if (resUser.has("modelid")) {
						// Accounts with a different modelid, or with none, get the same rejection
						// toast and save nothing.
						if (resUser.getInt("modelid") == 10) {
							if (resUser.has("userid")) {
								mUserid = resUser.getString("userid");
							}
							if (resUser.has("username")) {
								mUsername = resUser.getString("username");
							}
							if (resUser.has("nickname")) {
								mUsernick = resUser.getString("nickname");
							}
							if (resUser.has("realname")) {
								mUserrealname = resUser.getString("realname");
							}
							if (resUser.has("icon")) {
								mIcon = resUser.getString("icon");
							}
							if (resUser.has("auth")) {
								mAuth = resUser.getString("auth");
							}
							if (resUser.has("is_buy")) {
								mIsBuy = resUser.getString("is_buy");
							}
							if (resUser.has("im_token")) {
								mToken = resUser.getString("im_token");
							}
							if (resUser.has("balance")) {
								mBalance = resUser.getString("balance");
							}
							if (resUser.has("doctorid")) {
								mDoctorid = resUser.getString("doctorid");
							}
							if (resUser.has("header")) {
								mUserHeard = resUser.getString("header");
							}
							if (resUser.has("docname")) {
								mDoctorname = resUser.getString("docname");
							}
							if (resUser.has("nextissuingtime")) {
								mNextissuingtime = resUser.getString("nextissuingtime");
							}
							if (resUser.has("aideid")) {
								mAideid = resUser.getString("aideid");
							}
							//存储信息
							ValueStorage.put("user_id", mUserid); // 用户id
							ValueStorage.put("user_name", mUsername); // 用户手机号码
							ValueStorage.put("nick_name", mUsernick); // 用户名
							ValueStorage.put("real_name", mUserrealname); // 用户真实姓名
							ValueStorage.put("avatar",mIcon); // 用户头像
							ValueStorage.put("auth",mAuth);
							ValueStorage.put("is_buy",mIsBuy);
							ValueStorage.put("token", mToken);
							ValueStorage.put("balance", mBalance);
							ValueStorage.put("doctor_id", mDoctorid);
							ValueStorage.put("doctor_name", mDoctorname);
							ValueStorage.put("user_password", mUserpwd);
							ValueStorage.put("user_heard", mUserHeard);
							// Milliseconds since the epoch at the moment the reply was handled.
							ValueStorage.put("last_login_time", System.currentTimeMillis());
							ValueStorage.put("phone_number",mNumEt.getEditableText().toString());
							ValueStorage.put("issuing_time",mNextissuingtime);
							ValueStorage.put("aideid",mAideid);
							
							// im_list is required here. If it is missing, the JSONException
							// handler reports failure, even though the user fields above are
							// already saved and isLogin has not been written.
							JSONArray resIMList = response.getJSONArray("im_list");
							// Starts from the contacts written by earlier logins. If reading them
							// fails, it starts from an empty map, so server entries are still
							// kept.
							try{
								userInfoList = Utils.readContactInfo(LoginInWatchActivity.this, "patient.txt");
							}catch(Exception e){
								userInfoList = new HashMap<String, UserIMInfo>();
							}
							default_userInfoList = new HashMap<String, UserIMInfo>();
							UserIMInfo info;
							// The same UserIMInfo object goes into both maps, so a change made
							// through one map shows in the other. An entry that reuses an existing
							// key replaces the earlier one.
							for(int i=0;i<resIMList.length();i++){
								JSONObject imInfo = resIMList.getJSONObject(i);
								info = new UserIMInfo();
								// Entries that carry a gid take the gid field set and are keyed by
								// gid. All others take the person fields and are keyed by userid.
								if(imInfo.has("gid")){
									if(imInfo.has("gid"))
										info.setGid(imInfo.getString("gid"));
									if(imInfo.has("name"))
										info.setName(imInfo.getString("name"));
									if(imInfo.has("show"))
										info.setShow(imInfo.getBoolean("show"));
								    if(imInfo.has("num"))
										info.setNum(imInfo.getString("num"));
							    	if(imInfo.has("userid"))
							    		info.setUserid(imInfo.getString("userid"));
							    	if(imInfo.has("icon"))
							    		info.setIcon(imInfo.getString("icon"));
							    	if(imInfo.has("must"))
							    		info.setMust(imInfo.getBoolean("must"));
							    	if(imInfo.has("fixation"))
							    		info.setFixation(imInfo.getBoolean("fixation"));
							    	if(imInfo.has("type"))
								    	info.setType(imInfo.getString("type"));
									userInfoList.put(imInfo.getString("gid"), info);
									default_userInfoList.put(imInfo.getString("gid"), info);
								}else{
									if(imInfo.has("username"))
										info.setUsername(imInfo.getString("username"));
									if(imInfo.has("nickname"))
										info.setNickname(imInfo.getString("nickname"));
							    	if(imInfo.has("realname"))
							    		info.setRealname(imInfo.getString("realname"));
							    	if(imInfo.has("modelid"))
							    		info.setModelid(imInfo.getString("modelid"));
							    	if(imInfo.has("balance"))
							    		info.setBalance(imInfo.getString("balance"));
							    	if(imInfo.has("sex"))
							    		info.setSex(imInfo.getString("sex"));
							    	if(imInfo.has("header"))
							    		info.setHeard(imInfo.getString("header"));
							    	if(imInfo.has("remark"))
								    	info.setRemark(imInfo.getString("remark"));
									if(imInfo.has("userid"))
								    	info.setUserid(imInfo.getString("userid"));
							    	if(imInfo.has("icon"))
								    	info.setIcon(imInfo.getString("icon"));
							    	if(imInfo.has("must"))
								    	info.setMust(imInfo.getBoolean("must"));
							    	if(imInfo.has("fixation"))
								    	info.setFixation(imInfo.getBoolean("fixation"));
							    	if(imInfo.has("type"))
								    	info.setType(imInfo.getString("type"));
									// An entry without gid or userid makes getString throw, and
									// the whole login is then reported as failed.
									userInfoList.put(imInfo.getString("userid"), info);
									default_userInfoList.put(imInfo.getString("userid"), info);
								}
							}
							// Write failures are only printed. The in-memory maps below are
							// published either way.
							try {
								Utils.writeContactInfo(LoginInWatchActivity.this,"patient.txt", userInfoList);
								Utils.writeContactInfo(LoginInWatchActivity.this,"patient_default.txt", default_userInfoList);
							} catch (Exception e) {
								e.printStackTrace();
							}
							InWatchApp.info = userInfoList;
							InWatchApp.default_info = default_userInfoList;
							InWatchApp.token = mToken;
							
							ValueStorage.put("isLogin", true);
							ValueStorage.put("throwLogin", true);
							// isLogin was set to true just above, so this call always passes "08".
							EyishengAPI.getKnowledge(ValueStorage.getBoolean("isLogin") ? "08" : "09", meMessageHandler);//获取科普信息
							Handler handler = new Handler();
							// The dialog stays up during the 2000 ms delay and is dismissed just
							// before the screen closes.
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (dialog!=null) {
										dialog.dismiss();
									}
									UIUtils.closeActivity(LoginInWatchActivity.this);
								}
							}, 2000);
						}else {
							Toast.makeText(LoginInWatchActivity.this, "患者端必须患者账号登陆！", Toast.LENGTH_SHORT).show();
							if (dialog!=null) {
								dialog.dismiss();
							}
						}
					}else {
						if (dialog!=null) {
							dialog.dismiss();
						}
						Toast.makeText(LoginInWatchActivity.this, "患者端必须患者账号登陆！", Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(LoginInWatchActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
					if (dialog!=null) {
						dialog.dismiss();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (dialog!=null) {
					dialog.dismiss();
				}
				Toast.makeText(LoginInWatchActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			Toast.makeText(LoginInWatchActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
			if (dialog!=null) {
				dialog.dismiss();
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			Toast.makeText(LoginInWatchActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
			if (dialog!=null) {
				dialog.dismiss();
			}
		}	
		
	};
	
	/**
	 * 科普轮播信息处理
	 */
	JsonHttpResponseHandler meMessageHandler = new JsonHttpResponseHandler() {
		// Only code "0" is treated as success here. On any other reply the slide list and ids stay
		// as they were, but the image task below still runs over the existing list.
		@Override
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			try {
				if (response.has("code")&&response.getString("code").equals("0")) {
					JSONArray data = response.getJSONArray("data");
					// knowledge_ids is indexed in step with slideImageList. If an entry lacks
					// slideType, getString throws after that slide was added, so the loop stops
					// with that id left null and the later slots empty.
					InWatchApp.knowledge_ids = new String[data.length()];
					InWatchApp.slideImageList.clear();
					for (int i = 0; i < data.length(); i++) {
						SlideImageInfo slideImageInfo = new SlideImageInfo();
						if(data.getJSONObject(i).has("cropImageUrl")){
							slideImageInfo.setCropImageUrl(HttpManager.mTestHostApi+data.getJSONObject(i).getString("cropImageUrl"));
						}
						if(data.getJSONObject(i).has("detailImageUrl")){
							slideImageInfo.setDetailImageUrl(HttpManager.mTestHostApi+data.getJSONObject(i).getString("detailImageUrl"));
						}
						if(data.getJSONObject(i).has("id")){
							slideImageInfo.setId(data.getJSONObject(i).getString("id"));
						}
						if(data.getJSONObject(i).has("slideType")){
							slideImageInfo.setSlideType(data.getJSONObject(i).getString("slideType"));
						}
						InWatchApp.slideImageList.add(slideImageInfo);
						// For slideType "02" the id becomes "activity:" plus the full detail URL.
						// For example, detailImageUrl "/a.jpg" gives "activity:" + mTestHostApi +
						// "/a.jpg". Any other type stores the plain id.
						if (data.getJSONObject(i).getString("slideType").equals("02")) { //02,activity，表示这是活动专题，不是科普文章
							InWatchApp.knowledge_ids[i] = "activity:"+HttpManager.mTestHostApi+data.getJSONObject(i).getString("detailImageUrl");
						}else {
							InWatchApp.knowledge_ids[i] = data.getJSONObject(i).getString("id");
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (InWatchApp.slideImageList!=null) {
				// Runs even after a JSON error, so it loads whatever the list holds at that point.
				new AsyncGetKnowlegeInfo().execute(InWatchApp.slideImageList);
			}
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
		}

		@Override
		public void onFailure(Throwable error, String content) {
		}
		
	};
	
	/**
	 * Does nothing but show a toast when there is no network or a field is blank. Otherwise it
	 * fires both requests and shows the progress dialog.
	 */
	private void login() {
		if (NetUtil.isNetworkAvailable(LoginInWatchActivity.this)) {
			mUsername = mNumEt.getEditableText().toString();
			mUserpwd = mPwdEt.getEditableText().toString();
			// The blank check trims the text, but the untrimmed username and password are what get
			// sent.
			if (mUsername.toString().trim().equals("")||mUserpwd.toString().trim().equals("")) {
				Toast.makeText(LoginInWatchActivity.this, "用户名和密码不能为空", Toast.LENGTH_SHORT).show();
			}else{
				// Sends a device record before the login request. Its reply goes to RecordHandler,
				// and mLoginHandler does not depend on it.
				EyishengAPI.record(ReadPhoneInfo.getInfo(),ReadPhoneInfo.getDeviceInfo(LoginInWatchActivity.this), 10, 1, mUsername, 1, 1, "02", "0003", ReadPhoneInfo.getTimeStemp(), new RecordHandler(LoginInWatchActivity.this));
				EyishengAPI.login(mUsername, mUserpwd, mLoginHandler);
				// Dismisses a dialog left from an earlier attempt before the field is overwritten,
				// so that dialog is not left on screen without a reference.
				if (dialog!=null) {
					dialog.dismiss();
				}
				dialog = ToastUtils.showToastDialogNoClose(LoginInWatchActivity.this, "正在登录",1,true);
			}
		} else {
			Toast.makeText(LoginInWatchActivity.this, "网络不可用", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen through UIUtils. Returning false leaves the key event unconsumed,
		// so the system's default back handling still runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			UIUtils.closeActivity(LoginInWatchActivity.this);
		}
		return false;
	}
	
	/**
	 * 异步加载科普轮播图片
	 */
	private class AsyncGetKnowlegeInfo extends AsyncTask<ArrayList<SlideImageInfo>,Integer, Bitmap[]> {
		
		/**
		 * Shared by every iteration of doInBackground, which is why fileDescriptor and bitmap are
		 * reset at the start of each pass.
		 */
		Bitmap[] bits=null;
		FileDescriptor fileDescriptor = null;
		FileInputStream fileInputStream = null;
		Bitmap bitmap = null;
		
		@Override
		protected Bitmap[] doInBackground(ArrayList<SlideImageInfo>... params) {
			// One slot per slide. A slide whose processing throws leaves its slot null, and the
			// loop moves on to the next slide.
			bits = new Bitmap[params[0].size()];
			for (int i = 0; i < bits.length; i++) {
				// 每张图片重新解码，避免沿用上一张的结果
				fileDescriptor = null;
				bitmap = null;
				try {
					String imageUrl = params[0].get(i).getCropImageUrl();
					final String key = InWatchApp.caller.hashKeyForDisk(imageUrl);
					DiskLruCache.Snapshot snapShot = InWatchApp.caller.getmDiskLruCache().get(key);
					if (snapShot == null) {
						DiskLruCache.Editor editor = InWatchApp.caller.getmDiskLruCache().edit(key);
						if (editor != null) {
							OutputStream outputStream = editor.newOutputStream(0);
							if (imageUrl.startsWith("file://")) {
								if (InWatchApp.caller.downloadUrlToStreamFromFile(imageUrl.substring(7), outputStream)) {
									editor.commit();
								} else {
									editor.abort();
								}
							} else {
								if (InWatchApp.caller.downloadUrlToStream(imageUrl, outputStream)) {
									editor.commit();
								} else {
									editor.abort();
								}
							}
						}
						// After a commit this snapshot holds the new entry. After an abort, or
						// when there was no editor, it can still be null, which leads to the
						// fallback image.
						snapShot = InWatchApp.caller.getmDiskLruCache().get(key);
					}
					if (snapShot != null) {
						fileInputStream = (FileInputStream) snapShot.getInputStream(0);
						fileDescriptor = fileInputStream.getFD();
					}
					if (fileDescriptor != null) {
						final BitmapFactory.Options options = new BitmapFactory.Options();
						// The first decode reads only the image bounds, so that computeSampleSize
						// can choose a downscale factor before the full decode.
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
						options.inSampleSize = InWatchApp.caller.computeSampleSize(options, -1, 819200);
						options.inJustDecodeBounds = false;
						options.inInputShareable = true;
						options.inPurgeable = true;
						options.inTempStorage = new byte[16 * 1024];
						bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
					}
					// A missing cache entry or an undecodable file gets the failure icon, so the
					// slot only stays null when an exception is thrown.
					if (bitmap == null) {
						bitmap = BitmapFactory.decodeResource(LoginInWatchActivity.this.getResources(), R.mipmap.fail_image_icon);
					}
					bits[i] = bitmap;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return bits;
		}
		
		@Override
		protected void onPostExecute(Bitmap[] result) {
			super.onPostExecute(result);
			// Runs on the main thread and replaces the shared array. It can contain null slots for
			// slides that threw.
			InWatchApp.knowledge_Bitmaps=result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
	
	/**
	 * Opens the password retrieval screen. It is attached in initView to the underlined
	 * find-password text.
	 */
	class onFindPwdButtonClick implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			UIUtils.startActivity(LoginInWatchActivity.this, RetrievePasswordActivity.class);
		}
	}
}
