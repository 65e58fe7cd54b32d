/*
 * Cordova screen that shows a doctor page from the bundled web app. initData takes the doctor id
 * from the DoctorListInfo "info" extra or, failing that, the "doctorid" string extra. It picks the
 * doctor-info route when the "address" extra equals "devil//li", as ConversationListActivity
 * sends, and the doctor-selected route otherwise. The page loads only when a network is available.
 */
package com.lanrovex.app.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.lanrovex.app.R;
import com.lanrovex.app.data.user.model.DoctorListInfo;
import com.umeng.analytics.MobclickAgent;
import com.wjq.lib.util.NetUtil;

import org.apache.cordova.CordovaActivity;

public class DoctorSelectWebViewActivity extends CordovaActivity {
	private String loadURL = "";
	private String doctorid;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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

	private void initData() {
		
		DoctorListInfo info = (DoctorListInfo) this.getIntent().getExtras().get("info");
		doctorid = info != null ? info.getUserid() : getIntent().getStringExtra("doctorid");
		String address = "";
		// An exception here is swallowed and address stays "", which selects the doctor-selected
		// route.
		try {
			address = this.getIntent().getExtras().getString("address");
		} catch (Exception e) {

		}

		if (address != null && address.equals("devil//li")) {
			// Example: doctorid "12" gives ".../doctor-info/12".
			loadURL = "file:///android_asset/www/index.html#/tab/me/doctor-info/" + doctorid;
		} else {
			// Example: doctorid "12" gives ".../doctor-selected/12/true".
			loadURL = "file:///android_asset/www/index.html#/tab/me/doctor-selected/" + doctorid + "/true";
		}

		if (!NetUtil.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(this, getResources().getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();
		} else {

			loadUrl(loadURL);
		}
	}

	

}
