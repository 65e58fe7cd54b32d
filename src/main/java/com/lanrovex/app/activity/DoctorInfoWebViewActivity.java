/*
 * Shows a doctor's page in a WebView and lets the page drive a change-doctor flow. The URL is
 * built from the doctorinfo extra, links to another origin go to an external ACTION_VIEW, and the
 * view stays hidden until a page finishes loading. Page scripts reach the methods exposed under
 * the name Device to close the screen, open the cashier, log analytics events, receive the stored
 * auth value or confirm a doctor change. That change can also start from the back key when the
 * page has history. It requests a token with the stored auth and, on code 200, saves it, connects
 * RongIM and finishes.
 */
package com.lanrovex.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lanrovex.app.InWatchApp;
import com.lanrovex.app.R;
import com.lanrovex.app.RongCloudEvent;
import com.lanrovex.app.data.user.model.DoctorListInfo;
import com.lanrovex.app.network.HttpManager;
import com.lanrovex.app.network.HttpRequestAPI;
import com.lanrovex.app.utils.RongIMUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.MobclickAgentJSInterface;
import com.wjq.lib.http.JsonHttpResponseHandler;
import com.wjq.lib.util.L;
import com.wjq.lib.util.NetUtil;
import com.wjq.lib.util.ToastUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DoctorInfoWebViewActivity extends Activity {

    private WebView noticesWebView = null;
    /**
     * Base for isSameOrigin; initData sets it before the first load.
     */
    private String loadURL = "";
    /**
     * Shared by page loading and the token request; each path dismisses whatever dialog is stored
     * here before or after replacing it.
     */
    private Dialog dialog = null;
    /**
     * The user preferences, whose auth entry feeds both getAuth and the token request.
     */
    private SharedPreferences sp;
    private String eauth;
    private Boolean isChange = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        sp = getSharedPreferences("user", android.content.Context.MODE_PRIVATE);
        initView();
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

    /**
     * The WebView stays hidden until onPageFinished makes it visible. The app cache is capped at
     * 1024 * 1024 * 8 = 8,388,608 bytes, kept in the app's cache directory.
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initView() {
        noticesWebView = (WebView) findViewById(R.id.notices_webview);
        noticesWebView.setVisibility(View.GONE);
        noticesWebView.getSettings().setJavaScriptEnabled(true);
        noticesWebView.setWebViewClient(new NoticesWebViewClient());
        // Exposes this activity's @JavascriptInterface methods to page scripts as the object
        // Device.
        noticesWebView.addJavascriptInterface(this, "Device");
        noticesWebView.getSettings().setDomStorageEnabled(true);
        noticesWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        noticesWebView.getSettings().setAppCachePath(appCachePath);
        noticesWebView.getSettings().setAllowFileAccess(true);
        noticesWebView.getSettings().setAppCacheEnabled(true);
        noticesWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        new MobclickAgentJSInterface(this, noticesWebView);
    }

    private void initData() {
        // Requires a doctorinfo extra holding a DoctorListInfo. Its user id ends the page route,
        // so id 42 gives .../patient/index.html#/tab/doctor-selected/42.
        DoctorListInfo doctorInfo = (DoctorListInfo) this.getIntent().getExtras().get("doctorinfo");
        String doctorid = doctorInfo.getUserid();
        loadURL = HttpManager.mTestHtmlApi + "/patient/index.html#/tab/doctor-selected/" + doctorid;
        // When offline, only a toast is shown and nothing loads, so the hidden WebView never
        // appears.
        if (!NetUtil.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(this, this.getResources().getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();
        } else {
            noticesWebView.loadUrl(loadURL);
        }
    }
	
	/**
	 * Same origin means equal scheme and host, both compared without case, and an equal port. An
	 * explicit default port such as 443 differs from an omitted one, which Uri reports as -1. A
	 * base with no host or scheme matches nothing.
	 */
	private boolean isSameOrigin(String url) {
		Uri base = Uri.parse(loadURL);
		Uri target = Uri.parse(url);
		return base.getHost() != null && base.getScheme() != null
				&& base.getHost().equalsIgnoreCase(target.getHost())
				&& base.getScheme().equalsIgnoreCase(target.getScheme())
				&& base.getPort() == target.getPort();
	}

	@JavascriptInterface
	public void historyBack(){
		this.finish();

	}
	
	@JavascriptInterface
	public void recharge() {
		Intent intent = new Intent();
		intent.setClass(this, CashierActivity.class);
		this.startActivity(intent);
	}
	
	@JavascriptInterface
	public void changeDoctorSucc() {
		// shows a dialog, so it runs on the main thread, not the bridge thread
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				handleChangeDoctor();
			}
		});
	}

	@JavascriptInterface
	public void umengLog(String id, String key, String value) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(key, value);
        MobclickAgent.onEvent(this, id, map);
    }
	
	@JavascriptInterface
	public void getAuth(){
		// Page calls arrive on the bridge thread; the WebView is used on the main thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// quoted and escaped so the stored value cannot break out of the script
				noticesWebView.loadUrl("javascript:localStorage.setItem('patient.auth', " + JSONObject.quote(sp.getString("auth", "")) + ")");
			}
		});
	}
	
	class NoticesWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }


        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String targetUrl) {
            L.d("");
            // Null or off-origin targets leave the app through ACTION_VIEW; if starting it fails,
            // the error is only printed.
            if (targetUrl == null || !isSameOrigin(targetUrl)) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
            // Same-origin targets load in this WebView. True is returned in both cases, so the
            // WebView never navigates on its own.
            DoctorInfoWebViewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.loadUrl(targetUrl);
                }
            });
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // A new loading dialog replaces any earlier one, so at most one is held in dialog.
            if (dialog != null) {
                dialog.dismiss();
            }

            try {
                dialog = ToastUtils.showToastDialogNoClose(DoctorInfoWebViewActivity.this, "正在加载，请稍后！", 1, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The WebView is revealed on the first finished page and stays visible after that.
            if (dialog != null) {
                dialog.dismiss();
            }
            noticesWebView.setVisibility(View.VISIBLE);
            super.onPageFinished(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            // Back with history steps the WebView back; other keys keep the default handling.
            if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                    && view.canGoBack()) {
                view.goBack();
                return true;
            }
            return super.shouldOverrideKeyEvent(view, event);
        }
    }

    /**
     * Receives the result of the token request made in handleChangeDoctor. Only code 200 stores
     * the token in InWatchApp.token and the patient_acount preferences, connects RongIM, sets
     * changeDoctor to 1 and finishes. Any other code dismisses the dialog and leaves the page open
     * with no message.
     */
    JsonHttpResponseHandler mTokenHandler = new JsonHttpResponseHandler(){
        @Override
        public void onSuccess(JSONObject json) {
            super.onSuccess(json);
            if (dialog != null) {
                dialog.dismiss();
            }
            try {
                if(json != null && json.getInt("code") == 200){
                    InWatchApp.token = json.getString("token");
                    SharedPreferences spf = getSharedPreferences("patient_acount", MODE_PRIVATE);
                    spf.edit().putString("token", json.getString("token")).commit();
                    connectRongIM(json.getString("token"));
                    spf.edit().putString("changeDoctor","1").commit();
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(Throwable e, JSONObject errorResponse) {
            // Both failure overloads show the same toast and leave the page open.
            Toast.makeText(DoctorInfoWebViewActivity.this, "获取token失败", Toast.LENGTH_SHORT).show();
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            Toast.makeText(DoctorInfoWebViewActivity.this, "获取token失败", Toast.LENGTH_SHORT).show();
            if (dialog != null) {
                dialog.dismiss();
            }
        }

    };

   JsonHttpResponseHandler meMessageHandler = new JsonHttpResponseHandler(){
        @Override
        public void onSuccess(JSONObject json) {
            super.onSuccess(json);
            // Prints the JSON of a successful response; both failure overloads do nothing.
            Log.d("meMessageHandler",json.toString());
        }

        @Override
        public void onFailure(Throwable e, JSONObject errorResponse) {
        }

        @Override
        public void onFailure(Throwable error, String content) {
        }

   };
   
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With page history, back runs the change-doctor flow instead of finish. False is always
		// returned.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (noticesWebView.canGoBack()) {
				handleChangeDoctor();
			} else {
				finish();
			}
		}

		return false;
	}
	
	/**
	 * Started from changeDoctorSucc on the main thread and from the back key; mTokenHandler
	 * dismisses the dialog shown here.
	 */
	public void handleChangeDoctor(){
		dialog = ToastUtils.showToastDialogNoClose(DoctorInfoWebViewActivity.this, "正在处理，请稍后", 1, true);
		eauth = sp.getString("auth", "");
		HttpRequestAPI.getToken(eauth, mTokenHandler);
	}
	
	/**
	 * 连接融云
	 */
	public void connectRongIM(String tokenParam) {
		try {
			// Listener setup runs only after a successful connect. Exceptions from that setup and
			// from connect itself are swallowed, and a connect error is only logged.
			RongIM.connect(tokenParam, new RongIMClient.ConnectCallback() {

				@Override
				public void onSuccess(String arg0) {
					Log.d("Connect:", "Login successfully."+">>>>>>>>>>"+arg0);
					try{
						RongCloudEvent.getInstance().getServerUserInfo();
						RongCloudEvent.getInstance().setOtherListener();
						RongIMUtils.setConnectionStatusListener();
					}catch(Exception e){
					}
				}

				@Override
				public void onError(RongIMClient.ConnectCallback.ErrorCode arg0) {
					Log.d("Connect:", "Login failed.");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
