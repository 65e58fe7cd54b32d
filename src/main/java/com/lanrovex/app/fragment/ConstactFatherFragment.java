/*
 * Shows a web page in a WebView and lets its JavaScript call into the app through an object named
 * Device. onCreateView inflates the layout, then initView configures the WebView, which stays
 * hidden until a page finishes. initData then loads a page built from HttpManager.mTestHtmlApi, or
 * only shows a toast when no network is available. Page scripts can open a chat screen, open
 * CashierActivity or send an analytics event. The inner WebViewClient routes link clicks, shows a
 * loading dialog for each page and maps Back to page history.
 */
package com.lanrovex.app.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lanrovex.app.R;
import com.lanrovex.app.activity.CashierActivity;
import com.lanrovex.app.activity.ChatMessageActivity;
import com.lanrovex.app.network.HttpManager;
import com.lanrovex.app.utils.UserIMInfo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.MobclickAgentJSInterface;
import com.wjq.lib.util.L;
import com.wjq.lib.util.NetUtil;
import com.wjq.lib.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class ConstactFatherFragment extends Fragment {

	private View mBaseView;
	private WebView noticesWebView = null;
	/**
	 * Static, so the URL is shared by every instance and outlives a single fragment. initData
	 * overwrites it each time the view is created.
	 */
	private static String loadURL = "";// webview加载url
	private Context mContext;
	private Dialog dialog = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		mBaseView = inflater.inflate(R.layout.fragment_constact, null);

		// initView must run before initData, because initData calls loadUrl on the WebView that
		// initView looks up and configures.
		initView();
		initData();
		return mBaseView;
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void initView() {
		noticesWebView = (WebView) mBaseView.findViewById(R.id.notices_webview);
		// Stays hidden until onPageFinished makes it visible, so an empty view is not shown while
		// the first page loads.
		noticesWebView.setVisibility(View.GONE);
		noticesWebView.getSettings().setJavaScriptEnabled(true);
		
		noticesWebView.setWebViewClient(new NoticesWebViewClient());
		// Exposes this fragment's @JavascriptInterface methods to page scripts as window.Device,
		// for example Device.recharge().
		noticesWebView.addJavascriptInterface(this, "Device");
		
		noticesWebView.getSettings().setDomStorageEnabled(true);
		
		// 1024 * 1024 * 8 = 8,388,608 bytes, an 8 MiB cap for the application cache stored under
		// the app's cache directory.
		noticesWebView.getSettings().setAppCacheMaxSize(1024*1024*8);
		String appCachePath = getActivity().getApplicationContext().getCacheDir().getAbsolutePath(); 
		noticesWebView.getSettings().setAppCachePath(appCachePath);
		noticesWebView.getSettings().setAllowFileAccess(true);
		noticesWebView.getSettings().setAppCacheEnabled(true);
		noticesWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		MobclickAgentJSInterface mJSInterface = new MobclickAgentJSInterface(getActivity(), noticesWebView);
	}

	private void initData() {
		loadURL =  HttpManager.mTestHtmlApi+"/patient/index.html#/tab/advisory";
		// With no network only a toast appears and no page loads. onPageFinished then never runs,
		// so the WebView stays hidden.
		if (!NetUtil.isNetworkAvailable(getActivity().getApplicationContext())) {
			Toast.makeText(
					getActivity(),
					getResources().getString(R.string.network_not_available),
					Toast.LENGTH_SHORT).show();
		} else {
			noticesWebView.loadUrl(loadURL);
		}
	}
	
	@JavascriptInterface  
	public void startChat(String targetId, String title) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), ChatMessageActivity.class);
		UserIMInfo info = new UserIMInfo();
		info.setUserid(targetId);
		info.setRealname(title);
		info.setRemark("医生");
		info.setType("1");
		Bundle bundle = new Bundle();
		bundle.putSerializable("info", info);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	@JavascriptInterface
	public void recharge() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), CashierActivity.class);
		startActivity(intent);
	}
	@JavascriptInterface 
	public void umengLog(String eventID, String attributeKey, String attributeValue) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(attributeKey, attributeValue);
		MobclickAgent.onEvent(getActivity(), eventID, map);
	}
	class NoticesWebViewClient extends WebViewClient {

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			super.onReceivedSslError(view, handler, error);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url) {
			// Final copy so the anonymous Runnable below can capture the view.
			final WebView _view = view;
			L.d("");
			// Only the app's own pages may reach the Device bridge; other links open in the browser.
			if (!url.startsWith(HttpManager.host)) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}
			// Loads the URL in this same WebView on the UI thread. Returning true tells WebView
			// the app has handled the navigation itself.
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					_view.loadUrl(url);
				}
			});

			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Dismisses any dialog left from an earlier page, so each page start leaves only one
			// loading dialog open.
			if (dialog != null) {
				dialog.dismiss();
			}
			// Any exception while showing the dialog is printed and ignored, so the page load
			// still goes ahead.
			try {
				dialog = ToastUtils.showToastDialogNoClose(getActivity(),
						"正在加载，请稍后！", 1, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (dialog != null) {
				dialog.dismiss();
			}
			// The first finished page reveals the WebView hidden in initView; later calls just
			// keep it visible.
			noticesWebView.setVisibility(View.VISIBLE);
			super.onPageFinished(view, url);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			// Back goes to the previous page only while WebView history exists. Otherwise the
			// default handling receives the key.
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
					&& view.canGoBack()) {
				
				view.goBack();
				return true;
			}
			return super.shouldOverrideKeyEvent(view, event);
		}
	}
}
