/*
 * Bridges JavaScript calls from a Cordova web view to native Android features: reading and
 * updating the stored patient session, analytics events, sharing links or QR images, saving an
 * image, opening native screens, and rebinding the patient to a doctor. execute dispatches on the
 * action string; most branches read or write ValueStorage or start an activity, and return
 * immediately. Doctor binding runs as an asynchronous chain: selectDoctor calls the bind API,
 * meAddHandler then calls login, mLoginHandler stores the new session and contact maps, and
 * connectRongIM connects to the IM service and closes the screens. handleChangeDoctor enters the
 * same chain at the login step. All steps share the progress dialog field, which every failure
 * path dismisses.
 */
package org.apache.cordova;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.Dialog.ShareDialog;
import com.Util.ReadPhoneInfo;
import com.Util.UIUtils;
import com.lanrovex.app.utils.RongIMUtils;
import com.lanrovex.app.utils.Utils;
import com.lanrovex.app.InWatchApp;
import com.lanrovex.app.R;
import com.lanrovex.app.RongCloudEvent;
import com.lanrovex.app.activity.CashierActivity;
import com.lanrovex.app.activity.ScoreActivity;
import com.lanrovex.app.activity.SelectDoctorActivity;
import com.lanrovex.app.activity.WebViewActivity;
import com.lanrovex.app.utils.UserIMInfo;
import com.lanrovex.app.network.EyishengAPI;
import com.lanrovex.app.network.RecordHandler;
import com.umeng.analytics.MobclickAgent;
import com.wjq.lib.http.JsonHttpResponseHandler;
import com.wjq.lib.util.L;
import com.wjq.lib.util.ToastUtils;
import com.wjq.lib.util.ValueStorage;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin whose methods run against the hosting activity from this.cordova; its fields hold
 * state that lives across one doctor-binding round trip.
 */
public class AndroidPlugin extends CordovaPlugin {

	/**
	 * Progress dialog shown by selectDoctor or handleChangeDoctor and dismissed by the response
	 * handlers. It is null until the first of those calls, so the handlers check it before
	 * dismissing.
	 */
	private Dialog dialog = null;

	/**
	 * Contact map keyed by group id or user id. It is seeded from the cached patient.txt and then
	 * overlaid with the login response, so cached entries the server no longer returns stay in it.
	 */
	private HashMap<String,UserIMInfo> userInfoList=null;
	/**
	 * Contacts from the latest login response only, keyed the same way; values are the same
	 * UserIMInfo objects as in userInfoList.
	 */
	private HashMap<String,UserIMInfo> default_userInfoList=null;

	/**
	 * Session values parsed by mLoginHandler. Each is overwritten only when its key is present in
	 * the response, so a missing key keeps the value from an earlier login on this plugin
	 * instance, or null on the first login.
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
	/** 连接融云失败后的重连，连接成功时重新计数 */
	private final RongIMUtils.ConnectRetry connectRetry = new RongIMUtils.ConnectRetry();
    
    
    /**
     * Executes the request and returns PluginResult.
     *
     * @param action            The action to execute.
     * @param args              JSONArray of arguments for the plugin.
     * @param callbackContext   Callback context for plugin result.
     * @return                  True if the action was valid, false if not.
     * @throws JSONException
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
    	// Each branch below matches one action name. Matched actions return true even when they
    	// never call callbackContext; only getAuth reports a result.
    	LOG.e("2222","---------------cordova-execute-------------"+action);
        // Always replies with a 12-element array, so the page can read values by position. Index 0
        // is the role, then auth, user id, user name, nickname, real name, doctor id, doctor user
        // name, doctor nickname, aide id, aide user name and aide nickname.
        if (action.equals("getAuth")) {
        	JSONArray array = new JSONArray();
        	L.et("isLogin",ValueStorage.getBoolean("isLogin")+"");
        	if(ValueStorage.getBoolean("isLogin")){
        		array.put("patient");
            	array.put(ValueStorage.getString("auth",""));
            	array.put(ValueStorage.getString("user_id",""));
            	array.put(ValueStorage.getString("user_name",""));
            	array.put(ValueStorage.getString("nick_name",""));
            	array.put(ValueStorage.getString("real_name",""));
            	array.put(ValueStorage.getString("doctor_id",""));
            	// Doctor and aide names come from the in-memory contact map InWatchApp.info,
            	// filled at login. If no entry exists for the id, an empty string is used, so a
            	// stale or empty doctor_id yields blanks rather than an exception.
            	array.put(InWatchApp.info.get(ValueStorage.getString("doctor_id",""))!=null?InWatchApp.info.get(ValueStorage.getString("doctor_id","")).getUsername():"");
            	array.put(InWatchApp.info.get(ValueStorage.getString("doctor_id",""))!=null?InWatchApp.info.get(ValueStorage.getString("doctor_id","")).getNickname():"");
            	array.put(ValueStorage.getString("aideid",""));
            	array.put(InWatchApp.info.get(ValueStorage.getString("aideid",""))!=null?InWatchApp.info.get(ValueStorage.getString("aideid","")).getUsername():"");
            	array.put(InWatchApp.info.get(ValueStorage.getString("aideid",""))!=null?InWatchApp.info.get(ValueStorage.getString("aideid","")).getNickname():"");
            	L.et("array",ValueStorage.getString("user_id","")+"=="+ValueStorage.getString("user_name","")+"=="+ValueStorage.getString("nick_name","")+"=="+
                ValueStorage.getString("doctor_id","")+"=="+(InWatchApp.info.get(ValueStorage.getString("doctor_id",""))!=null?InWatchApp.info.get(ValueStorage.getString("doctor_id","")).getUsername():"")+
                "=="+(InWatchApp.info.get(ValueStorage.getString("doctor_id",""))!=null?InWatchApp.info.get(ValueStorage.getString("doctor_id","")).getNickname():"")+"=="+
                ValueStorage.getString("aideid","")+"=="+(InWatchApp.info.get(ValueStorage.getString("aideid",""))!=null?InWatchApp.info.get(ValueStorage.getString("aideid","")).getUsername():"")+
                "=="+(InWatchApp.info.get(ValueStorage.getString("aideid",""))!=null?InWatchApp.info.get(ValueStorage.getString("aideid","")).getNickname():""));
        	} else {
        		// A logged-out session still returns twelve entries, all empty, so the array
        		// length is the same in both cases.
        		array.put("");
            	array.put("");
            	array.put("");
            	array.put("");
            	array.put("");
            	array.put("");
            	array.put("");
            	array.put("");
            	array.put("");
            	array.put("");
            	array.put("");
            	array.put("");
        	}
        	
        	callbackContext.success(array);
        }

        else if (action.equals("umengLog")) { 
            // Arguments are the event id, one attribute key and its value. They are sent as a
            // one-entry map, so each call records a single attribute.
            String id = args.getString(0);
            String key = args.getString(1);
            String value = args.getString(2);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(key, value);
            MobclickAgent.onEvent(this.cordova.getActivity(), id, map);
            
        }
        else if (action.equals("recharge")) { 
            UIUtils.startActivity(this.cordova.getActivity(), CashierActivity.class);
        }
        else if (action.equals("share")) { 
            // Arguments are the page URL, image URL and title, in that order. The URL must contain
            // "http", because showShareWithImage cuts the text at that point.
            String url = args.getString(0);
            String url_img = args.getString(1);
            String url_title = args.getString(2);
            L.e(url+"===="+url_img+"======"+url_title);
            showShareWithImage(url,url_img, url_title);
        }
        else if (action.equals("shareQRCode")) { 
            // The fourth argument is read but not used. It must still be present, since getString
            // throws JSONException when the index is missing.
            String imageUrl = args.getString(0);
            String doctorUrl = args.getString(1);
            String doctorName = args.getString(2);
            args.getString(3);
            showShareDialog(doctorName,imageUrl,doctorUrl);
        }
        else if (action.equals("rate")) { 
            // Arguments are model id, user id and nickname. They reach ScoreActivity under the
            // bundle keys modelid, userid and name.
            String modeid = args.getString(0);
            String userid = args.getString(1);
            String nickname = args.getString(2);
            Bundle bundle = new Bundle();
            bundle.putString("modelid", modeid);
            bundle.putString("userid", userid);
            bundle.putString("name", nickname);
            ValueStorage.put("ref", true);// 表示可以重评价了
            UIUtils.startActivity(this.cordova.getActivity(), ScoreActivity.class, bundle);
        }
        else if (action.equals("updatePatientName")) { 
            // Only updates local storage; no server call is made here.
            String nickname = args.getString(0);
            String realname = args.getString(1);
            ValueStorage.put("nick_name", nickname);
            ValueStorage.put("real_name", realname);
        }
        else if (action.equals("changeDoctor")) { 
            UIUtils.startActivity(this.cordova.getActivity(), SelectDoctorActivity.class);
        }
        else if (action.equals("goBack")) { 
            UIUtils.closeActivity(this.cordova.getActivity());
        }
        else if (action.equals("historyBack")) { 
            UIUtils.closeActivity(this.cordova.getActivity());
        }
        else if (action.equals("changeDoctorSucc")) { 
            // Called by the page after a doctor change succeeded. It reruns login so the new
            // doctor and contact list are loaded.
            handleChangeDoctor();
        }
        else if (action.equals("updateReferralDate")) { 
            // Both this branch and joinInPlan store the next issuing time. joinInPlan also marks
            // the plan as bought by storing the string "1".
            String time = args.getString(0);
            ValueStorage.put("issuing_time", time);
        }
        else if (action.equals("joinInPlan")) { 
            String time = args.getString(0);
            ValueStorage.put("issuing_time", time);
            ValueStorage.put("is_buy", "1");
        }
        else if (action.equals("selectDoctor")) { 
        	String doctorid = args.getString(0);
        	// Shows a progress dialog that the user cannot close, then posts the binding.
        	// meAddHandler continues the chain when the response arrives.
        	dialog = ToastUtils.showToastDialogNoClose(this.cordova.getActivity(),"正在绑定医生",1,true);
        	EyishengAPI.selectDoctor(doctorid,ValueStorage.getString("auth"), meAddHandler);
        }
        else if (action.equals("html5Log")) { 
        	String site = args.getString(0);
        	String site_action = args.getString(1);
        	L.e(site+"===="+site_action);
        	// The login state is sent as a number: 2 when logged in, 1 otherwise. The record call
        	// is handled by RecordHandler and reports nothing back to the page.
        	int isLogin;
        	if(ValueStorage.getBoolean("isLogin")){
        		 isLogin = 2;
        	} else {
        		isLogin = 1;
        	}
        	L.et("login", ValueStorage.getBoolean("isLogin", false)+"===="+isLogin);
        	EyishengAPI.record(ReadPhoneInfo.getInfo(), ReadPhoneInfo.getDeviceInfo(this.cordova.getActivity()), 10, 1, ValueStorage.getString("user_name"), isLogin, 2, 
        			site, site_action, ReadPhoneInfo.getTimeStemp(), new RecordHandler(this.cordova.getActivity()));
        }
        else if (action.equals("transfer")) { 
        	String type = args.getString(0);
        	String location = args.getString(1);
        	L.e(type+"========="+location);
        	// Type "0" opens doctor selection. Type "1" opens WebViewActivity with index 100. Any
        	// other type does nothing, but the action still returns true. The location argument is
        	// only logged.
        	if(type.equals("0")){
        		UIUtils.startActivity(this.cordova.getActivity(), SelectDoctorActivity.class);
        	} else if(type.equals("1")){
        		Bundle bundle = new Bundle();
        		bundle.putInt("index", 100);
        		UIUtils.startActivity(this.cordova.getActivity(), WebViewActivity.class,bundle);
        		
        	}
        	
        }
        else {
            // Returning false makes Cordova report an invalid action to the JavaScript caller.
            return false;
        }
        return true;
    }

    /**
     * Logs in again with the stored user name and password. mLoginHandler then refreshes the
     * stored session and reconnects IM, following the same path as the end of selectDoctor.
     */
    public void handleChangeDoctor() {
    	dialog = ToastUtils.showToastDialogNoClose(this.cordova.getActivity(),"正在处理，请稍后",1,true);
		EyishengAPI.login(ValueStorage.getString("user_name"), ValueStorage.getString("user_password"),
		mLoginHandler);
		
	}

	/**
	 * Shows a bottom sheet with share, save and cancel actions for a doctor's QR code. The share
	 * text and save URL are captured as final parameters for the listener.
	 */
	private void showShareDialog(final String doctorName, final String imageUrl,
			final String doctorUrl) {
    	
    	ShareDialog dialog = new ShareDialog(this.cordova.getActivity(), R.style.MyDialog, new ShareDialog.OnCustomDialogListener() {
			
		@Override
		public void setShareButton() {
			// With a doctor name, the text is the name, a fixed suffix and the URL. showShare then
			// pulls the link back out from the first "http", so the title URL is still doctorUrl.
			if(doctorName!=null) {
			showShare(doctorName+"医生的介绍[爱肝一生]"+doctorUrl);
			}
			else
			showShare(doctorUrl);
		}
			
		@Override
		public void setSaveButton() {
		     // Downloading must not run on the UI thread, so it goes through the AsyncTask. The
		     // result toast appears later in onPostExecute.
		     new SaveImage().execute(imageUrl);

		}

		@Override
		public void setCancelButton() {
			
		}
	});
		
	// After showing the dialog, its window is pinned to the bottom of the screen and stretched to
	// the full display width.
	dialog.show();
			/**
			 * 设置大小
			 */
			WindowManager windowManager = this.cordova.getActivity().getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.gravity = Gravity.BOTTOM;
			lp.width = display.getWidth();
			dialog.getWindow().setAttributes(lp);
			
		}
    
	private void showShare(String loadURL) {
    	// indexOf returns -1 when the text has no "http", and substring(-1) then throws. Callers
    	// must pass text containing a link.
    	String title=loadURL.substring(loadURL.indexOf("http"));
		OnekeyShare oks = new OnekeyShare();
    		// 关闭sso授权
    		oks.disableSSOWhenAuthorize();
    		// title标题，微信、QQ和QQ空间等平台使用
    		oks.setTitle("分享");
    		// titleUrl QQ和QQ空间跳转链接
    		oks.setTitleUrl(title);
    		// text是分享文本，所有平台都需要这个字段
    		oks.setText(loadURL);
    		// url在微信、微博，Facebook等平台中使用
    		oks.setUrl(loadURL);
    		// site是分享此内容的网站名称，仅在QQ空间使用
    		oks.setSite(this.cordova.getActivity().getString(com.wjq.R.string.app_name));
    		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
    		oks.setSiteUrl(title);
			Log.e("2222",title);

    		// 启动分享GUI
    		oks.show(this.cordova.getActivity());

		
	}

	/**
	 * Like showShare, but it uses the caller's title and attaches a network image. The full
	 * loadURL, not the cut-down one, goes to setTitleUrl.
	 */
	private void showShareWithImage(String loadURL,String img,String contentTitle) {
		// If loadURL starts with "http", title equals loadURL. The cut only changes anything when
		// text comes before the link.
		String title=loadURL.substring(loadURL.indexOf("http"));
		OnekeyShare oks = new OnekeyShare();
    	// 关闭sso授权
    	oks.disableSSOWhenAuthorize();
    	// title标题，微信、QQ和QQ空间等平台使用
    	oks.setTitle(contentTitle);
    	// titleUrl QQ和QQ空间跳转链接
    	oks.setTitleUrl(loadURL);
	    // text是分享文本，所有平台都需要这个字段
	    oks.setText(loadURL);
	    //分享网络图片
	   oks.setImageUrl(img);
	   // url在微信、微博，Facebook等平台中使用
	   oks.setUrl(loadURL);
	   // site是分享此内容的网站名称，仅在QQ空间使用
	   oks.setSite(this.cordova.getActivity().getString(com.wjq.R.string.app_name));
	   // siteUrl是分享此内容的网站地址，仅在QQ空间使用
	   oks.setSiteUrl(title);
	   Log.e("2222",title);
	   // 启动分享GUI
	   oks.show(this.cordova.getActivity());
	}
	
	/**
	 * 保存图片到本地相簿
	 */
	private void insertImage(File imageFile) {
		// Registers the saved file with the media store so gallery apps can list it. The _data
		// column points to the file's absolute path, and the MIME type is always image/jpeg
		// whatever the file's extension.
		ContentValues values = new ContentValues();
		values.put("_data", imageFile.toString());
		values.put("description", "save image ---");
		values.put("mime_type", "image/jpeg");
	
		ContentResolver resolver = this.cordova.getActivity().getContentResolver();
		resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	
	}

    
    /**
     * Downloads the image at params[0] into a folder on external storage, off the UI thread. It
     * returns a message string that onPostExecute shows as a toast.
     */
    private class SaveImage extends AsyncTask<String, Void, String> {  
        @Override  
        protected String doInBackground(String... params) {
        	String imgurl  = params[0];  
            String result;  
            try {  
            	String sdcard = Environment.getExternalStorageDirectory().toString();  
                File file = new File(sdcard + "/LanrovexDownload");  
                if (!file.exists()) {  
                    file.mkdirs();  
                }  
                int idx = imgurl.lastIndexOf("/");  
                String ext = imgurl.substring(idx);  
                File imageFile = new File(sdcard + "/LanrovexDownload/" + ext);  
                // An existing file with that name counts as already saved: no download is made,
                // and a different message is returned.
                if (!imageFile.exists()) {  
                	
                	InputStream inputStream = null;
                    URL url = new URL(imgurl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(20000);
                    // Only a 200 status is accepted. Any other status throws, and the catch below
                    // turns that into the failure message.
                    if (conn.getResponseCode() == 200) {
                          inputStream = conn.getInputStream();
                    } else {
                          throw new IOException("HTTP " + conn.getResponseCode());
                    }
                    byte[] buffer = new byte[4096];
                    int len = 0;
                    FileOutputStream outStream = new FileOutputStream(imageFile);
                    // Copies in 4 KB chunks until read returns -1 at end of stream.
                    while ((len = inputStream.read(buffer)) != -1) {
                            outStream.write(buffer, 0, len);
                    }
                    outStream.close();
                    result = "图片已保存至文件夹“LanrovexDownload”";  
                    // The file is registered with the media store only after it has been fully
                    // written and closed.
                    insertImage(imageFile);
                } else {  
                    result = "图片已保存";  
                }  
                  
            } catch (Exception e) {  
                // Any failure, whether network, storage, a bad URL or an HTTP status, yields the
                // same failure message.
                result = "保存失败！";  
            }  
  
            return result;  
        }  
  
        @Override  
        protected void onPostExecute(String result) {  
        	// Runs on the UI thread, so a toast can be shown here with the hosting activity as
        	// context.
        	Toast.makeText(AndroidPlugin.this.cordova.getActivity(), result,  Toast.LENGTH_SHORT).show();
        }  
    } 
    
    
    /**
     * Handles the bind-doctor response. Code "200" moves on to login and keeps the progress dialog
     * open. A different code, a parse error or a network failure dismisses the dialog and shows a
     * toast.
     */
    JsonHttpResponseHandler meAddHandler = new JsonHttpResponseHandler()  {
        @Override
        public void onSuccess(JSONObject response) {
        	super.onSuccess(response);
        	try {
        		// code is compared as a string, so a response without a code field throws
        		// JSONException and takes the failure branch.
        		if (!response.getString("code").equals("200"))  { 
        			if(dialog!=null) {
    					dialog.dismiss();
    				}
        			Toast.makeText(AndroidPlugin.this.cordova.getActivity(), response.getString("message"),Toast.LENGTH_SHORT).show();
        		} else {
        			// Binding changes server-side data only. Login is repeated to fetch the new
        			// doctor and contact list, and mLoginHandler then finishes the chain.
        			EyishengAPI.login(ValueStorage.getString("user_name"), ValueStorage.getString("user_password"),
        			mLoginHandler);
                }
        	} catch (JSONException e) {
        		if(dialog!=null) {
					dialog.dismiss();
        		}
        		Toast.makeText(AndroidPlugin.this.cordova.getActivity(), "绑定医生失败",Toast.LENGTH_SHORT).show();
        	}

        }
        
        // Both failure overloads do the same thing. Which one the library calls depends on whether
        // the error body parsed as JSON.
        @Override
        public void onFailure(Throwable e, JSONObject errorResponse) {
    		if(dialog!=null) {
    			dialog.dismiss();
    		}
    		Toast.makeText(AndroidPlugin.this.cordova.getActivity(), "绑定医生失败",Toast.LENGTH_SHORT).show();
        }
        
        @Override
        public void onFailure(Throwable error, String content) {
    		if(dialog!=null) {
    			dialog.dismiss();
    		}
    		Toast.makeText(AndroidPlugin.this.cordova.getActivity(), "绑定医生失败",Toast.LENGTH_SHORT).show();
        }
        
    };
    
    /**
     * Handles the login response after a bind or change of doctor. On success it saves the user
     * fields, rebuilds the contact maps and connects IM. Every failure clears isLogin and finishes
     * the hosting activity.
     */
    JsonHttpResponseHandler mLoginHandler = new JsonHttpResponseHandler()  {
        @Override
        public void onSuccess(JSONObject response) {
            super.onSuccess(response);
            try {
            	// The dialog is dismissed first, so the success and failure paths below both leave
            	// it closed.
            	if(dialog!=null) 
                	dialog.dismiss();
                // A code other than "200", or a user whose modelid is not 10, counts as a failed
                // patient login. The session is marked logged out and the activity closes.
                if (!response.getString("code").equals("200")) 
                {

                	ValueStorage.put("isLogin", false);
                	AndroidPlugin.this.cordova.getActivity().finish();
                	return;
                }
                JSONObject resUser = response.getJSONObject("user");
                if (!(resUser.getInt("modelid") == 10)) 

                {
                	ValueStorage.put("isLogin", false);
                	AndroidPlugin.this.cordova.getActivity().finish();
                	return;
                }
                // Each field is copied only if the key exists. A getString on a missing key would
                // throw and send the whole response to the catch.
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
                // Values are written to storage even if still null from a missing key. getAuth and
                // later calls then read these keys.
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
                // Stores the login time as epoch milliseconds.
                ValueStorage.put("last_login_time", System.currentTimeMillis());
                ValueStorage.put("issuing_time", mNextissuingtime);
				JSONArray resIMList = response.getJSONArray("im_list");
				try {
					// Starts from the cached contact file, so local entries survive. If reading
					// fails for any reason, it starts from an empty map.
					userInfoList = Utils.readContactInfo(AndroidPlugin.this.cordova.getActivity(),"patient.txt");
				}catch (Exception e){
					userInfoList=new HashMap<String, UserIMInfo>();
				}
				// Rebuilt from scratch on each login, so it reflects only this response.
				default_userInfoList=new HashMap<String, UserIMInfo>();
				for(int i=0;i<resIMList.length();i++){
					JSONObject imInfo = resIMList.getJSONObject(i);
					UserIMInfo info=new UserIMInfo();
					// Entries with a gid are groups and are keyed by gid. Other entries are people
					// and are keyed by userid. Person entries without userid make getString throw,
					// which aborts the login through the catch.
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
						// The same UserIMInfo object goes into both maps. A later change through
						// one map is visible through the other.
						userInfoList.put(imInfo.getString("gid"), info);
						default_userInfoList.put(imInfo.getString("gid"),info);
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
						userInfoList.put(imInfo.getString("userid"),info);
						default_userInfoList.put(imInfo.getString("userid"),info);
					}
				}
				// The shared map is cleared and refilled rather than replaced, so code holding a
				// reference to InWatchApp.info sees the new contents. default_info is instead
				// replaced by reference.
				InWatchApp.info.clear();
				InWatchApp.info.putAll(userInfoList);
                InWatchApp.default_info=default_userInfoList;
                try {
                    Utils.writeContactInfo(AndroidPlugin.this.cordova.getActivity(),"patient.txt",userInfoList);
                    Utils.writeContactInfo(AndroidPlugin.this.cordova.getActivity(),"patient_default.txt",default_userInfoList);
                }catch (Exception e){
                    e.printStackTrace();
               }
               // Saving the cache files may fail without stopping the login; the IM connection
               // still follows.
               InWatchApp.token = mToken;
               connectRongIM();




            } catch (JSONException e) {
                // JSON errors, including a missing im_list or userid, are treated like a failed
                // login: the dialog closes, the session is marked logged out and the activity
                // finishes.
                e.printStackTrace();
                if(dialog!=null)
                	dialog.dismiss();
                ValueStorage.put("isLogin", false);
            	AndroidPlugin.this.cordova.getActivity().finish();
            }
        }
        
        // Network or HTTP failures end the session the same way as a rejected login.
        @Override
        public void onFailure(Throwable e, JSONObject errorResponse) {
        	if(dialog!=null)
        		dialog.dismiss();
            ValueStorage.put("isLogin", false);
            AndroidPlugin.this.cordova.getActivity().finish();
        }
        
        @Override
        public void onFailure(Throwable error, String content) {
        	if(dialog!=null)
        		dialog.dismiss();
            ValueStorage.put("isLogin", false);
            AndroidPlugin.this.cordova.getActivity().finish();
        }
        
    };
    
    /**
     * Connects to the IM service with the token in storage rather than the mToken field. Token
     * refreshes from mHandler are therefore picked up on reconnect.
     */
    public void connectRongIM(){
		try {
			String mToken = ValueStorage.getString("token","");
			RongIM.connect(mToken, new RongIMClient.ConnectCallback() {
		
				@Override
				public void onTokenIncorrect() {
					Log.e("Connect:", "Login tokenIncorrect.>>>>>>>>>>");
					EyishengAPI.getToken(ValueStorage.getString("auth"), mHandler);
				}
		
				@Override
				public void onSuccess(String userId) {
					Log.e("Connect:", "Login successfully.>>>>>>>>>>"+userId);
					// Resets the retry counter, so a later disconnect starts retrying from the
					// beginning.
					connectRetry.reset();
					Toast.makeText(AndroidPlugin.this.cordova.getActivity(), "成功选择医生", Toast.LENGTH_SHORT).show();
					RongCloudEvent.getInstance().setOtherListener();
					// Closes doctor selection, the web view screen and the current activity,
					// returning the user past the whole selection flow.
					SelectDoctorActivity.getInstance().finish();
					WebViewActivity.getInstance().finish();
					AndroidPlugin.this.cordova.getActivity().finish();
					
				}
		
				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
					Log.e("Connect:", "Login error.>>>>>>>>>>");
					// On other errors, the reconnect is handed to connectRetry, which decides when
					// to call connectRongIM again.
					connectRetry.retry(new Runnable() {
						@Override
						public void run() {
							connectRongIM();
						}
					});
				
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}    
	}
    
    /**
     * Handles the token refresh requested in onTokenIncorrect. Only an integer code of 200 stores
     * the new token and reconnects. Other codes and parse errors end the attempt without
     * reconnecting.
     */
    JsonHttpResponseHandler mHandler = new JsonHttpResponseHandler()  {
        @Override
        public void onSuccess(JSONObject response) {
        	super.onSuccess(response);
        	try {
        		// Here code is read as an int, unlike the string comparison in the other handlers.
        		// A numeric string such as "200" is still accepted, because the JSON library
        		// converts it.
        		if (response.getInt("code") == 200) { 
        			ValueStorage.put("token", response.getString("token"));
                    connectRongIM();
                }
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
        
    };
    
}
