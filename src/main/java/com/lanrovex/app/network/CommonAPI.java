/*
 * Builds and sends the app's account and device requests to several server APIs: access tokens,
 * phone and third-party login, check codes, registration, password and phone changes, third-party
 * binding, version checks and avatar upload. Every method takes the shared client from HttpManager
 * and starts from base params built with the context stored by initCommonApi, so that call has to
 * run first or createBaseRequestParams receives null. Most methods also copy their fields into the
 * static HttpManager.sign TreeMap, compute a "sign" from it with getSignString, and add that to
 * the params. Each then issues a GET or POST and returns at once; results arrive later through the
 * caller's handler. The two token methods parse the JSON themselves and pass only the token string
 * to an AccessTokenResponse.
 */
package com.lanrovex.app.network;

import android.content.Context;
import android.util.Log;

import com.wjq.lib.http.AsyncHttpClient;
import com.wjq.lib.http.AsyncHttpResponseHandler;
import com.wjq.lib.http.JsonHttpResponseHandler;
import com.wjq.lib.http.RequestParams;
import com.wjq.lib.util.L;

import java.io.InputStream;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CommonAPI 公共接口
 */
public class CommonAPI {

    /**
     * Set only by initCommonApi and read by every request method to build base params; it stays
     * null until that call.
     */
    private static Context mContext;

    /**
     * Receives a token string: finishGet is called by getAccessToken and finishRefresh by
     * refreshAccessToken. Neither is called on a non-200 body code, a malformed body or a network
     * failure.
     */
    public interface AccessTokenResponse {
        void finishGet(String accessToken);
        void finishRefresh(String accessToken);
    }

    /**
     * Call once before any request method, because each one passes this stored context to
     * createBaseRequestParams.
     */
    public static void initCommonApi(Context context) {
        mContext = context;
    }

    /**
     * 获取移动设备Api中的Access_token
     * @param response
     */
    public static void getAccessToken(final AccessTokenResponse response){
        AsyncHttpClient client = HttpManager.getHttpClientInstance();
        RequestParams params = HttpManager.createBaseRequestParams(mContext);

        // The grant_type is what separates this request from refreshAccessToken, which sends
        // "Refresh" to a different endpoint with the same app_secret.
        params.put("grant_type","client_credential");
        params.put("app_secret", HttpManager.APP_SECRT);

        // The anonymous JsonHttpResponseHandler unwraps the reply, so the caller sees only the
        // token and never the raw JSON.
        client.post(HttpManager.kCommonApi + HttpManager.kGetAccessToken, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject _response) {
                super.onSuccess(statusCode, _response);
                try {
                    // This tests the "code" field in the body, not the HTTP statusCode. For
                    // example, HTTP 200 with body code 401 reaches no callback. A missing "code"
                    // or "access_token" throws JSONException, which the catch below only prints,
                    // so the caller is not called.
                    if(_response.getInt("code")==200) {
                        String accessToken = _response.getString("access_token");
                        // A null response is allowed; the request still goes out and its token is
                        // dropped.
                        if(response!=null)
                            response.finishGet(accessToken);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Both failure overloads only delegate to the superclass, so the AccessTokenResponse
            // gets no call when the request fails.
            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                super.onFailure(e, errorResponse);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }
        });
    }

    /**
     * 刷新移动设备Api中的Access_token
     * @param response
     */
    public static void refreshAccessToken(final AccessTokenResponse response){
        AsyncHttpClient client = HttpManager.getHttpClientInstance();
        RequestParams params = HttpManager.createBaseRequestParams(mContext);

        params.put("grant_type","Refresh");
        params.put("app_secret", HttpManager.APP_SECRT);

        // Same flow as getAccessToken, but a 200 body code leads to finishRefresh instead of
        // finishGet.
        client.post(HttpManager.kCommonApi + HttpManager.kRefreshAccessToken, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject _response) {
                super.onSuccess(statusCode, _response);
                try {
                    if(_response.getInt("code")==200) {
                        String accessToken = _response.getString("access_token");
                        if(response!=null)
                            response.finishRefresh(accessToken);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                super.onFailure(e, errorResponse);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }
        });
    }

    /**
     * 以GET请求指定的回调地址
     * @param responseHandler
     */
    public static void regixCallBack(String url,AsyncHttpResponseHandler<?> responseHandler){
        // Sends a GET to whatever full URL the caller passes, with only the base params and no
        // sign, and logs that URL under the tag "aaa".
        AsyncHttpClient client = HttpManager.getHttpClientInstance();
        RequestParams params = HttpManager.createBaseRequestParams(mContext);
        Log.d("aaa", url);
        client.get(url, params, responseHandler);
    }

    /**
     * 手机号密码登陆
     * @param loginName
     * @param password
     * @param responseHandler
     */
    public static void login(String loginName,String password,AsyncHttpResponseHandler<?> responseHandler) {
        AsyncHttpClient client = HttpManager.getHttpClientInstance();
        RequestParams params = HttpManager.createBaseRequestParams(mContext);
        // This is HttpManager's own static TreeMap, not a new map, so the keys put below go into
        // that shared object before the sign is computed.
        TreeMap<String,String> map = HttpManager.sign;
        params.put("login_name", loginName);
        params.put("password",password);
        map.put("login_name",loginName);
        map.put("password",password);
        // The sign is computed only after both fields are in the map, so it covers them. It has to
        // be added to params after those puts, or it would not reflect the sent values.
        String sign = HttpManager.getSignString(map);
        params.put("sign",sign);
        L.d(HttpManager.kPassportApi + HttpManager.kCheckIsFirstLogin);
        // Phone and password login is posted to the kCheckIsFirstLogin path under kPassportApi.
        client.post(HttpManager.kPassportApi + HttpManager.kCheckIsFirstLogin, params, responseHandler);
    }

    /**
     * 第三方登录
     * @param thirdUid  第三方id
     * @param source    第三方来源
     * @param nick_name 用户昵称
     * @param responseHandler
     */
    public static void login(String thirdUid,int source,String nick_name,AsyncHttpResponseHandler<?> responseHandler) {
        AsyncHttpClient client = HttpManager.getHttpClientInstance();
        RequestParams params = HttpManager.createBaseRequestParams(mContext);
        params.put("UserThirdLogin[third_user_id]",thirdUid);
        // source + "" turns the int into text, for example 2 becomes "2". The same string goes
        // into params and the sign map, so the signed value matches the sent one.
        params.put("UserThirdLogin[source]", source + "");
        params.put("UserThirdLogin[nick_name]",nick_name);

        TreeMap<String, String> map = HttpManager.sign;
        map.put("UserThirdLogin[third_user_id]", thirdUid);
        map.put("UserThirdLogin[source]", source + "");
        map.put("UserThirdLogin[nick_name]", nick_name);
        String sign = HttpManager.getSignString(map);
        params.put("sign", sign);
        // Third-party login is posted under kLanrovexApi, unlike the passport-based login above.
        client.post(HttpManager.kLanrovexApi + HttpManager.kUserThirdPartLogin, params, responseHandler);
    }

    public static void getCheckCode(String mobile,AsyncHttpResponseHandler<?> responseHandler){
        AsyncHttpClient client = HttpManager.getHttpClientInstance();
        RequestParams params = HttpManager.createBaseRequestParams(mContext);
        params.put("mobile",mobile);
        TreeMap<String, String> map = HttpManager.sign;
        // mobile + "" gives the map the text "null" when mobile is null, while params receives
        // mobile as passed.
        map.put("mobile", mobile + "");
        String sign = HttpManager.getSignString(map);
        params.put("sign", sign);
        L.d(HttpManager.kCommonApi + HttpManager.kGetMobileCheckCode);
        client.post(HttpManager.kCommonApi + HttpManager.kGetMobileCheckCode, params, responseHandler);
    }

    public static void checkCheckCode(String checkCode,AsyncHttpResponseHandler<?> responseHandler){
        AsyncHttpClient client = HttpManager.getHttpClientInstance();
        RequestParams params = HttpManager.createBaseRequestParams(mContext);
        //校验码
        params.put("check_code",checkCode);
        TreeMap<String, String> map = HttpManager.sign;
        map.put("check_code", checkCode);
        // "format"="json" goes only into the sign map, not into params. It changes the sign
        // without being sent as its own field, and getBindList, haveBoundThird, userExist and
        // checkRomVer do the same.
        map.put("format", "json");
        String sign = HttpManager.getSignString(map);
        params.put("sign", sign);
        L.d(HttpManager.kCommonApi + HttpManager.kCheckCodeExist);
        // Unlike most calls here, the check code is validated with a GET, so the params travel in
        // the query string.
        client.get(HttpManager.kCommonApi + HttpManager.kCheckCodeExist, params, responseHandler);
    }

    /**
     * Registration sends its fields without adding them to the sign map and without a "sign"
     * param. The phone number passed as username is sent twice, as both "telphone" and "username".
     */
    public static void register(String username,
                               String yanzheng,
                               String password,
                               String sex,
                               String disease,
                               String birthday,
                               String realname,
                               String nickname,
                               String isExpense,
                               AsyncHttpResponseHandler<?> responseHandler){
        AsyncHttpClient client = HttpManager.getHttpClientInstance();
        RequestParams params = HttpManager.createBaseRequestParams(mContext);
        //密码
        params.put("password",password);

        //昵称
        params.put("nickname",nickname);


        //性别
        params.put("sex",sex);

        //疾病
        params.put("disease",disease);

        //出生日期
        params.put("birthday",birthday);

        //手机号码字符串
        params.put("telphone", username);

        //真实姓名
        params.put("realname",realname);

        //用户名。此处是用户输入手机号
        params.put("username",username);

        //校验码。
        params.put("code",yanzheng);

        //是否自费
        params.put("is_own",isExpense);

        L.d(HttpManager.kPassportApi + HttpManager.kRegister);
        // Posted to the kRegister path under kPassportApi.
        client.post(HttpManager.kPassportApi + HttpManager.kRegister, params, responseHandler);
    }

    public static void setRetrievePwd(String number,String code,AsyncHttpResponseHandler<?> responseHandler){
        AsyncHttpClient client = HttpManager.getHttpClientInstance();
        RequestParams params = HttpManager.createBaseRequestParams(mContext);

        //手机号码字符串
        params.put("telphone", number);
        //校验码。
        params.put("code",code);

        // This URL joins HttpManager.mPassportApi with a literal path rather than a k-prefixed
        // constant, and only the base params plus telphone and code are sent, without a sign.
        client.post(HttpManager.mPassportApi + "/appApi/reset_pwd.json", params, responseHandler);
    }

    public static void getRetrievePhoneCode(String code,AsyncHttpResponseHandler<?> responseHandler){
        AsyncHttpClient client = HttpManager.getHttpClientInstance();
        RequestParams params = HttpManager.createBaseRequestParams(mContext);

        //手机号码字符串
        params.put("telphone", code);

        // The argument named code is sent as the "telphone" field, to
        // HttpManager.getRetrievePhoneCode under mPassportApi and without a sign.
        client.post(HttpManager.mPassportApi + HttpManager.getRetrievePhoneCode, params, responseHandler);
    }

    public static void getPhoneCode(String code,AsyncHttpResponseHandler<?> responseHandler){
        AsyncHttpClient client = HttpManager.getHttpClientInstance();
        RequestParams params = HttpManager.createBaseRequestParams(mContext);

        //手机号码字符串
        params.put("telphone", code);

        // Same shape as getRetrievePhoneCode but with the getPhoneCode path. The code argument
        // again fills "telphone".
        client.post(HttpManager.mPassportApi + HttpManager.getPhoneCode, params, responseHandler);
    }

    //UC 账号绑定列表
    public static void getBindList(String user_id,AsyncHttpResponseHandler<?> responseHandler){
        AsyncHttpClient client = HttpManager.getHttpClientInstance();
        RequestParams params = HttpManager.createBaseRequestParams(mContext);
        params.put("user_id", user_id);
        TreeMap<String, String> map = HttpManager.sign;
        map.put("user_id",user_id);
        map.put("format","json");
        String sign = HttpManager.getSignString(map);
        params.put("sign",sign);
        String url = HttpManager.kPassportApi + HttpManager.kBindList;
        // The log runs after the request is only queued, so the URL is printed whether or not the
        // call later succeeds.
        client.get(url, params, responseHandler);
        L.d(url);
    }

    //UC_判断第三方是否已经绑定
    public static void haveBoundThird(String third_user_id,String source,AsyncHttpResponseHandler<?> responseHandler){
        AsyncHttpClient client = HttpManager.getHttpClientInstance();
        RequestParams params = HttpManager.createBaseRequestParams(mContext);
        params.put("third_user_id",third_user_id);
        // source is already a String here, unlike the int source in the third-party login, so it
        // goes in without conversion.
        params.put("source",source);
        TreeMap<String, String> map = HttpManager.sign;
        map.put("third_user_id",third_user_id);
        map.put("source",source);
        map.put("format","json");
        String sign = HttpManager.getSignString(map);
        params.put("sign",sign);
        String url = HttpManager.kPassportApi + HttpManager.kHaveBoundThird;
        // The bound-state check is a GET under kPassportApi, with the signed third_user_id and
        // source.
        client.get(url, params, responseHandler);
        L.d(url);
    }

    //UC_绑定第三方
    public static void bindThird(String third_user_id,String source,String user_id,String nick_name,AsyncHttpResponseHandler<?> responseHandler){
        AsyncHttpClient client = HttpManager.getHttpClientInstance();
        RequestParams params = HttpManager.createBaseRequestParams(mContext);
        params.put("third_user_id",third_user_id);
        params.put("source",source);
        params.put("user_id",user_id);
        params.put("nick_name",nick_name);
        TreeMap<String, String> map = HttpManager.sign;
        map.put("third_user_id",third_user_id);
        map.put("source",source);
        map.put("user_id",user_id);
        map.put("nick_name",nick_name);
        String sign = HttpManager.getSignString(map);
        params.put("sign",sign);
        String url = HttpManager.kPassportApi + HttpManager.kBindThird;
        // Binding is a POST with all four fields signed, so the sign covers user_id and nick_name
        // as well as the third-party id.
        client.post(url, params, responseHandler);
        L.d(url);
    }

    //UC_解绑第三方
    public static void removeBindThird(String source,String user_id,AsyncHttpResponseHandler<?> responseHandler){
        AsyncHttpClient client = HttpManager.getHttpClientInstance();
        RequestParams params = HttpManager.createBaseRequestParams(mContext);
        params.put("source",source);
        params.put("user_id",user_id);
        TreeMap<String, String> map = HttpManager.sign;
        map.put("source",source);
        map.put("user_id",user_id);
        String sign = HttpManager.getSignString(map);
        params.put("sign",sign);
        String url = HttpManager.kPassportApi + HttpManager.kRemoveBindThird;
        // Unbinding needs only source and user_id; no third-party id is sent or signed.
        client.post(url, params, responseHandler);
        L.d(url);
    }

    //UC_找回密码
    public static void findBackPwd(String login_name,String password,String conform_password,String type,AsyncHttpResponseHandler<?> responseHandler){
        AsyncHttpClient client = HttpManager.getHttpClientInstance();
        RequestParams params = HttpManager.createBaseRequestParams(mContext);
        params.put("login_name",login_name);
        params.put("password",password);
        params.put("conform_password",conform_password);
        params.put("type",type);
        TreeMap<String, String> map = HttpManager.sign;
        map.put("login_name",login_name);
        map.put("password",password);
        map.put("conform_password",conform_password);
        map.put("type",type);
        // The sign covers the new password, its confirmation and type along with login_name, so
        // all four must be in the map before this call.
        String sign = HttpManager.getSignString(map);
        params.put("sign",sign);
        String url = HttpManager.kPassportApi + HttpManager.kFindBackPassword;
        client.post(url, params, responseHandler);
        L.d(url);
    }

    //UC_修改密码
    public static void resetPwd(String user_id,String password,String conform_password,String old_password,AsyncHttpResponseHandler<?> responseHandler){
        AsyncHttpClient client = HttpManager.getHttpClientInstance();
        RequestParams params = HttpManager.createBaseRequestParams(mContext);
        params.put("user_id",user_id);
        params.put("password",password);
        params.put("conform_password",conform_password);
        params.put("old_password",old_password);
        TreeMap<String, String> map = HttpManager.sign;
        map.put("user_id",user_id);
        map.put("password",password);
        map.put("conform_password",conform_password);
        map.put("old_password",old_password);
        // old_password is both sent and signed, next to the new password and its confirmation.
        String sign = HttpManager.getSignString(map);
        params.put("sign",sign);
        String url = HttpManager.kPassportApi + HttpManager.kModifyPassword;
        client.post(url, params, responseHandler);
        L.d(url);
    }

    //UC_修改手机号码
    public static void modifyCellphone(String user_id,String mobile,AsyncHttpResponseHandler<?> responseHandler){
        AsyncHttpClient client = HttpManager.getHttpClientInstance();
        RequestParams params = HttpManager.createBaseRequestParams(mContext);
        params.put("user_id",user_id);
        params.put("mobile",mobile);
        TreeMap<String, String> map = HttpManager.sign;
        map.put("user_id",user_id);
        map.put("mobile",mobile);
        // The sign covers exactly user_id and mobile, the two fields that were added to params.
        String sign = HttpManager.getSignString(map);
        params.put("sign",sign);
        String url = HttpManager.kPassportApi + HttpManager.kModifyCellPhone;
        client.post(url, params, responseHandler);
        L.d(url);
    }

    //UC_share_APP检测是否有大版本更新
    public static void updateVersion(String user_id,String version_code,AsyncHttpResponseHandler<?> responseHandler){
        AsyncHttpClient client = HttpManager.getHttpClientInstance();
        RequestParams params = HttpManager.createBaseRequestParams(mContext);
        // Only the base params go out. The URL is HttpManager.updateversion taken whole, not
        // joined to an API base, and the user_id and version_code arguments are not added to the
        // request.
        String url = HttpManager.updateversion;
        client.get(url, params, responseHandler);
        L.d(url);
    }

    //UC_检查用户名是否可用
    public static void userExist(String login_name,AsyncHttpResponseHandler<?> responseHandler){
        AsyncHttpClient client = HttpManager.getHttpClientInstance();
        RequestParams params = HttpManager.createBaseRequestParams(mContext);
        params.put("login_name",login_name);
        TreeMap<String, String> map = HttpManager.sign;
        map.put("login_name",login_name);
        map.put("format","json");
        String sign = HttpManager.getSignString(map);
        params.put("sign",sign);
        // GET to the kCheckUserExist path, signed over login_name and format.
        String url = HttpManager.kPassportApi + HttpManager.kCheckUserExist;
        client.get(url, params, responseHandler);
        L.d(url);
    }

    //UC_绑定手机号码 _ 第三方用户首次设置密码
    public static void addPhoneNum(String user_id,String mobile,String password,String conform_password,AsyncHttpResponseHandler<?> responseHandler){
        AsyncHttpClient client = HttpManager.getHttpClientInstance();
        RequestParams params = HttpManager.createBaseRequestParams(mContext);
        params.put("user_id",user_id);
        params.put("mobile",mobile);
        params.put("password",password);
        params.put("conform_password",conform_password);
        TreeMap<String, String> map = HttpManager.sign;
        map.put("user_id",user_id);
        map.put("mobile",mobile);
        map.put("password",password);
        map.put("conform_password",conform_password);
        String sign = HttpManager.getSignString(map);
        params.put("sign",sign);
        // Binds a phone and sets the first password in one POST to the kThirdFirstSet path, with
        // all four fields signed.
        String url = HttpManager.kPassportApi + HttpManager.kThirdFirstSet;
        client.post(url, params, responseHandler);
        L.d(url);
    }

    //UC_Rom升级检测
    public static void checkRomVer(String user_id,String version_code,AsyncHttpResponseHandler<?> responseHandler){
        AsyncHttpClient client = HttpManager.getHttpClientInstance();
        RequestParams params = HttpManager.createBaseRequestParams(mContext);
        params.put("user_id",user_id);
        params.put("version_code",version_code);
        TreeMap<String, String> map = HttpManager.sign;
        map.put("user_id",user_id);
        map.put("version_code",version_code);
        map.put("format","json");
        String sign = HttpManager.getSignString(map);
        params.put("sign", sign);
        // ROM version checks go to kCommonApi, not kPassportApi, as a GET signed over user_id,
        // version_code and format.
        String url = HttpManager.kCommonApi + HttpManager.kUpdateRomVersion;
        client.get(url, params, responseHandler);
        L.d(url);
    }

    /**
     * 上传头像
     */
    public static void uploadUserHead(InputStream in, String uid,AsyncHttpResponseHandler<?> responseHandler) {

        AsyncHttpClient client = HttpManager.getHttpClientInstance();
        RequestParams params = HttpManager.createBaseRequestParams(mContext);

        params.put("UserInfo[uid]", uid);
        // The InputStream is handed to RequestParams as given. Only the uid goes into the sign
        // map, so the sign covers the uid but not the image data.
        params.put("UserInfo[avatar]", in);
        TreeMap<String, String> map = HttpManager.sign;
        map.put("UserInfo[uid]",uid);
        String sign = HttpManager.getSignString(map);
        params.put("sign", sign);
        // The avatar is posted to kUpdateUserInfo under kShouhuanApi, a base URL that no other
        // method here uses.
        client.post(HttpManager.kShouhuanApi + HttpManager.kUpdateUserInfo, params, responseHandler);
    }
}
