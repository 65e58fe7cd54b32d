/*
 * A phone-and-password login screen that runs a chain of asynchronous requests and opens the next
 * screen when they finish. The login button is enabled only while both fields hold text. The first
 * request checks the credentials and keeps the returned profile values in the e-prefixed fields.
 * It then starts a second login, whose handler saves the session and either sends a new user to
 * profile setup or fetches user info and a messaging token. User info leads to a health-plan
 * request, whose handler opens the workbench. All handlers share one progress dialog, and most
 * error branches dismiss it.
 */
package com.lanrovex.app.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanrovex.app.BaseActivity;
import com.lanrovex.app.InWatchApp;
import com.lanrovex.app.R;
import com.lanrovex.app.RongCloudEvent;
import com.lanrovex.app.data.model.UserInfo;
import com.lanrovex.app.data.user.HealthPlanDao;
import com.lanrovex.app.data.user.UserDaoMaster;
import com.lanrovex.app.data.user.UserDataDownload;
import com.lanrovex.app.data.user.model.HealthPlan;
import com.lanrovex.app.network.CommonAPI;
import com.lanrovex.app.network.EyishengAPI;
import com.lanrovex.app.network.HttpRequestAPI;
import com.lanrovex.app.utils.Const;
import com.lanrovex.app.utils.RongIMUtils;
import com.lanrovex.app.utils.Utils;
import com.wjq.lib.http.JsonHttpResponseHandler;
import com.wjq.lib.util.L;
import com.wjq.lib.util.NetUtil;
import com.wjq.lib.util.ToastUtils;
import com.wjq.lib.util.ValueStorage;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements OnClickListener {
    // 输入手机号EditText
    public EditText mNumEt;
    // 输入密码EditText
    public EditText mPwdEt;
    // 登录按钮
    public Button mLoginBtn;

    // 输入内容是否为空
    boolean isNumEmpty = true;
    /**
     * Both flags start true, so the button stays disabled until each watcher has seen non-empty
     * text in its field.
     */
    boolean isPwdEmpty = true;
    String mThirdUid;
    /**
     * Set in login() and read later by the second-login handler, both as a request argument and as
     * the saved user's loginSource.
     */
    int mLoginSource;

    //惯例请求登录后返回的数据
    String eUid;
    String euserName;
    String ephoto;
    String ephone;
    String eauth;
    String eemail;
    /**
     * Holds the callback array from the first login response; each entry is registered as a URL
     * before the second login starts.
     */
    JSONArray callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
    }

    private void initView() {
        mLoginBtn = (Button) findViewById(R.id.btn_login);
        mLoginBtn.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so the button has to be disabled after the
        // listener is attached, not before.
        mLoginBtn.setClickable(false);
        mLoginBtn.setBackgroundResource(R.drawable.login_btn_nextstep_disabled);

        mNumEt = (EditText) findViewById(R.id.et_input_num);
        mNumEt.addTextChangedListener(mNumWatcher);
        mNumEt.setOnFocusChangeListener(onFocusAutoClearHintListener);

        mPwdEt = (EditText) findViewById(R.id.et_input_pwd);
        mPwdEt.setOnFocusChangeListener(onFocusAutoClearHintListener);
        mPwdEt.addTextChangedListener(mPwdWatcher);

        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_find_back).setOnClickListener(this);

        SharedPreferences spf = getSharedPreferences("patient_acount", MODE_PRIVATE);
        // The number saved after an earlier accepted login is filled in here. Because the number
        // watcher is already attached, this call also updates isNumEmpty, and the password alone
        // then decides whether the button is enabled.
        mNumEt.setText(spf.getString("acount",""));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.tv_register:
                Intent intentRegister = new Intent(LoginActivity.this, RegisterActivity.class);
                intentRegister.putExtra("mode", "register");
                // Registration is started for a result with request code 0, while find-back below
                // is started plainly; both open the same activity and differ only in the "mode"
                // extra.
                startActivityForResult(intentRegister, 0);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                break;
            case R.id.tv_find_back:
                Intent intentFindback = new Intent(LoginActivity.this, RegisterActivity.class);
                intentFindback.putExtra("mode", "findback");
                startActivity(intentFindback);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                break;

            default:
                break;
        }
    }
    
    /**
     * 登录
     */
    String mPhoneNum = null;
    /**
     * Every login sets the source to Const.LANROVEX; it is passed to the server login and stored on
     * the user. Any dialog still open is dismissed first, so only one is ever referenced.
     */
    private void login() {
        if (NetUtil.isNetworkAvailable(this)) {
            mLoginSource = Const.LANROVEX;
            // Kept in a field so the second-login and user-info handlers can use the typed number
            // after this method has returned.
            mPhoneNum = mNumEt.getEditableText().toString();
            String pwd = mPwdEt.getEditableText().toString();
            // The request runs asynchronously and its result arrives in meHandler. The dialog is
            // created after the call is made, but the handlers only dismiss whatever the dialog
            // field holds when they run.
            EyishengAPI.login(mPhoneNum, pwd, meHandler);
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = ToastUtils.showToastDialogNoClose(this, getResources().getString(R.string.in_the_login),
                    1, true);
        } else {
            // When offline no request is sent, and the dialog and fields are left as they are.
            Toast.makeText(this, getResources().getString(R.string.network_not_available), 2 * 1000).show();
        }
    }
    /**
     * 获得焦点时清除提示语并弹出软键盘，失去焦点时恢复提示语
     */
     public static OnFocusChangeListener onFocusAutoClearHintListener = new OnFocusChangeListener() {

         @Override
         public void onFocusChange(View v, boolean hasFocus) {
             EditText textView = (EditText ) v;
             if(hasFocus) {
                 // The field needs a hint set, because its text is stored in the tag and restored
                 // when focus is lost.
                 String hint = textView.getHint().toString();
                 textView.setTag(hint);
                 textView.setHint("");

                 InputMethodManager imm = (InputMethodManager)textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                 imm.showSoftInput(textView, 0);

             } else {
                 // Losing focus always follows gaining it, so the tag already holds the hint saved
                 // above.
                 String hint = textView.getTag().toString();
                 textView.setHint(hint);
             }
         }
     };

    /* 监听EditText输入变化，设置按钮状态*/
     private TextWatcher mNumWatcher = new TextWatcher() {
         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {

         }

         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {

         }

         @Override
         public void afterTextChanged(Editable s) {
             // Only the empty string counts as empty, so a field that holds only spaces enables
             // the button.
             if (mNumEt.getEditableText().toString().equals("")) {
                 isNumEmpty = true;
             } else {
                 isNumEmpty = false;
             }

             // The button state is rebuilt from both flags, because either watcher can be the last
             // one to change.
             if (!isNumEmpty && !isPwdEmpty) {
                 mLoginBtn.setClickable(true);
                 mLoginBtn.setBackgroundResource(R.drawable.login_btn_nextstep);
             } else {
                 mLoginBtn.setClickable(false);
                 mLoginBtn.setBackgroundResource(R.drawable.login_btn_nextstep_disabled);
             }
         }
     };

    private TextWatcher mPwdWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mPwdEt.getEditableText().toString().equals("")) {
                isPwdEmpty = true;
            } else {
                isPwdEmpty = false;
            }

            // Same rule as the number watcher: clickable and styled as enabled only when neither
            // field is empty.
            if (!isNumEmpty && !isPwdEmpty) {
                mLoginBtn.setClickable(true);
                mLoginBtn.setBackgroundResource(R.drawable.login_btn_nextstep);
            } else {
                mLoginBtn.setClickable(false);
                mLoginBtn.setBackgroundResource(R.drawable.login_btn_nextstep_disabled);
            }
        }
    };

    /**
     * Shared by every handler below. It is null until the first login attempt and is replaced on
     * each later attempt.
     */
    private Dialog dialog = null;
    /**
     * Handles the first credential check. It needs "userid" to continue, and it then needs modelid
     * to be absent or 10.
     */
    JsonHttpResponseHandler meHandler = new JsonHttpResponseHandler() {
        public void onSuccess(JSONObject response) {
            super.onSuccess(response);
            Log.d("login", "has userid: " + response.has("userid"));
            try {
                if(response.has("userid")){
                    SharedPreferences spf = getSharedPreferences("patient_acount", MODE_PRIVATE);
                    // Saved under the same name and key that initView reads, so the next launch
                    // fills in the number. This happens as soon as userid is present, before the
                    // modelid check.
                    spf.edit().putString("acount", mNumEt.getEditableText().toString()).commit();
                    // If modelid is absent, the short-circuit skips getInt, so only a present
                    // modelid other than 10 is rejected.
                    if(!response.has("modelid") || response.getInt("modelid") == 10 ){
                        eUid = response.getString("userid");
                        euserName = response.getString("nickname");
                        ephoto = response.getString("avatar");
                        ephone = response.getString("telphone");
                        eauth = response.getString("auth");
                        // getString and getJSONArray throw when a key is missing. Any missing
                        // field lands in the catch below, and the dialog is dismissed. Because
                        // email is read after the loop, the callbacks may already have been
                        // registered when the exception is thrown.
                        callback = response.getJSONArray("callback");
                        for(int i=0;i<callback.length();i++){
                            Log.d("login", callback.getString(i) );
                            // "http:" is prepended with no separator, so each entry must carry the
                            // rest of the URL, starting with the slashes.
                            CommonAPI.regixCallBack("http:"+callback.getString(i), mmHandler);
                        }
                        eemail = response.getString("email");
                        // The second login runs only once every profile field has been read; its
                        // result arrives in mHandler.
                        CommonAPI.login(eUid,  mLoginSource, euserName,  mHandler);
                    }else{
                        Toast.makeText(LoginActivity.this, "患者端必须患者账号登陆！", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                }else{
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    Toast.makeText(LoginActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

        };

        public void onFailure(Throwable e, JSONObject errorJson) {
            if (dialog != null) {
                dialog.dismiss();
            }
        };

        public void onFailure(Throwable error, String content) {
            if (dialog != null) {
                dialog.dismiss();
            }

        };
    };

    /**
     * Receives the callback registration responses and only logs them, so their outcome does not
     * affect the login flow.
     */
    JsonHttpResponseHandler mmHandler = new JsonHttpResponseHandler() {
        public void onSuccess(JSONObject response) {
            super.onSuccess(response);
            Log.d("login1111", response.toString() );

        };

    };

    /**
     * Handles the second login; code 0 means success, and any other code shows the server message.
     */
    JsonHttpResponseHandler mHandler = new JsonHttpResponseHandler() {
        public void onSuccess(JSONObject response) {
            super.onSuccess(response);
            Log.d("login", response.toString() );
            try {
                int code = response.getInt("code");
                if(code == 0){
                    JSONObject res= response.getJSONObject("result");
                    // Each value is committed separately, so a failure part-way leaves the earlier
                    // keys already written. isLogin is set before the new-user check, so it is
                    // true in both branches.
                    SharedPreferences sp=getSharedPreferences("user",MODE_PRIVATE);
                    //存储auth
                    sp.edit().putString("auth",eauth).commit();
                    sp.edit().putString("user_id",res.getString("user_id")).commit();
                    sp.edit().putLong("last_login_time",System.currentTimeMillis()).commit();
                    sp.edit().putBoolean("isLogin", true).commit();

                    // mPhoneNum is null only if login() never ran, so phone_num is normally the
                    // number typed for this attempt.
                    if (mPhoneNum != null) {
                        sp.edit().putString("phone_num",mPhoneNum).commit();
                    }
                    // A new user is saved locally and sent to the profile wizard (SelectSexActivity); the user info,
                    // token and health plan requests only run for existing users.
                    if(res.has("new_user") && res.getBoolean("new_user")== true){
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // Loads the user by the returned id and then overlays the profile values
                        // captured from the first login before saving.
                        UserInfo.loadLoginUser(res.getInt("user_id"));
                        UserInfo.loginUser.userName = euserName;
                        UserInfo.loginUser.userPhoto = ephoto;
                        UserInfo.loginUser.userPhone = ephone;
                        UserInfo.loginUser.email = eemail;
                        ValueStorage.put("auth", eauth);
                        UserInfo.loginUser.loginSource = mLoginSource;
                        UserInfo.saveUser();

                        // The isLogin extra goes to the profile-setup screen, and this screen is
                        // finished so Back does not return to the login form.
                        Intent intent = new Intent(LoginActivity.this, SelectSexActivity.class);
                        intent.putExtra("isLogin", true);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                    }else{

                        // Same local setup as the new-user branch, but without dismissing the
                        // dialog, which stays up until a later handler closes it.
                        UserInfo.loadLoginUser(res.getInt("user_id"));

                        UserInfo.loginUser.userName = euserName;
                        UserInfo.loginUser.userPhoto = ephoto;
                        UserInfo.loginUser.userPhone = ephone;
                        UserInfo.loginUser.email = eemail;
                        ValueStorage.put("auth", eauth);

                        UserInfo.loginUser.loginSource = mLoginSource;
                        UserInfo.saveUser();



                        // These two requests are sent together and both use the auth value from
                        // the first login. Navigation depends only on the user-info chain; the
                        // token request only connects messaging.
                        HttpRequestAPI.getUserInfo2(eauth, mGetUserInfoHandler);
                        HttpRequestAPI.getToken(eauth,mTokenHandler);


                    }
                }else{
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    Toast.makeText(LoginActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

        };
        public void onFailure(Throwable e, JSONObject errorJson) {
            if (dialog != null) {
                dialog.dismiss();
            }
        };
        public void onFailure(Throwable error, String content) {
            if (dialog != null) {
                dialog.dismiss();
            }

        };
    };
    /**
     * Only status 1 is acted on. Any other status, or a missing key, is just logged or swallowed,
     * and login still continues through the other handlers.
     */
    JsonHttpResponseHandler mTokenHandler = new JsonHttpResponseHandler(){
        @Override
        public void onSuccess(JSONObject response) {
            super.onSuccess(response);
            Log.d("token22222222222222", "status: " + response.optInt("status"));
            if (response != null){
                try {
                    if (response.getInt("status")==1){
                        // Stored in a static field on the application class so other code can
                        // reach the token after this activity finishes.
                        InWatchApp.token=response.getJSONObject("data").getString("token");

                        try {
                            Log.d("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa", "connecting");
                            RongIM.connect(InWatchApp.token, new RongIMClient.ConnectCallback() {
                                @Override
                                public void onSuccess(String userId) {
                                    Log.d("Connect:", "Login successfully.");
                                    // Connection listeners are installed only after a successful
                                    // connect; on error nothing is retried.
                                    RongCloudEvent.getInstance().setOtherListener();
                                    RongIMUtils.setConnectionStatusListener();
                                }

                                @Override
                                public void onError(ErrorCode errorCode) {
                                    Log.d("Connect:", "Login failed.");
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * The download is started before the response code is checked, so it runs even when the code
     * shows an error.
     */
    JsonHttpResponseHandler mGetUserInfoHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(JSONObject response) {
            super.onSuccess(response);
            L.d(response.toString());
            UserDataDownload.getInstance(LoginActivity.this).download();
            try {
                // Code 200 with at least one data entry loads the profile; code 10009 and an empty
                // data list both go straight to the workbench.
                if (response.getInt("code") == 200) {
                    JSONArray data = response.getJSONObject("result").getJSONArray("data");
                    if (data.length() > 0) {
                        // The health-plan request is sent before the fields below are copied, and
                        // it uses the user id already set when the user was loaded.
                        HttpRequestAPI.getNewHealthPlan(Utils.provider_id, UserInfo.loginUser.userId + "", mGetHealthPlanHandler);
                        JSONObject info = data.getJSONObject(0);
                        // The birthday is multiplied by 1000 to turn seconds into milliseconds;
                        // for example, 86400 becomes 86400000.
                        UserInfo.loginUser.userBirthday = info.getLong("birthday")*1000;
                        // An empty username or avatar keeps the value already taken from the first
                        // login rather than blanking it.
                        if (!TextUtils.isEmpty(info.getString("username"))) {
                            UserInfo.loginUser.userName = info.getString("username");
                        }
                        UserInfo.loginUser.userWeight = info.getInt("weight");
                        UserInfo.loginUser.userHeight = info.getInt("height");
                        UserInfo.loginUser.userSex = info.getInt("gender");
                        UserInfo.loginUser.create_time = info.getString("create_time");
                        UserInfo.loginUser.update_time = info.getString("update_time");
                        UserInfo.loginUser.end_time =info.getLong("end_time");
                        UserInfo.loginUser.free_registration_number = info.getInt("free_registration_number");
                        UserInfo.loginUser.mobile = info.getString("mobile");
                        // These two objects are read from the top level of the response, not from
                        // the data entry.
                        UserInfo.loginUser.patient_device = response.getJSONObject("patient_device");
                        UserInfo.loginUser.payment_records = response.getJSONObject("payment_records");

                        if(!TextUtils.isEmpty(info.getString("avatar"))){
                            UserInfo.loginUser.userPhoto=info.getString("avatar");
                        }

                        UserInfo.saveUser();

                    } else {
                        // With no data entry, the health-plan request is never sent, so this
                        // branch finishes the screen itself.
                        Intent intent = new Intent(LoginActivity.this,WorkBenchActivity.class);
                        startActivity(intent);
                        finish();
                    }

                }else if(response.getInt("code") == 10009) {
                    // Keeps the typed number as the user's phone before saving, then opens the
                    // workbench.
                    UserInfo.loginUser.userPhone = mPhoneNum;
                    UserInfo.saveUser();
                    Intent intent = new Intent(LoginActivity.this,WorkBenchActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                    finish();
                }else{
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    Toast.makeText(LoginActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }
        @Override
        public void onFailure(Throwable e, JSONObject errorJson) {
            Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            if (dialog != null) {
                dialog.dismiss();
            }
        }
        @Override
        public void onFailure(Throwable error, String content) {
            Toast.makeText(LoginActivity.this, content, Toast.LENGTH_SHORT).show();
            L.d(content.toString());
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    };

    /**
     * Ends the login chain: it dismisses the dialog, may store a plan, then always opens the
     * workbench and finishes this screen.
     */
    JsonHttpResponseHandler mGetHealthPlanHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(JSONObject response) {
            super.onSuccess(response);
            if (dialog != null) {
                dialog.dismiss();
            }
            L.d("get new health plan" + response.toString());
            try {
                // Code 8 and any code other than 0 skip the plan, but navigation below still
                // happens.
                if (response.getInt("code") != 8) {
                    if (response.getInt("code") == 0) {
                        // Only the first data entry is used. Its detail array must have at least
                        // three items, or a JSONException skips the plan insert.
                        JSONObject data = response.getJSONObject("result").getJSONArray("data").getJSONObject(0);
                        UserInfo.loginUser.userSolutionId = data.getInt("solution_id");
                        UserInfo.saveUser();
                        JSONArray detail = data.getJSONArray("detail");
                        HealthPlanDao healthPlanDao = UserDaoMaster.getDefaultDaoSessionForUser(LoginActivity.this)
                                .getHealthPlanDao();
                        List<HealthPlan> list = healthPlanDao.queryBuilder()
                                .where(HealthPlanDao.Properties.Uid.eq(UserInfo.loginUser.userId)).list();
                        // A plan is inserted only when this user has none stored, so an existing
                        // local plan is never overwritten.
                        if (list.size() == 0) {
                            HealthPlan healthPlan = new HealthPlan();
                            healthPlan.setHeight(UserInfo.loginUser.userHeight);
                            healthPlan.setUid(UserInfo.loginUser.userId);
                            healthPlan.setWeight(UserInfo.loginUser.userWeight);
                            JSONObject json = new JSONObject();
                            // The detail items are read by position: item 1 gives food_target,
                            // item 2 gives sport_target and item 0 gives sleep_target.
                            json.put("food_target", detail.getJSONObject(1).getDouble("target_count"));
                            json.put("sport_target", detail.getJSONObject(2).getDouble("target_count"));
                            json.put("sleep_target", detail.getJSONObject(0).getDouble("target_count"));
                            healthPlan.setDetail(json.toString());
                            healthPlanDao.insert(healthPlan);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // This runs after the try block, so a JSON error above still leads to the workbench.
            Intent intent = new Intent(LoginActivity.this,WorkBenchActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            // Both branches send the "remind" broadcast; the "close" extra is set to true only
            // when no device is bound.
            if(UserInfo.loginUser.isBindDevice) {
                Intent it = new Intent();
                it.setAction("remind");
                LoginActivity.this.sendBroadcast(it);
            }else{
                Intent itc = new Intent();
                itc.setAction("remind");
                itc.putExtra("close",true);
                LoginActivity.this.sendBroadcast(itc);
            }
            finish();
        }

        @Override
        public void onFailure(Throwable e, JSONObject errorJson) {
            // On failure the user stays on the login screen with a message and can try again.
            Toast.makeText(LoginActivity.this, R.string.user_data_fail, Toast.LENGTH_SHORT).show();
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            Toast.makeText(LoginActivity.this, R.string.user_data_fail, Toast.LENGTH_SHORT).show();
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    };
	/**
	 * Only delegates to the superclass, so window focus changes have no extra effect here.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

}
