/*
 * Cordova screen that loads a page chosen by the "id" intent extra. initData turns the id into a
 * URL. Ids starting with "activity" load nothing; ids starting with "url" load the text after a
 * four-character "url:" prefix plus the stored user id; any other id is appended to an asset
 * route. Nothing loads without a network.
 */
package com.lanrovex.app.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.Toast;

import com.lanrovex.app.R;
import com.umeng.analytics.MobclickAgent;
import com.wjq.lib.util.NetUtil;
import com.wjq.lib.util.ValueStorage;

import org.apache.cordova.CordovaActivity;

public class DetailActivity extends CordovaActivity {
	private String loadURL = "";
	private String id = "0";
	private Dialog dialog = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		id = this.getIntent().getExtras().getString("id");
		initData();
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

	private void initData(){
		String mUserId = ValueStorage.getString("user_id", "");
		// A logged-out user gets an empty user id even if one is stored.
		if(!ValueStorage.getBoolean("isLogin")){
			mUserId = "";
		}
		if(id.startsWith("activity")){
			
		}else{
			if(id.startsWith("url")){
				// Example: id "url:page?uid=" with user id 7 gives "page?uid=7".
				loadURL = id.substring("url:".length()) + mUserId;
			}else{
				loadURL = "file:///android_asset/www/index.html#/tab/discover/act/" + id;
			}
			
			if(!NetUtil.isNetworkAvailable(getApplicationContext())) {
				Toast.makeText(this, getResources().getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();
			} else {
				loadUrl(loadURL);
			}
		}
	}
	
	
}
