package com.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.lanrovex.app.network.CommonAPI;
import com.wjq.lib.http.JsonHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查应用更新：服务器返回 {"android_<type>": {apkVersionCode, apkVersionName, apkUpdateContent,
 * apkDownloadUrl}}，版本号大于本机时提示下载。isAuto 为 false 时已是最新版本也会提示。
 */
public class AppUpdateService {

	public void checkAppUpdate(final Context context, final boolean isAuto, final String type) {
		CommonAPI.initCommonApi(context.getApplicationContext());
		CommonAPI.updateVersion("0", "0", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				try {
					JSONObject version = response.getJSONObject("android_" + type);
					PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
					if (version.getInt("apkVersionCode") > pi.versionCode) {
						showUpdate(context, version);
					} else if (!isAuto) {
						Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void showUpdate(final Context context, JSONObject version) throws JSONException {
		final String url = version.getString("apkDownloadUrl");
		new AlertDialog.Builder(context)
				.setTitle("发现新版本 " + version.getString("apkVersionName"))
				.setMessage(version.getString("apkUpdateContent"))
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}
