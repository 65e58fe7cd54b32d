/*
 * Shows a service-pack details page from the app's web server inside a WebView and lets that page
 * call back into native code through a JavaScript object named "Device". onCreate reads the intent
 * extras, configures the WebView and loads the page for the chosen code. The page then calls
 * joinIn, which either sends the user to pick a doctor or posts an add or change request; the
 * request's handler shows a result dialog and closes the related screens. The page-loading spinner
 * and the joining spinner share one dialog field, so each new spinner first dismisses whatever
 * that field holds.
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
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lanrovex.app.R;
import com.lanrovex.app.data.user.model.DoctorListInfo;
import com.lanrovex.app.network.EyishengAPI;
import com.lanrovex.app.network.HttpManager;
import com.lanrovex.app.view.ServicePackDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.MobclickAgentJSInterface;
import com.wjq.lib.http.JsonHttpResponseHandler;
import com.wjq.lib.util.L;
import com.wjq.lib.util.NetUtil;
import com.wjq.lib.util.ToastUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件描述：服务包详细页面
 */
public class ServicePackDetailsActivity extends Activity {
    private WebView noticesWebView = null;
    private String loadURL = "";
    /**
     * init replaces this default on every start: with it from the "code" extra (null when absent),
     * or with "" when reading the extras throws.
     */
    public String code = "100001";
    /**
     * Doctor chosen earlier; when null, joinIn opens SelectDoctorActivity instead of sending a
     * join request.
     */
    private DoctorListInfo info = null;
    /**
     * Holds whichever progress dialog is current, either the page-load spinner or the joining
     * spinner; every path dismisses it before replacing it or once a request ends.
     */
    private Dialog dialog = null;
    private SharedPreferences sp;
    /**
     * Text from the server's "data" field, shown in the success dialog; it stays "" when a
     * successful reply has no "data".
     */
    private String successMessage = "";
    private String address;
    private String myLat;
    private String myLng;
    /**
     * "0" makes joinIn call addServiceAndDoctor; any other value calls changeServiceAndDoctor.
     */
    private String change;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // init must run before initData, which builds the URL from the code read there, and
        // initView must run before it so the WebView exists when loadUrl is called.
        init();
        initView();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the call in onPause so the analytics library can time this screen's visits.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void init(){
      // These "user" preferences supply the auth token, user id, phone, nickname and password used
      // by joinIn, getAuth and the response handlers.
      sp = this.getSharedPreferences("user", MODE_PRIVATE);
      try{
          code = getIntent().getStringExtra("code");
          // getExtras() is null when the intent carries no extras, which throws here and drops
          // into the catch; a missing "doctorinfo" alone just leaves info null.
          info = (DoctorListInfo)getIntent().getExtras().get("doctorinfo");
          address = getIntent().getStringExtra("address");
          myLat = getIntent().getStringExtra("lat");
          myLng = getIntent().getStringExtra("lng");
          change = getIntent().getStringExtra("change");
      }catch (Exception e){
          code = "";
          info = null;
          address = "";
          // With change "0", a later join is sent as an add rather than a change.
          change = "0";
          e.printStackTrace();
      }
    }

    @SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
    private void initView() {
        noticesWebView = (WebView) findViewById(R.id.notices_webview);
        // Hidden until onPageFinished makes it visible, so a half-loaded page is never shown.
        noticesWebView.setVisibility(View.GONE);
        noticesWebView.getSettings().setJavaScriptEnabled(true);
        noticesWebView.setWebViewClient(new NoticesWebViewClient());
        // Exposes this activity to page scripts as window.Device; the four @JavascriptInterface
        // methods below (historyBack, joinIn, getAuth, umengLog) are the calls the page makes.
        noticesWebView.addJavascriptInterface(this, "Device");

        noticesWebView.getSettings().setDomStorageEnabled(true);
        // 1024 * 1024 * 8 = 8,388,608 bytes, an 8 MB application-cache limit kept in the app's
        // cache directory, which is set next.
        noticesWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);

        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        noticesWebView.getSettings().setAppCachePath(appCachePath);
        noticesWebView.getSettings().setAllowFileAccess(true);
        noticesWebView.getSettings().setAppCacheEnabled(true);
        noticesWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // Lets the page's own analytics calls reach the Umeng library; the object is not kept in a
        // field.
        new MobclickAgentJSInterface(this, noticesWebView);
    }

    private void initData() {
        // The code picks the plan inside the page's hash route; for example, code "100001" gives
        // mTestHtmlApi + "/patient/index.html#/tab/me/plan/100001".
        loadURL = HttpManager.mTestHtmlApi + "/patient/index.html#/tab/me/plan/" + code;
        // Without a network the page is never loaded, so the WebView stays GONE and only the toast
        // appears.
        if (!NetUtil.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(ServicePackDetailsActivity.this, getResources().getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();
            return;
        }
        noticesWebView.loadUrl(loadURL);
    }

    @JavascriptInterface
    public void historyBack()
    {
        // Lets the page's own back control close this screen.
        finish();
    }

    @JavascriptInterface
    public void joinIn() {
        // No doctor chosen yet: the location is passed on to SelectDoctorActivity with change "0",
        // and this screen closes.
        if(info == null){
            Intent intent = new Intent();
            intent.setClass(ServicePackDetailsActivity.this,SelectDoctorActivity.class);
            intent.putExtra("address", address);
            intent.putExtra("lat", myLat);
            intent.putExtra("lng", myLng);
            intent.putExtra("change", "0");
            startActivity(intent);
            finish();
        }else{
            // The page calls this on the WebView's bridge thread; the dialog is shown on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Any earlier spinner, such as the page-load one, is dismissed first so that
                    // only one dialog stays on screen.
                    if(dialog != null) dialog.dismiss();
                    dialog = ToastUtils.showToastDialogNoClose(ServicePackDetailsActivity.this, "正在加入", 1, true);
                    // The patient's identity comes from the stored login and the doctor's from
                    // info; missing preferences fall back to the defaults given here.
                    String patientid = sp.getString("eUid", "");
                    String patientname = sp.getString("phone_num","");
                    String patientnick = sp.getString("nick_name","");
                    String pwd = sp.getString("user_password","111111");
                    String auth = sp.getString("auth", "");
                    String doctorid = info.getUserid();
                    String doctorname = info.getUsername();
                    String doctornick = info.getNickname();
                    // change decides both which endpoint is called and which handler receives the
                    // reply.
                    if(change.equals("0")){
                        EyishengAPI.addServiceAndDoctor(doctorid, doctorname, doctornick, patientid, patientname, patientnick, auth,code,pwd,meHandler);
                    }else{
                        EyishengAPI.changeServiceAndDoctor(doctorid, doctorname, doctornick, patientid, patientname, patientnick, auth,code,pwd,meChangeHandler);
                    }
                }
            });
        }
    }

    /**
     * Handles the change-plan reply. Code "0" shows the success dialog, whose confirm button
     * closes ServicePackActivity, WebViewActivity and this screen through their static instances.
     * Any other code shows the server's "data" text, and unparsable replies and transport failures
     * show a fixed failure toast. Every branch dismisses the joining spinner.
     */
    JsonHttpResponseHandler meChangeHandler = new JsonHttpResponseHandler() {

        @Override
        public void onSuccess(JSONObject response) {
            super.onSuccess(response);
            try {
                // getString turns a numeric 0 into "0", so both a string and a number code of zero
                // count as success.
                if (response.getString("code").equals("0")) {
                    if (response.has("data")) {
                        successMessage = response.getString("data");
                    }
                    if(dialog != null) dialog.dismiss();
                    ServicePackDialog splog = new ServicePackDialog(ServicePackDetailsActivity.this, R.style.MyDialog,successMessage,
                            new ServicePackDialog.OnCustomDialogListener(){
                                @Override
                                public void setPositiveButton() {
                                    ServicePackActivity.getInstance().finish();
                                    WebViewActivity.getInstance().finish();
                                    ServicePackDetailsActivity.this.finish();
                                }

                                @Override
                                public void setNegativeButton() {

                                }
                            });
                    splog.show();
                } else {
                    if(dialog != null) dialog.dismiss();
                    // For a non-zero code the server's "data" field is the error text; if "data"
                    // is missing, getString throws and the catch shows the fixed failure message
                    // instead.
                    Toast.makeText(ServicePackDetailsActivity.this, response.getString("data"),
                            Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(ServicePackDetailsActivity.this, "更换治疗方案失败",
                        Toast.LENGTH_LONG).show();
                if(dialog != null) dialog.dismiss();
            }

        }

        @Override
        public void onFailure(Throwable e, JSONObject errorResponse) {
            Toast.makeText(ServicePackDetailsActivity.this, "更换治疗方案失败",
                    Toast.LENGTH_LONG).show();
            if(dialog != null) dialog.dismiss();
        }

        @Override
        public void onFailure(Throwable error, String content) {
            Toast.makeText(ServicePackDetailsActivity.this, "更换治疗方案失败",
                    Toast.LENGTH_LONG).show();
            if(dialog != null) dialog.dismiss();
        }
    };

    /**
     * Handles the add-plan reply. On success it also requests the automatic message and records
     * the phone number, then offers a dialog whose confirm button leads to the workbench. Failure
     * branches mirror meChangeHandler, with the add-plan failure text.
     */
    JsonHttpResponseHandler meHandler = new JsonHttpResponseHandler() {

        @Override
        public void onSuccess(JSONObject response) {
            super.onSuccess(response);
            try {
                if (response.getString("code").equals("0")) {
                    if (response.has("data")) {
                        successMessage = response.getString("data");
                    }
                    // Sent with the stored auth token; its reply is not checked, and
                    // meMessageHandler only dismisses whatever the dialog field holds.
                    EyishengAPI.sendAutoMessage(sp.getString("auth",""),meMessageHandler);
                    // Stores the phone number as both key and value in the "user" preferences;
                    // commit writes synchronously before the dialog appears.
                    sp.edit().putString(sp.getString("phone_num", ""),sp.getString("phone_num", "")).commit();
                    if(dialog != null) dialog.dismiss();
                    ServicePackDialog splog = new ServicePackDialog(ServicePackDetailsActivity.this,R.style.MyDialog,successMessage,
                            new ServicePackDialog.OnCustomDialogListener(){
                                @Override
                                public void setPositiveButton() {
                                    // Confirm goes to the workbench; cancel does nothing.
                                    startActivityToWorkBench();
                                }

                                @Override
                                public void setNegativeButton() {

                                }
                            });
                    splog.show();
                } else {
                    if(dialog != null) dialog.dismiss();
                    Toast.makeText(ServicePackDetailsActivity.this, response.getString("data"),
                            Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(ServicePackDetailsActivity.this, "加入治疗方案失败",
                        Toast.LENGTH_LONG).show();
                if(dialog != null) dialog.dismiss();
            }

        }

        @Override
        public void onFailure(Throwable e, JSONObject errorResponse) {
           Toast.makeText(ServicePackDetailsActivity.this, "加入治疗方案失败",
                    Toast.LENGTH_LONG).show();
            if(dialog != null) dialog.dismiss();
        }

        @Override
        public void onFailure(Throwable error, String content) {
            Toast.makeText(ServicePackDetailsActivity.this, "加入治疗方案失败",
                    Toast.LENGTH_LONG).show();
            if(dialog != null) dialog.dismiss();
        }
    };

    /**
     * Reply to sendAutoMessage; every outcome just dismisses the dialog field, so a failed
     * automatic message shows the user nothing.
     */
    JsonHttpResponseHandler meMessageHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(JSONObject response) {
            super.onSuccess(response);
            if(dialog != null) dialog.dismiss();
        }

        @Override
        public void onFailure(Throwable e, JSONObject errorResponse) {
            if(dialog != null) dialog.dismiss();
        }

        @Override
        public void onFailure(Throwable error, String content) {
            if(dialog != null) dialog.dismiss();
        }
    };

    public void startActivityToWorkBench(){
        // OverlayActivity and ServicePackActivity are closed through their static instances before
        // WorkBenchActivity opens, so they are not left behind it.
        OverlayActivity.getInstance().finish();
        ServicePackActivity.getInstance().finish();
        Intent intent = new Intent();
        intent.setClass(this,WorkBenchActivity.class);
        startActivity(intent);
       finish();
    }

    @JavascriptInterface
    public void getAuth() {
        // Bridge calls arrive off the UI thread, and WebView methods such as getUrl and loadUrl
        // must run on it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The token is written only when the current page's scheme, host and port match
                // mTestHtmlApi; otherwise the call does nothing.
                if (!isAppPage(noticesWebView.getUrl())) {
                    return;
                }
                // A javascript: URL runs in the current page, storing the saved auth token (or ""
                // if there is none) under the localStorage key patient.auth.
                noticesWebView.loadUrl("javascript:localStorage.setItem('patient.auth', '"
                        + sp.getString("auth", "") + "')");
            }
        });

    }

    /**
     * Compares origins rather than whole URLs, so any path or fragment on the same server passes,
     * and a null URL (no page yet) returns false. Uri.getPort gives -1 when no port is written, so
     * a page URL with an explicit default port does not match a base URL without one.
     */
    private boolean isAppPage(String url) {
        if (url == null) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri base = Uri.parse(HttpManager.mTestHtmlApi);
        return page.getScheme() != null && page.getScheme().equalsIgnoreCase(base.getScheme())
                && page.getHost() != null && page.getHost().equalsIgnoreCase(base.getHost())
                && page.getPort() == base.getPort();
    }

    /**
     * js调用友盟统计
     */
    @JavascriptInterface
    public void umengLog(String id, String key, String value) {
        // The event carries one attribute, key mapped to value, under the given event id.
        HashMap<String, String> map = new HashMap<String, String>();

        map.put(key, value);
        MobclickAgent.onEvent(this, id, map);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Drives the loading spinner and the WebView's visibility for each page, and decides where
     * link clicks open.
     */
    class NoticesWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view,
                                       SslErrorHandler handler, SslError error) {
            // The default implementation cancels the load when the certificate is rejected.
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            L.d("");
            // Only the app's own server pages load here; any other link opens in the system browser.
            if (!url.startsWith(HttpManager.host)) {
                ServicePackDetailsActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
            // Same-server links are loaded in this WebView explicitly; returning true keeps the
            // WebView from also loading them itself.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.loadUrl(url);
                }
            });
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The previous dialog is dismissed before the field is overwritten, so a redirect or
            // repeated page start does not leave an earlier spinner on screen with no reference to
            // it.
            if(dialog != null) dialog.dismiss();
            try {
                // Any exception while showing the spinner is printed and ignored, and the page
                // still loads without it.
                dialog = ToastUtils.showToastDialogNoClose(ServicePackDetailsActivity.this, "正在加载，请稍后！", 1, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if(dialog != null) dialog.dismiss();
            // The first finished page makes the hidden WebView visible; later pages leave it
            // visible.
            noticesWebView.setVisibility(View.VISIBLE);
            super.onPageFinished(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            // The back key steps back through the page history while there is any; otherwise it
            // falls through to the default handling.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                    && view.canGoBack()) {
                view.goBack();
                return true;
            }
            return super.shouldOverrideKeyEvent(view, event);
        }

    }
}
