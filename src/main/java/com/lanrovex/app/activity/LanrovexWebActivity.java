/*
 * An Android activity that shows the logged-in user's server pages in one WebView, set inside a
 * slide menu with a user panel and a row of bottom buttons. Intent extras choose the first page: a
 * URL on the app host gets the stored auth token appended, and any other URL is handed to an
 * outside viewer. Menu items and buttons then either reload the same WebView through upDataWeb or
 * start other activities. The loading dialog created in initView is shown and dismissed by the web
 * client callbacks, so initView must run before initData. Page scripts call back into the activity
 * through the "me" bridge.
 */
package com.lanrovex.app.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.aretha.slidemenu.SlideMenu;
import com.lanrovex.app.BaseActivity;
import com.lanrovex.app.InWatchApp;
import com.lanrovex.app.R;
import com.lanrovex.app.data.model.UserInfo;
import com.lanrovex.app.network.HttpManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.wjq.lib.util.BuildUtil;
import com.wjq.lib.util.ImageUtil;
import com.wjq.lib.util.L;
import com.wjq.lib.util.NetUtil;
import com.wjq.lib.util.ToastUtils;

import io.rong.imkit.RongIM;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class LanrovexWebActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = LanrovexWebActivity.class.getSimpleName();

	private SlideMenu mSlideMenu;

	// 展示公告消息的webview
	private WebView noticesWebView = null;
	/**
	 * Start URL from the intent with the query string added; it stays empty when the extra is
	 * missing or points off the app host.
	 */
	private String loadURL = "";
	/**
	 * Intent extra; 0 shows the fixed my_archives title, and any other value shows the "title"
	 * extra.
	 */
	private int contentType = 0;

	/**
	 * One loading dialog, created in initView. initData, upDataWeb, the handler and the web client
	 * all call it without a null check, so it must exist before any page loads.
	 */
	private Dialog dialog = null;

	private ImageView userHeader = null;
	private TextView userNameTv = null;

	private Timer timer;

	/** 标题 */
	private TextView titleTextview;

	
	/**
	 * The URL this activity last passed to loadUrl, query included. onBackPressed compares the
	 * WebView's original URL with it to choose between finishing and going back.
	 */
	private String mCurrentUrl = "";

	/**
	 * Created during construction on the main thread, so its runnables run on the UI thread. A
	 * message with what == 1 dismisses the loading dialog.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				dialog.dismiss();
			}
			super.handleMessage(msg);
		};
	};

	private long timeout = 10000;
	/**
	 * Avatar load options: launcher icon for an empty URI, memory and disk caching, and a 100 ms
	 * fade-in.
	 */
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "oncreate");
		setContentView(R.layout.activity_main);
		// Built before initView, because initUserMore already uses these options to load the
		// avatar.
		options = new DisplayImageOptions.Builder()
				 .showImageForEmptyUri(R.drawable.ic_launcher)
				 .cacheInMemory(true)
				 .cacheOnDisc(true)
				 .displayer(new FadeInBitmapDisplayer(100))
				 .build();
		initView();
		initData();
		// Loads the avatar again and sets the name after 20 ms. The loader listener draws nothing
		// while userHeader's measured height is 0, so an early first load can be lost.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// The literal text "null" is treated the same as having no photo.
				if (!TextUtils.isEmpty(UserInfo.loginUser.userPhoto) && !UserInfo.loginUser.userPhoto.equals("null")) {
					ImageLoader.getInstance().loadImage(UserInfo.loginUser.userPhoto, options, imgLoaderListener);
				}
				userNameTv.setText(UserInfo.loginUser.userName);
			}
		}, 20);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void initView() {
		mSlideMenu = (SlideMenu) findViewById(R.id.slideMenu);
		mSlideMenu.isScroll = false;
		// The views found below live in these inflated layouts, so all three must be inflated
		// before any findViewById call.
		setSlideRole(R.layout.activity_web_notices);
		setSlideRole(R.layout.layout_user_more);
		setSlideRole(R.layout.layout_custom_new);
		noticesWebView = (WebView) findViewById(R.id.notices_webview);
		// Hidden until onPageFinished first reveals it, so a blank or half-loaded page is never
		// shown.
		noticesWebView.setVisibility(View.GONE);
		noticesWebView.getSettings().setJavaScriptEnabled(true);
		noticesWebView.setWebChromeClient(new WebChromeClient());
		noticesWebView.setWebViewClient(new NoticesWebViewClient());
		// Exposes this activity to page JavaScript as "me". On API 17 and above, only methods
		// annotated @JavascriptInterface, here startChat, can be called from the page.
		noticesWebView.addJavascriptInterface(this, "me");
		titleTextview = (TextView) findViewById(R.id.tv_title);
		// 底部导航按钮
		findViewById(R.id.add_diet_btn).setOnClickListener(this); // 添加饮食
		findViewById(R.id.inspection_report_btn).setOnClickListener(this); // 检查报告
		findViewById(R.id.self_check_btn).setOnClickListener(this); // 自我检测
		findViewById(R.id.sport_record_btn).setOnClickListener(this); // 运动
		// 初始化用户信息
		initUserMore();
		// 左右侧滑菜单
		findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mSlideMenu.isOpen()) {
					mSlideMenu.open(false, true);
				} else {
					mSlideMenu.close(true);
				}
			}
		});
		findViewById(R.id.iv_right).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mSlideMenu.isOpen()) {
					mSlideMenu.open(true, true);
				} else {
					mSlideMenu.close(true);
				}
			}
		});
		
		// Dismisses any earlier dialog, so the field refers to the only loading dialog.
		if(dialog != null){
			dialog.dismiss();
		}
		
		dialog = ToastUtils.showToastDialogNoClose(LanrovexWebActivity.this, getResources().getString(R.string.loading), 1, true);
	}

	/**
	 * Inflates res and attaches it as a child of the slide menu. It does nothing while mSlideMenu
	 * is still null.
	 */
	public void setSlideRole(int res) {
		if (mSlideMenu != null) {
			getLayoutInflater().inflate(res, mSlideMenu, true);
		}
	}

	/**
	 * Example: a "loadURL" extra on the app host becomes that URL +
	 * "?auth=<token>&device=android&android_version=<version>". An off-host URL opens in an
	 * outside app, and the WebView is then given the empty loadURL. With no network, nothing is
	 * loaded and mCurrentUrl stays "".
	 */
	private void initData() {
		Intent in = getIntent();
		contentType = in.getIntExtra("contentType", 0);
		String _loadURL = in.getStringExtra("loadURL");
		if (TextUtils.isEmpty(_loadURL)) {
			loadURL = "";
		} else if (!isAppHost(_loadURL)) {
			loadURL = "";
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(_loadURL)));
		} else {
			SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
			loadURL = _loadURL + "?auth=" + sp.getString("auth", "") + "&device=android&android_version="
					+ BuildUtil.getAppVersionName();
		}
		if (!NetUtil.isNetworkAvailable(this.getApplicationContext())) {
			dialog.dismiss();
			Toast.makeText(this, getResources().getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();
		} else {
			mCurrentUrl = loadURL;
			Log.i("2222", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>loadURL == " + loadURL);
			noticesWebView.loadUrl(loadURL);
		}
		String title = in.getStringExtra("title");
		if (contentType == 0) {
			titleTextview.setText(R.string.my_archives);
		} else {
			titleTextview.setText(title);
		}
	}

	/**
	 * Compares only the hosts, ignoring case. A URL with no parsable host, or a HttpManager.host
	 * with none, gives false.
	 */
	private static boolean isAppHost(String url) {
		String host = Uri.parse(url).getHost();
		String appHost = Uri.parse(String.valueOf(HttpManager.host)).getHost();
		return host != null && appHost != null && host.equalsIgnoreCase(appHost);
	}

	/**
	 * Reloads the WebView in place. When contentType is 2 (the doctor page), the URL is used
	 * unchanged. Otherwise auth and device are appended, but not android_version. The parameter
	 * hides the loadURL field, and that field is not changed.
	 */
	private void upDataWeb(String loadURL, String title, int contentType) {
		if (!NetUtil.isNetworkAvailable(this.getApplicationContext())) {
			dialog.dismiss();
			Toast.makeText(this, getResources().getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();
		} else {
			SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
			if(contentType != 2){
				loadURL = loadURL + "?auth=" + sp.getString("auth", "") + "&device=android";
			}
			mCurrentUrl = loadURL;
			Log.i("2222", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>loadURL == " + loadURL);
			noticesWebView.loadUrl(loadURL);
		}
		if (contentType == 0) {
			titleTextview.setText(R.string.my_archives);
		} else {
			titleTextview.setText(title);
		}
	}

	/**
	 * Looks up the user panel views, wires every entry to userMoreOnClickListener, and makes the
	 * first avatar load attempt.
	 */
	private void initUserMore() {
		UserInfo loginUser = UserInfo.loginUser;
		userHeader = (ImageView) findViewById(R.id.to_user_info);
		userHeader.setOnClickListener(userMoreOnClickListener);

		userNameTv = (TextView) findViewById(R.id.user_name_tv);

		findViewById(R.id.to_my_bracelet).setOnClickListener(userMoreOnClickListener);
		findViewById(R.id.dietsport).setOnClickListener(userMoreOnClickListener);
		findViewById(R.id.myarchives).setOnClickListener(userMoreOnClickListener);
		findViewById(R.id.myhealth).setOnClickListener(userMoreOnClickListener);
		findViewById(R.id.mydoctor).setOnClickListener(userMoreOnClickListener);
		findViewById(R.id.healthconsult).setOnClickListener(userMoreOnClickListener);
		findViewById(R.id.mymessage).setOnClickListener(userMoreOnClickListener);
		findViewById(R.id.to_settings).setOnClickListener(userMoreOnClickListener);
		if (!TextUtils.isEmpty(UserInfo.loginUser.userPhoto) && !UserInfo.loginUser.userPhoto.equals("null")) {
			ImageLoader.getInstance().loadImage(UserInfo.loginUser.userPhoto, options, imgLoaderListener);
		}
	}

	/**
	 * Each entry either closes the menu and loads a page in this WebView, or sets an intent that
	 * is started with the slide-in animation. Settings is started for a result with request code 0
	 * and returns early, so it is not started a second time below.
	 */
	private View.OnClickListener userMoreOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			Intent in = null;
			switch (v.getId()) {
			case R.id.to_user_info:
				in = new Intent(LanrovexWebActivity.this, MyInfoActivity.class);
				break;
			case R.id.myarchives:
				mSlideMenu.close(true);
				upDataWeb(HttpManager.host + HttpManager.myinfo, getString(R.string.my_archives), 1);
				break;
			case R.id.myhealth:
				mSlideMenu.close(true);
				upDataWeb(HttpManager.host + HttpManager.myhealth, getString(R.string.my_health), 1);
				break;
			case R.id.dietsport:
				in = new Intent(LanrovexWebActivity.this, DietSportActivity.class);
				break;
			case R.id.mydoctor:
				mSlideMenu.close(true);
				upDataWeb(HttpManager.host + HttpManager.mydoctor, getString(R.string.my_doctor), 2);
				break;
			case R.id.healthconsult:
				mSlideMenu.close(true);
				upDataWeb(HttpManager.host + HttpManager.healthknonalage, getString(R.string.health_consult), 1);
				break;
			case R.id.mymessage:
				mSlideMenu.close(true);
				upDataWeb(HttpManager.host + HttpManager.mymessage, getString(R.string.my_message), 1);
				break;
			case R.id.to_my_bracelet:
				in = new Intent(LanrovexWebActivity.this, AboutWatchActivity.class);
				break;
			case R.id.to_settings:
				in =  new Intent(LanrovexWebActivity.this, SettingsActivity.class);
				startActivityForResult(in, 0);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				return;
			}
			if (in != null) {
				startActivity(in);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		}
	};

	/**
	 * Only onLoadingComplete does anything. A failed or cancelled load leaves the current avatar
	 * in place.
	 */
	private ImageLoadingListener imgLoaderListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			L.d("mAvatar.getMeasuredHeight():" + userHeader.getMeasuredHeight());
			if (loadedImage != null && userHeader.getMeasuredHeight() > 0) {
				// Scales to a square whose side is the view's measured height, then crops it round
				// with a white border whose radius is half that side.
				Bitmap btm = Bitmap.createScaledBitmap(loadedImage, userHeader.getMeasuredHeight(), userHeader.getMeasuredHeight(), false);
				Bitmap btm1 = ImageUtil.toRoundBitmapWitchBord(btm, btm.getWidth() / 2, Color.WHITE);
				// createScaledBitmap can return the source itself when the size already matches.
				// The check keeps the loader's own bitmap from being recycled.
				if (btm != loadedImage) {
					btm.recycle();
				}
				userHeader.setImageBitmap(null);
				userHeader.setImageBitmap(btm1);
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	};

	/**
	 * Keeps the loading dialog in step with page loads and keeps navigation on the app host inside
	 * this WebView.
	 */
	class NoticesWebViewClient extends WebViewClient {

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			dialog.dismiss();
			super.onReceivedError(view, errorCode, description, failingUrl);
			Log.d("furuiweb", "test-----------" + description);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// The base WebViewClient cancels the load on an SSL error, so the dialog is closed
			// first.
			dialog.dismiss();
			super.onReceivedSslError(view, handler, error);
		}

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
			L.d("");
			// Uses a plain prefix check on the HttpManager.host string, unlike the host comparison
			// in isAppHost. Any non-matching link opens in an outside app.
			if (!url.startsWith(HttpManager.host)) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}
			// Same-host links load in this view. Returning true in both branches means the WebView
			// never follows a link by itself.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					view.loadUrl(url);
				}
			});
			
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
			// Shown on every page start, including redirects. A page under "/account/login" means
			// the session has ended, so the user is asked to log in again and exitLogin runs on
			// confirm.
			dialog.show();
			super.onPageStarted(view, url, favicon);
			Log.d("furuiweb", "start-----------" + url);
			if(url.contains("/account/login")) {
				new AlertDialog.Builder(LanrovexWebActivity.this)  
		          .setTitle(getResources().getString(R.string.app_name)) 
		          .setMessage("\r\n" + "您的登陆已经失效，为了您的账户安全，请您重新登陆。" + "\r\n")  
		          .setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@SuppressLint("NewApi") @Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						InWatchApp.exitLogin(LanrovexWebActivity.this);
					}
				})
		          .show();
				
			}
		};

		@Override
		public void onPageFinished(WebView view, String url) {
			// The first finished page makes the WebView visible. Later loads only close the
			// dialog.
			noticesWebView.setVisibility(View.VISIBLE);
			dialog.dismiss();
			super.onPageFinished(view, url);
			Log.d("furuiweb", "over-----------" + url);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			L.d("");
			super.onLoadResource(view, url);
		}

		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			// The back key steps back through WebView history while there is any. Otherwise the
			// default handling applies.
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && view.canGoBack()) {
				view.goBack();
				return true;
			} else {
				return super.shouldOverrideKeyEvent(view, event);
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onresume");
	}

	final class DemoJavaScriptInterface {
		/**
		 * Shows a long "call succeeded" toast.
		 */
		public void openWx() {
			Toast.makeText(LanrovexWebActivity.this, "调用成功", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Bottom bar buttons. Inspection report and self check reload the WebView, while diet and
	 * sport open their own activities.
	 */
	@Override
	public void onClick(View v) {
		Intent in = new Intent();
		
		switch (v.getId()) {
		// 自我检测
		case R.id.self_check_btn:
			mSlideMenu.close(true);
			upDataWeb(HttpManager.host + HttpManager.owncheck, getString(R.string.self_check), 1);
			break;

		// 添加饮食
		case R.id.add_diet_btn: 
			 
			SharedPreferences spf =getSharedPreferences("user", MODE_PRIVATE);
			// Stored as "<food JSON>&<epoch millis>" under "combo" plus the user id. If it was
			// saved on today's local date (yyyy-MM-dd), the JSON goes to InWatchApp.foodCombody
			// and AddDietRecordActivity opens with request code 100. If not, or if nothing is
			// stored, the cookbook picker opens.
			String combo=spf.getString("combo"+UserInfo.loginUser.userId, "");
			if(combo!=null&&!combo.equals("")){
				String[] str=combo.split("&");
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
				String currentTime=sdf.format(new Date());
				String time=sdf.format(new Date(Long.valueOf(str[1])));
				if(time.equals(currentTime)){
					// If the JSON fails to parse, foodCombody is left as it was and the diet
					// record screen still opens.
					try {
						InWatchApp.foodCombody=new JSONObject(str[0]);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					 in.setClass(this, AddDietRecordActivity.class);
				     startActivityForResult(in, 100);
				     overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				} else{
					startActivity(new Intent(this,SelectedCookBookActivity.class));
				}
		     }else {
				 startActivity(new Intent(this,SelectedCookBookActivity.class));

		     }

			break;

		// 检查报告
		case R.id.inspection_report_btn:
			
			mSlideMenu.close(true);
			upDataWeb(HttpManager.host + HttpManager.addreport, getString(R.string.inspection_report), 1);
			break;
		
		// 添加运动
		case R.id.sport_record_btn:
			
			    // Opens the sport record screen with the same slide-in animation as the other
			    // forward moves.
			    Intent in1 = new Intent(LanrovexWebActivity.this, AddSportRecordActivity.class);
			    startActivity(in1);
			    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		   
			break;	
		
		}
		
	}

	@Override
	public void onBackPressed() {
		// 当前页面为最初加载的地址（或尚未加载任何页面）时直接finish，不走webview的goback
		String originalUrl = noticesWebView.getOriginalUrl();
		if(originalUrl == null || originalUrl.equals(mCurrentUrl)){
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}else {
			// With no history left, back does nothing here.
			if (noticesWebView.canGoBack()) {
				noticesWebView.goBack();
			}
		}
	}

	/**
	 * Closes the activity with the reverse slide animation, without stepping back through WebView
	 * history.
	 */
	public void onBackClick(View v) {
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onpause");
	}

	/** 发起单聊 */
	@JavascriptInterface
	public void startChat(final String userId, final String userName) {
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				Log.d("chatTest", "进入方法了");
				if (RongIM.getInstance() != null) {
					Log.d("chatTest", "发起聊天了");
					RongIM.getInstance().startPrivateChat(LanrovexWebActivity.this, userId, userName);
				} 
			}
		});
	}
	
}
