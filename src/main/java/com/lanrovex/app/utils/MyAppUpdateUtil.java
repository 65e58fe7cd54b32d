/*
 * Singleton that asks the server for the latest app version and, when the reported version code
 * differs from the installed one, shows a dialog that can start and bind DownloadService to fetch
 * the new APK. getInstance swaps in the caller's context unless an update is running, and the
 * response handler, dialogs and service connection all read that shared context and mVersionInfo.
 * The context used to start the service is remembered separately so destory can unbind and stop
 * through the same one. destory then clears the contexts and drops the singleton, so the next
 * getInstance builds a fresh object.
 */
package com.lanrovex.app.utils;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.Toast;

import com.lanrovex.app.InWatchApp;
import com.lanrovex.app.R;
import com.lanrovex.app.data.model.VersionInfo;
import com.lanrovex.app.network.CommonAPI;
import com.lanrovex.app.service.DownloadService;
import com.wjq.lib.http.JsonHttpResponseHandler;
import com.wjq.lib.util.BuildUtil;
import com.wjq.lib.util.L;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAppUpdateUtil {

	/**
	 * Shared instance, set back to null by destory.
	 */
	private static MyAppUpdateUtil appUpdateUtil = null;
	/**
	 * Static, so it keeps its value after destory; it becomes true once the user taps update in
	 * either dialog.
	 */
	private static boolean haveNewVersion = false;
	private Context context ;
	private VersionInfo mVersionInfo = null;

	private DownloadService.DownloadBinder binder;// 服务
	private boolean isBinded;
	
	private boolean isUpdating = false ;
	private boolean isDownloaded = false;
	
	public boolean needToast = false ;
	

	/**
	 * Context that started and bound DownloadService; destory prefers it over context, which
	 * getInstance may have replaced since then.
	 */
	private Context binderServiceContext = null;
	
	
	/**
	 * Creates the instance on first use; the stored context is replaced only while isUpdating is
	 * false, so a running update keeps the context it began with.
	 */
	public static MyAppUpdateUtil getInstance(Context context){
		if (appUpdateUtil == null) {
			appUpdateUtil = new MyAppUpdateUtil();
		}
		
		if(!appUpdateUtil.isUpdating)
			appUpdateUtil.context = context;
		
		return appUpdateUtil;
	}
	
	/**
	 * Does nothing while isUpdating is true; the result arrives asynchronously in
	 * mResponseHandler.
	 */
	public void checkNewAppVersion(){
		if(!isUpdating){
			CommonAPI.updateVersion("0","0",mResponseHandler);
		}
	}
	
	/**
	 * Reads the "android_patient" object; any code that is not equal to the installed one, higher
	 * or lower, opens the dialog. A malformed response is only printed, with no toast.
	 */
	private JsonHttpResponseHandler mResponseHandler = new JsonHttpResponseHandler() {
		
		@Override
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			L.d(response.toString());
			try {
				JSONObject jsonObject = response.getJSONObject("android_patient");
				if (jsonObject.getInt("apkVersionCode") != BuildUtil.getAppVersionCode()) {
					String des = jsonObject.getString("apkUpdateContent");
					String app_version = jsonObject.getString("apkVersionName");
					
					// mVersionInfo must be filled before the dialog opens, because the update
					// button reads its URL.
					mVersionInfo = new VersionInfo();
					mVersionInfo.setUpGradeUrl(jsonObject.getString("apkDownloadUrl"));
					showAlert(app_version, des);
				}
				else if(needToast == true){
					Toast.makeText(context, R.string.latest_version, Toast.LENGTH_SHORT).show();
				
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} 

		}
		// Failures are silent unless needToast was set by the caller.
		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			if(needToast)
				Toast.makeText(context, R.string.get_update_fail, Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onFailure(Throwable error, String content) {
			
			if(needToast)
			Toast.makeText(context, R.string.get_update_fail, Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * The title gets the version name passed in appended; the positive button starts the service
	 * and then binds it through conn, and the negative button only dismisses.
	 */
	protected void showAlert(String versionCode,String des) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(InWatchApp.app.getResources().getString(R.string.latest_version3) + versionCode)
		.setMessage(InWatchApp.app.getResources().getString(R.string.new_version_hint) + des)
		.setPositiveButton(InWatchApp.app.getResources().getString(R.string.update), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						haveNewVersion = true;
						
						Intent it = new Intent(context, DownloadService.class);
						it.putExtra("versionInfo", mVersionInfo);
						it.putExtra("updateUrl", mVersionInfo.getUpGradeUrl());
						
						binderServiceContext = context;
						// Starting before binding keeps the service running after destory unbinds,
						// until it is stopped.
						context.startService(it);
						context.bindService(it, conn, Context.BIND_AUTO_CREATE);
						
					}
				})
		.setNegativeButton(InWatchApp.app.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
				});
		alert.create().show();
	}
	
	 /**
	  * Keeps the binder for destory's cancel check and tracks whether a binding is live.
	  */
	 private ServiceConnection conn = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
				isBinded = false;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// 下载服务
				binder = (DownloadService.DownloadBinder) service;
				System.out.println("服务启动!!!");
				isBinded = true;
			}
		};
	/**
	 * Same flow as showAlert, but the dialog cannot be cancelled and has no negative button;
	 * nothing is shown when context is null.
	 */
	protected void showForceUpdateAlert(String versionCode,String des) {
		if(context!=null){
			AlertDialog.Builder alert = new AlertDialog.Builder(context);
			alert.setTitle(InWatchApp.app.getResources().getString(R.string.latest_version3) + versionCode)
			.setMessage(InWatchApp.app.getResources().getString(R.string.new_version_hint) + des).setCancelable(false)
			.setPositiveButton(InWatchApp.app.getResources().getString(R.string.update), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							haveNewVersion = true;
							
							Intent it = new Intent(context, DownloadService.class);
							it.putExtra("versionInfo", mVersionInfo);
							it.putExtra("updateUrl", mVersionInfo.getUpGradeUrl());
							
							binderServiceContext = context;
							context.startService(it);
							context.bindService(it, conn, Context.BIND_AUTO_CREATE);
							
						}
					});
			alert.create().show();
		}
	}

	/**
	 * Each step has its own try so a failed unbind still lets the stop check and the cleanup run;
	 * the service is stopped only when the binder reports it was cancelled.
	 */
	public void destory(){
		Context ct = context;
		if(binderServiceContext!=null){
			ct = binderServiceContext;
		}
		try {
			if (isBinded) {
				System.out.println(" onDestroy   unbindservice");
				ct.unbindService(conn);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try{
			if (binder!=null&&binder.isCanceled()) {
				System.out.println(" onDestroy  stopservice");
				Intent it = new Intent(ct, DownloadService.class);
				ct.stopService(it);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		this.context = null;
		this.binderServiceContext = null;

		appUpdateUtil = null;
	
	}
	
	
	
	
	
	public static boolean isHaveNewVersion() {
		return haveNewVersion;
	}
	public VersionInfo getmVersionInfo() {
		return mVersionInfo;
	}
	/**
	 * isUpdating and isDownloaded are changed only through these setters, never by this class
	 * itself.
	 */
	public boolean isUpdating() {
		return isUpdating;
	}
	public void setUpdating(boolean isUpdating) {
		this.isUpdating = isUpdating;
	}
	public boolean isDownloaded() {
		return isDownloaded;
	}
	public void setDownloaded(boolean isDownloaded) {
		this.isDownloaded = isDownloaded;
	}
	
	
	
	
}
