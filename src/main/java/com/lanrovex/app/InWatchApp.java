/*
 * Sets up the process at launch: it initialises the helper libraries, the image loader, the IM SDK
 * and the RongCloudEvent singleton, and builds the shared HttpCaller. It also holds process-wide
 * static state that the rest of the app reads and writes directly, such as tracked activities,
 * conversation lists, contact info maps, slide images and knowledge bitmaps. exitLogin clears the
 * stored login flag, opens the login screen and disconnects IM. Any uncaught exception on any
 * thread goes to uncaughtException, which finishes the tracked activities, starts WelcomeActivity
 * in a fresh task and kills the process.
 */
package com.lanrovex.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;

import com.Util.UIUtils;
import com.lanrovex.app.activity.LoginInWatchActivity;
import com.lanrovex.app.activity.WelcomeActivity;
import com.lanrovex.app.utils.FaceConversionUtil;
import com.model.SlideImageInfo;
import com.lanrovex.app.utils.UserIMInfo;
import com.lanrovex.app.network.HttpCaller;
import com.wjq.lib.util.BuildUtil;
import com.wjq.lib.util.DisplayUtil;
import com.wjq.lib.util.L;
import com.wjq.lib.util.ValueStorage;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InWatchApp extends Application implements Thread.UncaughtExceptionHandler{
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so that code reached from the init calls below can already use
		// InWatchApp.app.
		app=this;
		Thread.setDefaultUncaughtExceptionHandler(this);
		BuildUtil.init(this);
		DisplayUtil.init(this);
		ValueStorage.init(this);
		com.lanrovex.app.network.HttpRequestAPI.initHttpRequestApi(this);
		com.lanrovex.app.network.CommonAPI.initCommonApi(this);
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(this));
		RongIM.init(this);
		// Only creates the singleton; its IM listeners stay unregistered until setOtherListener is
		// called on it.
		RongCloudEvent.init(this);
		FaceConversionUtil.getInstace().getFileText(this);
		// RongCloudEvent's image loader uses this caller's disk cache and download helpers, so it
		// must exist before any knowledge images are fetched.
		caller=new HttpCaller(this);
		L.disableDebug();
	}
	  
	public static InWatchApp app=null;
	public static final String PATIENT="patient";
	public static List<Activity> list=new ArrayList<Activity>();
	public static List<String> chats_id=new ArrayList<String>(); 
	public static List<Conversation> chats=new ArrayList<Conversation>();
	public static List<Conversation> default_chats=new ArrayList<Conversation>();
	public static HashMap<String,UserIMInfo> info=new HashMap<String,UserIMInfo>();
	public static HashMap<String,UserIMInfo> default_info=new HashMap<String,UserIMInfo>();
	public static HashMap<String,UserIMInfo> unuse_info=new HashMap<String,UserIMInfo>();
	public static String token="";
	public static HttpCaller caller;
	public static ArrayList<SlideImageInfo> slideImageList=new ArrayList<SlideImageInfo>();
	public static boolean isCleanMessage=false;
	public static String[] knowledge_ids;
	public static Bitmap[] knowledge_Bitmaps;
	public static String DeviceId;
	public static org.json.JSONObject foodCombody;
	public static String headPath="";
	public static org.json.JSONObject mAcountInfo;
	/**
	 * 应用App退出登录
	 */
	@SuppressLint("NewApi")
	public static void exitLogin(Activity me) {
		ValueStorage.put("isLogin", false);
		UIUtils.startActivity(me, LoginInWatchActivity.class);
		// The null check avoids a crash if the IM SDK instance is not available when logging out.
		if(RongIM.getInstance()!=null)
		RongIM.getInstance().disconnect(false);
	}

	
	// 未捕获异常时关闭所有界面并重新启动应用
	@SuppressLint("NewApi")
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		for(Activity ac:list){
			// isDestroyed needs API 17, which is why the method suppresses NewApi; finishing an
			// already destroyed activity is skipped.
			if(!ac.isDestroyed()){
				ac.finish();
			}
		}
		Intent intent = new Intent(this,WelcomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		// Killing the process stops the crashed state from running on; the activity started just
		// above brings the app back up from the welcome screen.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

}
