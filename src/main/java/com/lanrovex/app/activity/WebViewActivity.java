/*
 * Hosts the app's Cordova web UI and picks the page from the integer "index" extra. onCreate
 * stores the instance and calls initData, which maps the index to a hash route inside the bundled
 * asset page or to a remote address, then loads it only when the network is available and
 * otherwise shows a toast. onResume reads the stored "ref" flag; when it is set, it runs the
 * page's Native.refresh() script and clears the flag, so each setting triggers one refresh.
 */
package com.lanrovex.app.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.wjq.lib.util.NetUtil;
import com.wjq.lib.util.ValueStorage;

import org.apache.cordova.CordovaActivity;

public class WebViewActivity extends CordovaActivity {

	private String loadURL = "";
	private static WebViewActivity mWebViewInstance = null;
	/**
	 * Defaults to 0, which selects the service route when the extra is absent.
	 */
	private int currentIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWebViewInstance = this;
		this.initData();

	}

	/**
	 * 单例
	 */
	public static WebViewActivity getInstance() {
		if (null == mWebViewInstance) {
			synchronized (WebViewActivity.class) {
				if (null == mWebViewInstance) {
					mWebViewInstance = new WebViewActivity();
				}
			}
		}
		return mWebViewInstance;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The "ref" flag is written elsewhere and consumed here; it is reset to false right after
		// the refresh.
		boolean isResume = ValueStorage.getBoolean("ref");
		if (isResume) {
			refresh();
			ValueStorage.put("ref", false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 初始化数据
	private void initData() {
		// The intent must carry an extras bundle, since getExtras() is used without a null check.
		currentIndex = getIntent().getExtras().getInt("index", 0);
		// Indices without a branch, such as 3 or 12, leave loadURL at its initial value.
		if (currentIndex == 0) {
			loadURL = "file:///android_asset/www/index.html#/tab/me/service";
		} else if (currentIndex == 1) {// 我的钱包
			loadURL = "file:///android_asset/www/index.html#/tab/me/wallet";
		} else if (currentIndex == 2) {
			loadURL = "file:///android_asset/www/index.html#/tab/me/info";
		} else if (currentIndex == 4) {// 预约挂号
			loadURL = "file:///android_asset/www/index.html#/tab/me/reservation";
		} else if (currentIndex == 5) {// 眼健康计划
			loadURL = "file:///android_asset/www/index.html#/tab/home/plan";
		} else if (currentIndex == 6) {// 我的医生
			loadURL = "file:///android_asset/www/index.html#/tab/me/doctor";
		} else if (currentIndex == 7)// 眼护士
		{
			loadURL = "file:///android_asset/www/index.html#/tab/me/assistant";
		} else if (currentIndex == 8) {
			loadURL = "file:///android_asset/www/index.html#/tab/me/qa";// 常见问题
		} else if (currentIndex == 9) {
			loadURL = "file:///android_asset/www/index.html#/tab/me/reward";// 奖品列表
		} else if (currentIndex == 10) {
			loadURL = "file:///android_asset/www/index.html#/tab/me/reward/1";// 我的奖品
		} else if (currentIndex == 11) {
			loadURL = "http://www.wenjuan.com/s/3am6ri/";
		} else if (currentIndex == 241) {
			// For index 241, the address is the "uri" extra followed directly by "uid=" and the
			// stored user id, so the uri must already end with its query separator. When "isLogin"
			// is false, the id is blanked and the result ends in "uid=". Any exception resets
			// loadURL.
			try {
				// 获取url
				String mUserId = ValueStorage.getString("user_id", "");
				boolean mAutoLogin = ValueStorage
						.getBoolean("isLogin");
				if (!mAutoLogin) {
					mUserId = "";
				}
				loadURL = getIntent().getExtras().getString("uri")
						+ "uid="
						+ mUserId;
			} catch (Exception e) {
				loadURL = "";
			}
		} else if (currentIndex == 242) {// 转诊就医
			loadURL = "file:///android_asset/www/index.html#/tab/me/visit";
		} else if (currentIndex == 243) {// 我要转诊
			loadURL = "file:///android_asset/www/index.html#/tab/home/referral";
		} else if (currentIndex == 244) {
			loadURL = "file:///android_asset/www/index.html#/tab/home/plan";
		} else if (currentIndex == 245) {// 活动
			loadURL = "file:///android_asset/www/index.html#/tab/discover/act";
		} else if (currentIndex == 246) {// 眼保健操
			loadURL = "file:///android_asset/www/index.html#/tab/discover/game";
		} else if (currentIndex == 247) {// 周边医院
			loadURL = "file:///android_asset/www/index.html#/tab/discover/hospital";
		} else if (currentIndex == 248) {// 小知识
			loadURL = "file:///android_asset/www/index.html#/tab/discover/knowledge";
		} else if (currentIndex == 249) {// 药材百科
			loadURL = "file:///android_asset/www/index.html#/tab/discover/medicine";
		} else if (currentIndex == 31) {
			loadURL = "file:///android_asset/www/index.html#/tab/discover/story";
		} else if (currentIndex == 47) {// 抽奖活动结果
			// String concatenation turns a missing "code" extra into the text "null" at the end of
			// the route.
			String rubyCode = getIntent().getExtras().getString("code");
			loadURL = "file:///android_asset/www/index.html#/tab/me/bonus-result/"
					+ rubyCode;
		} else if (currentIndex == 100) {
			loadURL = "file:///android_asset/www/index.html#tab/me/visit";
		}
		boolean isConnected = NetUtil
				.isNetworkAvailable(getApplicationContext());
		// When offline, nothing is loaded and this class does not retry; the page stays blank
		// until the activity is created again.
		if (!isConnected) {
			Toast.makeText(WebViewActivity.this, "网络不可用", Toast.LENGTH_SHORT)
					.show();
		} else {
			loadUrl(loadURL);
		}
	}

	public void refresh() {
		// Runs the page's Native.refresh() function through the Cordova appView, which exists only
		// after CordovaActivity's own setup has run.
		appView.sendJavascript("javascript:Native.refresh()");
	}
}
