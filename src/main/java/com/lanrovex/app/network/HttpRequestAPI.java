/*
 * Builds and posts form requests for user profiles, device binding, health plans, food, sport,
 * sleep, diet and event logs, statistics and settings, each through one static method per request.
 * Every method takes the client from HttpManager.getHttpClientInstance(), starts from
 * HttpManager.createBaseRequestParams(mContext), adds its own keys and posts to a URL joined from
 * HttpManager constants, handing the reply to the caller's handler. Most methods also copy their
 * keys into the shared HttpManager.sign map and send HttpManager.getSignString(sign) as "sign", so
 * that map is state shared by every such call. The static context must be set through
 * initHttpRequestApi before any request is built.
 */
package com.lanrovex.app.network;

import android.content.Context;

import com.lanrovex.app.data.user.model.DayIndicators;
import com.lanrovex.app.data.user.model.EventLog;
import com.wjq.lib.http.AsyncHttpClient;
import com.wjq.lib.http.AsyncHttpResponseHandler;
import com.wjq.lib.http.JsonHttpResponseHandler;
import com.wjq.lib.http.RequestParams;
import com.wjq.lib.util.JsonParser;
import com.wjq.lib.util.L;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;

public class HttpRequestAPI {

    /**
     * Shared by all request methods through createBaseRequestParams; it stays null until
     * initHttpRequestApi runs, so any request built before that passes null there.
     */
    private static Context mContext;

    /**
     * Call once before any request method; each later call replaces the stored context for all
     * following requests.
     */
    public static void initHttpRequestApi(Context context) {
        mContext = context;
    }

    /**
     * Posts the uid as "UserInfo[uid]", signed, to kShouhuanApi + kGetUserInfo; the reply is
     * delivered only through responseHandler.
     */
    public static void getUserInfo(String id, AsyncHttpResponseHandler<?> responseHandler) {
        AsyncHttpClient httpClient = HttpManager.getHttpClientInstance();
        RequestParams httpParams = HttpManager.createBaseRequestParams(mContext);

        httpParams.put("UserInfo[uid]", id);
        {
            // sign is the shared HttpManager map, not a copy, so it holds whatever entries it
            // already has plus the uid put here, and the signature covers that whole set.
            TreeMap<String, String> sign = HttpManager.sign;
            sign.put("UserInfo[uid]", id);
            // The signature is computed only after every signed key is in the map, so it covers
            // them all; moving this line earlier would leave later keys out of it.
            httpParams.put("sign", HttpManager.getSignString(sign));
            String url = HttpManager.kShouhuanApi + HttpManager.kGetUserInfo;
            httpClient.post(url, httpParams, responseHandler);
        }
    }

    /**
     * Uses an auth token in place of a uid and sends no signature, posting to a different host
     * constant, mgetuserinfohost.
     */
    public static void getUserInfo2(String auth, AsyncHttpResponseHandler<?> responseHandler) {
        AsyncHttpClient httpClient = HttpManager.getHttpClientInstance();
        RequestParams httpParams = HttpManager.createBaseRequestParams(mContext);

        httpParams.put("auth", auth);
        {
            String url = HttpManager.mgetuserinfohost + HttpManager.mGetUserInfo;
            httpClient.post(url, httpParams, responseHandler);
        }
    }
    
    /**
     * Posts four unsigned fields with an auth token; the path is a literal appended to
     * HttpManager.host, unlike the kShouhuanApi requests.
     */
    public static void upLoadCombody(String auth,String period,String count,String combo_id, AsyncHttpResponseHandler<?> responseHandler) {
        AsyncHttpClient httpClient = HttpManager.getHttpClientInstance();
        RequestParams httpParams = HttpManager.createBaseRequestParams(mContext);

        httpParams.put("auth", auth);
        httpParams.put("period", period);
        httpParams.put("count", count);
        httpParams.put("combo_id", combo_id);
        {
            String url = HttpManager.host + "/index.php/api/uploadfoodrecord";
            httpClient.post(url, httpParams, responseHandler);
        }
    }

    /**
     * username and heardUrl must be non-null, since equals is called on both; the other arguments
     * go into the form and sign map as given.
     */
    public static void uploadUserInfo(String username, String heardUrl, String uid, String gender,
            String weight, String height, String birthday,
            AsyncHttpResponseHandler<?> responseHandler) {
        AsyncHttpClient httpClient = HttpManager.getHttpClientInstance();
        RequestParams httpParams = HttpManager.createBaseRequestParams(mContext);

        // username is posted even when empty, but below it enters the sign map only when it is
        // non-empty.
        httpParams.put("UserInfo[username]", username);
        {
            // An empty avatar URL is left out of both the form and the sign map, so the two stay
            // in step for this key.
            if (!heardUrl.equals(""))
                httpParams.put("UserInfo[avatar]", heardUrl);
            httpParams.put("UserInfo[uid]", uid);
            httpParams.put("UserInfo[gender]", gender);
            httpParams.put("UserInfo[weight]", weight);
            httpParams.put("UserInfo[height]", height);
            httpParams.put("UserInfo[birthday]", birthday);
            // Keys go into a TreeMap, so the signed order is the sorted key order and not the
            // order of these calls; for example "UserInfo[avatar]" sorts before
            // "UserInfo[birthday]".
            TreeMap<String, String> sign = HttpManager.sign;
            if (!username.equals(""))
                sign.put("UserInfo[username]", username);
            if (!heardUrl.equals(""))
                sign.put("UserInfo[avatar]", heardUrl);
            sign.put("UserInfo[uid]", uid);
            sign.put("UserInfo[gender]", gender);
            sign.put("UserInfo[weight]", weight);
            sign.put("UserInfo[height]", height);
            sign.put("UserInfo[birthday]", birthday);
            httpParams.put("sign", HttpManager.getSignString(sign));
            String url = HttpManager.kShouhuanApi + HttpManager.kUploadUserInfo;
            httpClient.post(url, httpParams, responseHandler);
            L.d(url);
        }

    }

    /**
     * Binds a device to a user: all five DeviceBind fields are both posted and signed, with
     * timeStamp sent as create_time exactly as the caller formats it.
     */
    public static void updateBindStatus(String providerId, String uid, String deviecId,
            String macAddress, String timeStamp, AsyncHttpResponseHandler<?> responseHandler) {
        AsyncHttpClient httpClient = HttpManager.getHttpClientInstance();
        RequestParams httpParams = HttpManager.createBaseRequestParams(mContext);

        httpParams.put("DeviceBind[uid]", uid);
        {
            httpParams.put("DeviceBind[provider_id]", providerId);
            httpParams.put("DeviceBind[device_id]", deviecId);
            httpParams.put("DeviceBind[mac_address]", macAddress);
            httpParams.put("DeviceBind[create_time]", timeStamp);
            TreeMap<String, String> sign = HttpManager.sign;
            sign.put("DeviceBind[uid]", uid);
            sign.put("DeviceBind[provider_id]", providerId);
            sign.put("DeviceBind[device_id]", deviecId);
            sign.put("DeviceBind[mac_address]", macAddress);
            sign.put("DeviceBind[create_time]", timeStamp);
            httpParams.put("sign", HttpManager.getSignString(sign));
            String url = HttpManager.kShouhuanApi + HttpManager.kUpdateBindStatus;
            httpClient.post(url, httpParams, responseHandler);
            L.d(url);
        }

    }

    /**
     * Sends the same uid, provider_id and device_id keys as updateBindStatus, without mac_address
     * or create_time.
     */
    public static void unBindStatus(String providerId, String uid, String deviceId,
            AsyncHttpResponseHandler<?> responseHandler) {
        // Builds the form and sign map the same way as updateBindStatus, then posts to
        // kUnbindBindStatus.
        AsyncHttpClient httpClient = HttpManager.getHttpClientInstance();
        RequestParams httpParams = HttpManager.createBaseRequestParams(mContext);

        httpParams.put("DeviceBind[uid]", uid);
        {
            httpParams.put("DeviceBind[provider_id]", providerId);
            httpParams.put("DeviceBind[device_id]", deviceId);
            TreeMap<String, String> sign = HttpManager.sign;
            sign.put("DeviceBind[uid]", uid);
            sign.put("DeviceBind[provider_id]", providerId);
            sign.put("DeviceBind[device_id]", deviceId);
            httpParams.put("sign", HttpManager.getSignString(sign));
            String url = HttpManager.kShouhuanApi + HttpManager.kUnbindBindStatus;
            httpClient.post(url, httpParams, responseHandler);
            L.d(url);
        }
    }

    /**
     * Posts profile fields with an auth token and no signature; the avatar goes up as a file part
     * when a path is given.
     */
    public static void update(String auth, String username, String gender, String birthday,
            String uid, String weight, String height, String heardUrl,
            AsyncHttpResponseHandler<?> responseHandler) {

        AsyncHttpClient httpClient = HttpManager.getHttpClientInstance();
        RequestParams httpParams = HttpManager.createBaseRequestParams(mContext);

        httpParams.put("auth", auth);
        {
            httpParams.put("username", username);
            httpParams.put("gender", gender);
            httpParams.put("birthday", birthday);
            httpParams.put("uid", uid);
            httpParams.put("weight", weight);
            httpParams.put("height", height);
            // A null or empty path sends avatar as an empty string, so the key is always present
            // in the request.
            if (heardUrl != null && !heardUrl.equals("")) {
                try {
                    // A path that does not name a readable file throws FileNotFoundException; it
                    // is printed and the request still goes out, then without any avatar key.
                    httpParams.put("avatar", new File(heardUrl));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                httpParams.put("avatar", "");
            }
            
            // Literal path on HttpManager.host, as with the other auth-based calls, not on
            // kShouhuanApi.
            String url = HttpManager.host + "/index.php/api/updateuserinfo";
            httpClient.post(url, httpParams, responseHandler);
            L.d(url);
        }
    }

    /**
     * Signs and posts only uid and username to kUpdateUserInfo, the same endpoint uploadUserHead
     * posts an avatar stream to.
     */
    public static void updateNickName(String uid, String userName,
            AsyncHttpResponseHandler<?> responseHandler) {
        AsyncHttpClient httpClient = HttpManager.getHttpClientInstance();
        RequestParams httpParams = HttpManager.createBaseRequestParams(mContext);

        httpParams.put("UserInfo[uid]", uid);
        {
            httpParams.put("UserInfo[username]", userName);
            TreeMap<String, String> sign = HttpManager.sign;
            sign.put("UserInfo[uid]", uid);
            sign.put("UserInfo[username]", userName);
            httpParams.put("sign", HttpManager.getSignString(sign));
            String url = HttpManager.kShouhuanApi + HttpManager.kUpdateUserInfo;
            httpClient.post(url, httpParams, responseHandler);
            L.d(url);
        }

    }

    /**
     * Report fields are both posted and signed; with the TreeMap order the signed keys run
     * date_time, provider_id, stat_type, uid.
     */
    public static void getReport(String providerId, String uid, String timeStamp, String statType,
            AsyncHttpResponseHandler<?> responseHandler) {
        AsyncHttpClient httpClient = HttpManager.getHttpClientInstance();
        RequestParams httpParams = HttpManager.createBaseRequestParams(mContext);

        httpParams.put("Report[provider_id]", providerId);
        {
            httpParams.put("Report[uid]", uid);
            httpParams.put("Report[date_time]", timeStamp);
            httpParams.put("Report[stat_type]", statType);
            TreeMap<String, String> sign = HttpManager.sign;
            sign.put("Report[provider_id]", providerId);
            sign.put("Report[uid]", uid);
            sign.put("Report[date_time]", timeStamp);
            sign.put("Report[stat_type]", statType);
            httpParams.put("sign", HttpManager.getSignString(sign));
            String url = HttpManager.kShouhuanApi + HttpManager.kDeepRepor;
            httpClient.post(url, httpParams, responseHandler);
            L.d(url);
        }
    }

    /**
     * Sends the same four Trend keys as getTrend; the two differ only in the endpoint, kcheckTrend
     * here.
     */
    public static void checkTrend(String providerId, String uid, String timeStamp, String statType,
            AsyncHttpResponseHandler<?> responseHandler) {
        AsyncHttpClient httpClient = HttpManager.getHttpClientInstance();
        RequestParams httpParams = HttpManager.createBaseRequestParams(mContext);

        httpParams.put("Trend[provider_id]", providerId);
        {
            httpParams.put("Trend[uid]", uid);
            httpParams.put("Trend[date_time]", timeStamp);
            httpParams.put("Trend[stat_type]", statType);
            TreeMap<String, String> sign = HttpManager.sign;
            sign.put("Trend[provider_id]", providerId);
            sign.put("Trend[uid]", uid);
            sign.put("Trend[date_time]", timeStamp);
            sign.put("Trend[stat_type]", statType);
            httpParams.put("sign", HttpManager.getSignString(sign));
            String url = HttpManager.kShouhuanApi + HttpManager.kcheckTrend;
            httpClient.post(url, httpParams, responseHandler);
            L.d(url);
        }
    }

    /**
     * Same Trend form and signature as checkTrend, posted to ktrend.
     */
    public static void getTrend(String providerId, String uid, String timeStamp, String statType,
            AsyncHttpResponseHandler<?> responseHandler) {
        AsyncHttpClient httpClient = HttpManager.getHttpClientInstance();
        RequestParams httpParams = HttpManager.createBaseRequestParams(mContext);

        httpParams.put("Trend[provider_id]", providerId);
        {
            httpParams.put("Trend[uid]", uid);
            httpParams.put("Trend[date_time]", timeStamp);
            httpParams.put("Trend[stat_type]", statType);
            TreeMap<String, String> sign = HttpManager.sign;
            sign.put("Trend[provider_id]", providerId);
            sign.put("Trend[uid]", uid);
            sign.put("Trend[date_time]", timeStamp);
            sign.put("Trend[stat_type]", statType);
            httpParams.put("sign", HttpManager.getSignString(sign));
            String url = HttpManager.kShouhuanApi + HttpManager.ktrend;
            httpClient.post(url, httpParams, responseHandler);
            L.d(url);
        }
    }

    /**
     * Signs and posts the provider and user ids under Solution keys to kGetSolution.
     */
    public static void getSolution(String providerId, String uid,
            AsyncHttpResponseHandler<?> responseHandler) {
        AsyncHttpClient httpClient = HttpManager.getHttpClientInstance();
        RequestParams httpParams = HttpManager.createBaseRequestParams(mContext);

        httpParams.put("Solution[provider_id]", providerId);
        {
            httpParams.put("Solution[uid]", uid);
            TreeMap<String, String> sign = HttpManager.sign;
            sign.put("Solution[provider_id]", providerId);
            sign.put("Solution[uid]", uid);
            httpParams.put("sign", HttpManager.getSignString(sign));
            String url = HttpManager.kShouhuanApi + HttpManager.kGetSolution;
            httpClient.post(url, httpParams, responseHandler);
            L.d(url);

        }
    }

    /**
     * Sends the HealthPlan provider and user ids only; healthPlanCreate adds the solution and time
     * range to the same key prefix.
     */
    public static void getNewHealthPlan(String providerId, String uid,
            AsyncHttpResponseHandler<?> responseHandler) {
        AsyncHttpClient httpClient = HttpManager.getHttpClientInstance();
        RequestParams httpParams = HttpManager.createBaseRequestParams(mContext);
        httpParams.put("HealthPlan[provider_id]", providerId);
        {
            httpParams.put("HealthPlan[uid]", uid);
            TreeMap<String, String> sign = HttpManager.sign;
            sign.put("HealthPlan[provider_id]", providerId);
            sign.put("HealthPlan[uid]", uid);
            httpParams.put("sign", HttpManager.getSignString(sign));
            String url = HttpManager.kShouhuanApi + HttpManager.kGetNewHealthPlan;
            httpClient.post(url, httpParams, responseHandler);
            L.d(url);

        }
    }

    /**
     * startTime and endTime go out as begin_time and end_time as given; no check is made that the
     * range is ordered.
     */
    public static void healthPlanCreate(String providerId, String uid, String solutionId,
            String startTime, String endTime, AsyncHttpResponseHandler<?> responseHandler) {
        AsyncHttpClient httpClient = HttpManager.getHttpClientInstance();
        RequestParams httpParams = HttpManager.createBaseRequestParams(mContext);
        httpParams.put("HealthPlan[provider_id]", providerId);
        {
            httpParams.put("HealthPlan[uid]", uid);
            httpParams.put("HealthPlan[solution_id]", solutionId);
            httpParams.put("HealthPlan[begin_time]", startTime);
            httpParams.put("HealthPlan[end_time]", endTime);
            TreeMap<String, String> sign = HttpManager.sign;
            sign.put("HealthPlan[provider_id]", providerId);
            sign.put("HealthPlan[uid]", uid);
            sign.put("HealthPlan[solution_id]", solutionId);
            sign.put("HealthPlan[begin_time]", startTime);
            sign.put("HealthPlan[end_time]", endTime);
            httpParams.put("sign", HttpManager.getSignString(sign));
            String url = HttpManager.kShouhuanApi + HttpManager.kHealthPlanCreate;
            httpClient.post(url, httpParams, responseHandler);
            L.d(url);
        }
    }

    /**
     * Both arrays must hold at least three entries, since indexes 0 to 2 are read directly; a
     * shorter array throws ArrayIndexOutOfBoundsException before anything is sent, and entries
     * past index 2 are ignored.
     */
    public static void healthPlanDetailCreate(String providerId, String uid,
            String[] health_action_cat_id, String health_plan_id, String[] target_count,
            AsyncHttpResponseHandler<?> responseHandler) {
        AsyncHttpClient httpClient = HttpManager.getHttpClientInstance();
        RequestParams httpParams = HttpManager.createBaseRequestParams(mContext);

        // Each of the three detail rows repeats providerId, uid and health_plan_id and takes its
        // category and target from the same index of the two arrays.
        httpParams.put("HealthPlanDetail[0][provider_id]", providerId);
        {
            httpParams.put("HealthPlanDetail[0][uid]", uid);
            httpParams.put("HealthPlanDetail[0][health_action_cat_id]", health_action_cat_id[0]);
            httpParams.put("HealthPlanDetail[0][health_plan_id]", health_plan_id);
            httpParams.put("HealthPlanDetail[0][target_count]", target_count[0]);

            httpParams.put("HealthPlanDetail[1][provider_id]", providerId);
            httpParams.put("HealthPlanDetail[1][uid]", uid);
            httpParams.put("HealthPlanDetail[1][health_action_cat_id]", health_action_cat_id[1]);
            httpParams.put("HealthPlanDetail[1][health_plan_id]", health_plan_id);
            httpParams.put("HealthPlanDetail[1][target_count]", target_count[1]);

            httpParams.put("HealthPlanDetail[2][provider_id]", providerId);
            httpParams.put("HealthPlanDetail[2][uid]", uid);
            httpParams.put("HealthPlanDetail[2][health_action_cat_id]", health_action_cat_id[2]);
            httpParams.put("HealthPlanDetail[2][health_plan_id]", health_plan_id);
            httpParams.put("HealthPlanDetail[2][target_count]", target_count[2]);

            // The sign map gets the same fifteen keys as the form so the signature matches what is
            // posted; in the TreeMap the rows sort by index, 0 then 1 then 2.
            TreeMap<String, String> sign = HttpManager.sign;
            sign.put("HealthPlanDetail[0][provider_id]", providerId);
            sign.put("HealthPlanDetail[0][uid]", uid);
            sign.put("HealthPlanDetail[0][health_action_cat_id]", health_action_cat_id[0]);
            sign.put("HealthPlanDetail[0][health_plan_id]", health_plan_id);
            sign.put("HealthPlanDetail[0][target_count]", target_count[0]);

            sign.put("HealthPlanDetail[1][provider_id]", providerId);
            sign.put("HealthPlanDetail[1][uid]", uid);
            sign.put("HealthPlanDetail[1][health_action_cat_id]", health_action_cat_id[1]);
            sign.put("HealthPlanDetail[1][health_plan_id]", health_plan_id);
            sign.put("HealthPlanDetail[1][target_count]", target_count[1]);

            sign.put("HealthPlanDetail[2][provider_id]", providerId);
            sign.put("HealthPlanDetail[2][uid]", uid);
            sign.put("HealthPlanDetail[2][health_action_cat_id]", health_action_cat_id[2]);
            sign.put("HealthPlanDetail[2][health_plan_id]", health_plan_id);
            sign.put("HealthPlanDetail[2][target_count]", target_count[2]);

            httpParams.put("sign", HttpManager.getSignString(sign));
            String url = HttpManager.kShouhuanApi + HttpManager.kHealthPlanDetailCreate;
            httpClient.post(url, httpParams, responseHandler);
            L.d(url);
        }
    }

    /**
     * Signs and posts a single provider id under HealthActionCat to kGetHealthActionCat.
     */
    public static void getHealthActionCat(String providerId,
            AsyncHttpResponseHandler<?> responseHandler) {
        AsyncHttpClient httpClient = HttpManager.getHttpClientInstance();
        RequestParams httpParams = HttpManager.createBaseRequestParams(mContext);

        httpParams.put("HealthActionCat[provider_id]", providerId);
        {
            TreeMap<String, String> sign = HttpManager.sign;
            sign.put("HealthActionCat[provider_id]", providerId);
            httpParams.put("sign", HttpManager.getSignString(sign));
            String url = HttpManager.kShouhuanApi + HttpManager.kGetHealthActionCat;
            httpClient.post(url, httpParams, responseHandler);
            L.d(url);
        }
    }

    /**
     * Puts no keys of its own, so the signature covers only what HttpManager.sign already holds.
     */
    public static void getFoodList(AsyncHttpResponseHandler<?> responseHandler) {
        AsyncHttpClient httpClient = HttpManager.getHttpClientInstance();
        RequestParams httpParams = HttpManager.createBaseRequestParams(mContext);
        {
            String url = HttpManager.kShouhuanApi + HttpManager.kGetFoodList;
            TreeMap<String, String> sign = HttpManager.sign;
            httpParams.put("sign", HttpManager.getSignString(sign));
            httpClient.post(url, httpParams, responseHandler);
            L.d(url);
        }
    }

    /**
     * Signs and posts one provider id under FoodCombo to kGetFoodCombo.
     */
    public static void getFoodCombo(String providerId, AsyncHttpResponseHandler<?> responseHandler) {
        AsyncHttpClient httpClient = HttpManager.getHttpClientInstance();
        RequestParams httpParams = HttpManager.createBaseRequestParams(mContext);

        httpParams.put("FoodCombo[provider_id]", providerId);
        {
            TreeMap<String, String> sign = HttpManager.sign;
            sign.put("FoodCombo[provider_id]", providerId);
            httpParams.put("sign", HttpManager.getSignString(sign));
            String url = HttpManager.kShouhuanApi + HttpManager.kGetFoodCombo;
            httpClient.post(url, httpParams, responseHandler);
            L.d(url);
        }
    }

    /**
     * Adds the combo id beside the provider id, both posted and signed, to fetch one combo's
     * details.
     */
    public static void getFoodComboDetail(String providerId, String foodComboId,
            AsyncHttpResponseHandler<?> responseHandler) {
        AsyncHttpClient httpClient = HttpManager.getHttpClientInstance();
        RequestParams httpParams = HttpManager.createBaseRequestParams(mContext);

        httpParams.put("FoodComboDetail[provider_id]", providerId);
        {
            httpParams.put("FoodComboDetail[food_combo_id]", foodComboId);
            TreeMap<String, String> sign = HttpManager.sign;
            sign.put("FoodComboDetail[provider_id]", providerId);
            sign.put("FoodComboDetail[food_combo_id]", foodComboId);
            httpParams.put("sign", HttpManager.getSignString(sign));
            String url = HttpManager.kShouhuanApi + HttpManager.kGetFoodComboDetail;
            httpClient.post(url, httpParams, responseHandler);
            L.d(url);
        }
    }

    /**
     * Like getFoodList, adds no keys of its own before signing and posting to kGetSportList.
     */
    public static void getSportList(AsyncHttpResponseHandler<?> responseHandler) {
        AsyncHttpClient httpClient = HttpManager.getHttpClientInstance();
        RequestParams httpParams = HttpManager.createBaseRequestParams(mContext);
        {
            String url = HttpManager.kShouhuanApi + HttpManager.kGetSportList;
            TreeMap<String, String> sign = HttpManager.sign;
            httpParams.put("sign", HttpManager.getSignString(sign));
            httpClient.post(url, httpParams, responseHandler);
            L.d(url);
        }
    }

    /**
     * All seven SleepLog values are posted and signed as the caller formats them; the durations
     * and times are not checked against each other here.
     */
    public static void uploadSleepLog(String providerId, String uid, String sleepTime,
            String deepSleepTime, String halfSleepTime, String beginTime, String endTime,
            AsyncHttpResponseHandler<?> responseHandler) {
        AsyncHttpClient httpClient = HttpManager.getHttpClientInstance();
        RequestParams httpParams = HttpManager.createBaseRequestParams(mContext);

        httpParams.put("SleepLog[provider_id]", providerId);
        {
            httpParams.put("SleepLog[uid]", uid);
            httpParams.put("SleepLog[sleep_time]", sleepTime);
            httpParams.put("SleepLog[deep_sleep_time]", deepSleepTime);
            httpParams.put("SleepLog[half_sleep_time]", halfSleepTime);
            httpParams.put("SleepLog[begin_time]", beginTime);
            httpParams.put("SleepLog[end_time]", endTime);
            TreeMap<String, String> sign = HttpManager.sign;
            sign.put("SleepLog[provider_id]", providerId);
            sign.put("SleepLog[uid]", uid);
            sign.put("SleepLog[sleep_time]", sleepTime);
            sign.put("SleepLog[deep_sleep_time]", deepSleepTime);
            sign.put("SleepLog[half_sleep_time]", halfSleepTime);
            sign.put("SleepLog[begin_time]", beginTime);
            sign.put("SleepLog[end_time]", endTime);
            httpParams.put("sign", HttpManager.getSignString(sign));
            String url = HttpManager.kShouhuanApi + HttpManager.kUploadSleepLog;
            httpClient.post(url, httpParams, responseHandler);
            L.d(url);
        }
    }
    
    /**
     * Posts one sport entry: six SportLog keys, each mirrored into the sign map before the
     * signature is taken.
     */
    public static void uploadSportLog(String providerId, String uid,String sportId,String count,String beginTime,String endTime,AsyncHttpResponseHandler<?> responseHandler){
        AsyncHttpClient httpClient = HttpManager.getHttpClientInstance();
        RequestParams httpParams = HttpManager.createBaseRequestParams(mContext);

        httpParams.put("SportLog[provider_id]", providerId);
        {
            httpParams.put("SportLog[uid]", uid);
            httpParams.put("SportLog[sport_id]", sportId);
            httpParams.put("SportLog[count]", count);
            httpParams.put("SportLog[begin_time]", beginTime);
            httpParams.put("SportLog[end_time]", endTime);
            TreeMap<String, String> sign = HttpManager.sign;
            sign.put("SportLog[provider_id]", providerId);
            sign.put("SportLog[uid]", uid);
            sign.put("SportLog[sport_id]", sportId);
            sign.put("SportLog[count]", count);
            sign.put("SportLog[begin_time]", beginTime);
            sign.put("SportLog[end_time]", endTime);
            httpParams.put("sign", HttpManager.getSignString(sign));
            String url = HttpManager.kShouhuanApi + HttpManager.kUploadSportLog;
            httpClient.post(url, httpParams, responseHandler);
            L.d(url);
        }
    }

    /**
     * Posts five DietLog keys, each also signed, to kUploadDietLog.
     */
    public static void uploadDietLog(String providerId, String uid, String dietType, String count,String createTime,
            AsyncHttpResponseHandler<?> responseHandler) {
        AsyncHttpClient httpClient = HttpManager.getHttpClientInstance();
        RequestParams httpParams = HttpManager.createBaseRequestParams(mContext);

        httpParams.put("DietLog[provider_id]", providerId);
        {
            httpParams.put("DietLog[uid]", uid);
            httpParams.put("DietLog[diet_type]", dietType);
            httpParams.put("DietLog[count]", count);
            httpParams.put("DietLog[create_time]", createTime);
           
            TreeMap<String, String> sign = HttpManager.sign;
            sign.put("DietLog[provider_id]", providerId);
            sign.put("DietLog[uid]", uid);
            sign.put("DietLog[diet_type]", dietType);
            sign.put("DietLog[count]", count);
            sign.put("DietLog[create_time]", createTime);
            httpParams.put("sign", HttpManager.getSignString(sign));
            String url = HttpManager.kShouhuanApi + HttpManager.kUploadDietLog;
            httpClient.post(url, httpParams, responseHandler);
            L.d(url);
        }
    }

    /**
     * Builds exactly the same keys and posts to the same kUploadDietLog URL as uploadDietLog, so a
     * call here sends an identical request.
     */
    public static void uploadDietLogDetail(String providerId, String uid, String dietType, String count,String createTime,
            AsyncHttpResponseHandler<?> responseHandler) {
        AsyncHttpClient httpClient = HttpManager.getHttpClientInstance();
        RequestParams httpParams = HttpManager.createBaseRequestParams(mContext);

        httpParams.put("DietLog[provider_id]", providerId);
        {
            httpParams.put("DietLog[uid]", uid);
            httpParams.put("DietLog[diet_type]", dietType);
            httpParams.put("DietLog[count]", count);
            httpParams.put("DietLog[create_time]", createTime);
           
            TreeMap<String, String> sign = HttpManager.sign;
            sign.put("DietLog[provider_id]", providerId);
            sign.put("DietLog[uid]", uid);
            sign.put("DietLog[diet_type]", dietType);
            sign.put("DietLog[count]", count);
            sign.put("DietLog[create_time]", createTime);
            httpParams.put("sign", HttpManager.getSignString(sign));
            String url = HttpManager.kShouhuanApi + HttpManager.kUploadDietLog;
            httpClient.post(url, httpParams, responseHandler);
            L.d(url);
        }
    }

    /**
     * Three meal averages are sent with the stat type and date under DietStat keys; the key names
     * are used exactly as written here, and the server matches them as such.
     */
    public static void uploadDietStat(String providerId, String uid, String statType,
            String dateTime, String avgBreakEng, String avgLunchEng, String avgSuppEng,
            AsyncHttpResponseHandler<?> responseHandler) {
        AsyncHttpClient httpClient = HttpManager.getHttpClientInstance();
        RequestParams httpParams = HttpManager.createBaseRequestParams(mContext);

        httpParams.put("DietStat[provider_id]", providerId);
        {
            httpParams.put("DietStat[uid]", uid);
            httpParams.put("DietStat[stat_type]", statType);
            httpParams.put("DietStat[date_time]", dateTime);
            httpParams.put("DietStat[avg_breakfast_erenge]", avgBreakEng);
            httpParams.put("DietStat[avg_lunch_energe]", avgLunchEng);
            httpParams.put("DietStat[avg_supper_energe]", avgSuppEng);
            TreeMap<String, String> sign = HttpManager.sign;
            sign.put("DietStat[provider_id]", providerId);
            sign.put("DietStat[uid]", uid);
            sign.put("DietStat[stat_type]", statType);
            sign.put("DietStat[date_time]", dateTime);
            sign.put("DietStat[avg_breakfast_erenge]", avgBreakEng);
            sign.put("DietStat[avg_lunch_energe]", avgLunchEng);
            sign.put("DietStat[avg_supper_energe]", avgSuppEng);
            httpParams.put("sign", HttpManager.getSignString(sign));
            String url = HttpManager.kShouhuanApi + HttpManager.kUploadDietStat;
            httpClient.post(url, httpParams, responseHandler);
            L.d(url);
        }
    }

    /**
     * Sends the same DietStat keys and kUploadDietStat URL as uploadDietStat, so the two build
     * identical requests from identical arguments.
     */
    public static void uploadSportStat(String providerId, String uid, String statType,
            String dateTime, String avgBreakEng, String avgLunchEng, String avgSuppEng,
            AsyncHttpResponseHandler<?> responseHandler) {
        AsyncHttpClient httpClient = HttpManager.getHttpClientInstance();
        RequestParams httpParams = HttpManager.createBaseRequestParams(mContext);

        httpParams.put("DietStat[provider_id]", providerId);
        {
            httpParams.put("DietStat[uid]", uid);
            httpParams.put("DietStat[stat_type]", statType);
            httpParams.put("DietStat[date_time]", dateTime);
            httpParams.put("DietStat[avg_breakfast_erenge]", avgBreakEng);
            httpParams.put("DietStat[avg_lunch_energe]", avgLunchEng);
            httpParams.put("DietStat[avg_supper_energe]", avgSuppEng);
            TreeMap<String, String> sign = HttpManager.sign;
            sign.put("DietStat[provider_id]", providerId);
            sign.put("DietStat[uid]", uid);
            sign.put("DietStat[stat_type]", statType);
            sign.put("DietStat[date_time]", dateTime);
            sign.put("DietStat[avg_breakfast_erenge]", avgBreakEng);
            sign.put("DietStat[avg_lunch_energe]", avgLunchEng);
            sign.put("DietStat[avg_supper_energe]", avgSuppEng);
            httpParams.put("sign", HttpManager.getSignString(sign));
            String url = HttpManager.kShouhuanApi + HttpManager.kUploadDietStat;
            httpClient.post(url, httpParams, responseHandler);
            L.d(url);
        }
    }

    /**
     * Signs the provider id under FoodSuggestion before entering the block that posts to
     * kGetSuggestion.
     */
    public static void getFoodSuggestion(String providerId, AsyncHttpResponseHandler<?> responseHandler) {
        AsyncHttpClient httpClient = HttpManager.getHttpClientInstance();
        RequestParams httpParams = HttpManager.createBaseRequestParams(mContext);
        httpParams.put("FoodSuggestion[provider_id]",providerId);

        TreeMap<String, String> params = HttpManager.sign;
        params.put("FoodSuggestion[provider_id]",providerId);
        
        httpParams.put("sign", HttpManager.getSignString(params));
        {
            String url = HttpManager.kShouhuanApi + HttpManager.kGetSuggestion;
            httpClient.post(url, httpParams, responseHandler);
        }
    }

    /**
     * eventLog must be non-null with non-null category id and create time, since toString is
     * called on both; detail goes through as returned.
     */
    public static void uploadEventLog(String provider_id,String uid,EventLog eventLog,AsyncHttpResponseHandler<?> responseHandler){
        AsyncHttpClient httpClient = HttpManager.getHttpClientInstance();
        RequestParams httpParams = HttpManager.createBaseRequestParams(mContext);
        
        httpParams.put("UserEventLog[uid]", uid);
        httpParams.put("UserEventLog[provider_id]", provider_id);
        httpParams.put("UserEventLog[health_action_cat_id]", eventLog.getHealth_action_cat_id().toString());
        httpParams.put("UserEventLog[detail]", eventLog.getDetail());
        httpParams.put("UserEventLog[create_time]", eventLog.getCreate_time().toString());
        
        // Holds the monitor of the shared sign map while filling it and taking the signature, so
        // other code that also locks that map cannot change it in between.
        synchronized(HttpManager.sign){
            TreeMap<String, String> params = HttpManager.sign; 
            params.put("UserEventLog[uid]", uid);
            params.put("UserEventLog[provider_id]", provider_id);
            params.put("UserEventLog[health_action_cat_id]", eventLog.getHealth_action_cat_id().toString());
            params.put("UserEventLog[detail]", eventLog.getDetail());
            params.put("UserEventLog[create_time]", eventLog.getCreate_time().toString());
            
            httpParams.put("sign", HttpManager.getSignString(params));
        }
        
        {
            // The post happens after the lock is released; the signature is already stored in
            // httpParams by then.
            String url = HttpManager.kShouhuanApi + HttpManager.kUploadEventLog;
            httpClient.post(url, httpParams, responseHandler);
        }
    }
    
    /**
     * Sends a whole list in one request, numbering the rows from zero; an empty list sends only
     * the base params and a signature over the prior map contents.
     */
    public static void uploadEventLogList(String provider_id,String uid,List<EventLog> eventLogs,AsyncHttpResponseHandler<?> responseHandler){
        AsyncHttpClient httpClient = HttpManager.getHttpClientInstance();
        RequestParams httpParams = HttpManager.createBaseRequestParams(mContext);
        
        int i = 0;
        for(EventLog eventLog : eventLogs){
            // Two logs produce keys such as UserEventLog[0][uid] and UserEventLog[1][uid]; every
            // log adds five keys.
            httpParams.put("UserEventLog[" + i + "][uid]", uid);
            httpParams.put("UserEventLog[" + i +"][provider_id]", provider_id);
            httpParams.put("UserEventLog[" + i +"][health_action_cat_id]", eventLog.getHealth_action_cat_id().toString());
            httpParams.put("UserEventLog[" + i +"][detail]", eventLog.getDetail());
            httpParams.put("UserEventLog[" + i +"][create_time]", eventLog.getCreate_time().toString());
            
            i++;
        }
        
        // The second loop walks the same list in the same order, so index j names the same log as
        // index i did and the signed values match the posted ones.
        synchronized(HttpManager.sign){
            TreeMap<String, String> params = HttpManager.sign;
            
            int j = 0;
            // In the TreeMap the index sorts as text, so with eleven or more logs
            // "UserEventLog[10]..." comes before "UserEventLog[2]..." in the signed order.
            for(EventLog eventLog : eventLogs){
                params.put("UserEventLog[" + j + "][uid]", uid);
                params.put("UserEventLog[" + j +"][provider_id]", provider_id);
                params.put("UserEventLog[" + j +"][health_action_cat_id]", eventLog.getHealth_action_cat_id().toString());
                params.put("UserEventLog[" + j +"][detail]", eventLog.getDetail());
                params.put("UserEventLog[" + j +"][create_time]", eventLog.getCreate_time().toString());
                j++;
            }    
            httpParams.put("sign", HttpManager.getSignString(params));
        }
        
        {
            String url = HttpManager.kShouhuanApi + HttpManager.kUploadEventLogList;
            httpClient.post(url, httpParams, responseHandler);
        }
    }
    
    /**
     * Queries event logs for one user; the date filter is added to both form and signature only
     * when date is non-null, so a null date asks without it.
     */
    public static void getEventLog(String providerId,String uid,String date,AsyncHttpResponseHandler<?> responseHandler){
        L.d("testtest" + date);
        AsyncHttpClient httpClient = HttpManager.getHttpClientInstance();
        RequestParams httpParams = HttpManager.createBaseRequestParams(mContext);
        
        httpParams.put("UserEventLog[uid]",uid);
        httpParams.put("UserEventLog[provider_id]", providerId);
        if(date!=null)
            httpParams.put("UserEventLog[create_time]",date);
        
        TreeMap<String, String> params = HttpManager.sign;
        params.put("UserEventLog[uid]",uid);
        params.put("UserEventLog[provider_id]", providerId);
        if(date!=null)
            params.put("UserEventLog[create_time]",date);
        
        httpParams.put("sign", HttpManager.getSignString(params));
        {
            String url = HttpManager.kShouhuanApi + HttpManager.kGetEventLog;
            httpClient.post(url, httpParams, responseHandler);
        }
    }
    
    
    /**
     * statLog is serialised to JSON by JsonParser.setObj2Json and sent as detail; any exception
     * from that serialisation propagates to the caller and nothing is posted.
     */
    public static void uploadStatLog(String providerId,String uid,DayIndicators statLog, AsyncHttpResponseHandler<?> responseHandler) throws IllegalArgumentException, IllegalAccessException, JSONException{
        AsyncHttpClient httpClient = HttpManager.getHttpClientInstance();
        RequestParams httpParams = HttpManager.createBaseRequestParams(mContext);
        
        httpParams.put("UserStatLog[uid]", uid);
        httpParams.put("UserStatLog[provider_id]", providerId);
        // Serialised once for the form here and again inside the lock below, so form and sign map
        // each hold their own string for detail.
        httpParams.put("UserStatLog[detail]", JsonParser.setObj2Json(statLog));
        httpParams.put("UserStatLog[create_time]", statLog.getDate_time().toString());

        // Locks the shared sign map while it is filled and signed, as in uploadEventLog.
        synchronized (HttpManager.sign) {
            TreeMap<String, String> params = HttpManager.sign;
            params.put("UserStatLog[uid]", uid);
            params.put("UserStatLog[provider_id]", providerId);

            params.put("UserStatLog[detail]", JsonParser.setObj2Json(statLog));
            params.put("UserStatLog[create_time]", statLog.getDate_time().toString());
            
            httpParams.put("sign", HttpManager.getSignString(params));
        }
        
        {
            String url = HttpManager.kShouhuanApi + HttpManager.kUploadStatLog;
            httpClient.post(url, httpParams, responseHandler);
        }
        
        
    }
    
    /**
     * Like getEventLog but for UserStatLog keys: a null date leaves create_time out of both form
     * and signature.
     */
    public static void getStatLog(String providerId,String uid,String date,AsyncHttpResponseHandler<?> responseHandler){
        
        AsyncHttpClient httpClient = HttpManager.getHttpClientInstance();
        RequestParams httpParams = HttpManager.createBaseRequestParams(mContext);
        
        httpParams.put("UserStatLog[uid]",uid);
        httpParams.put("UserStatLog[provider_id]", providerId);
        if(date != null)
            httpParams.put("UserStatLog[create_time]", date);
        
        TreeMap<String, String> params = HttpManager.sign;
        params.put("UserStatLog[uid]",uid);
        params.put("UserStatLog[provider_id]", providerId);
        if(date != null)
            params.put("UserStatLog[create_time]", date);
        
        httpParams.put("sign", HttpManager.getSignString(params));
        {
            String url = HttpManager.kShouhuanApi + HttpManager.kGetStatLog;
            httpClient.post(url, httpParams, responseHandler);
        }
    }
    
    /**
     * settings is sent as a single string under UserSetting[setting], and the signature covers it
     * along with uid and provider id.
     */
    public static void uploadUserSettings(String providerId,String uid,String settings, AsyncHttpResponseHandler<?> responseHandler) {
        AsyncHttpClient httpClient = HttpManager.getHttpClientInstance();
        RequestParams httpParams = HttpManager.createBaseRequestParams(mContext);
        
        httpParams.put("UserSetting[uid]", uid);
        httpParams.put("UserSetting[provider_id]", providerId);
        httpParams.put("UserSetting[setting]", settings);
        
        TreeMap<String, String> params = HttpManager.sign;
        
        params.put("UserSetting[uid]", uid);
        params.put("UserSetting[provider_id]", providerId);
        params.put("UserSetting[setting]", settings);
        
        httpParams.put("sign", HttpManager.getSignString(params));
        
        {
            String url = HttpManager.kShouhuanApi + HttpManager.kUploadUserSetting;
            httpClient.post(url, httpParams, responseHandler);
        }
    }
    
    /**
     * Reads back settings for a user by signing and posting only uid and provider id.
     */
    public static void getUserSettings(String provider_id,String uid,AsyncHttpResponseHandler<?> responseHandler){
        AsyncHttpClient httpClient = HttpManager.getHttpClientInstance();
        RequestParams httpParams = HttpManager.createBaseRequestParams(mContext);
     
        httpParams.put("UserSetting[uid]", uid);
        httpParams.put("UserSetting[provider_id]", provider_id);
        
        TreeMap<String, String> params = HttpManager.sign;
        
        params.put("UserSetting[uid]", uid);
        params.put("UserSetting[provider_id]", provider_id);
        
        
        httpParams.put("sign", HttpManager.getSignString(params));
        
        {
            String url = HttpManager.kShouhuanApi + HttpManager.kGetUserSetting;
            httpClient.post(url, httpParams, responseHandler);
        }
    }
    
    /**
     * When date is given, the query also fixes the category id to "5" in both form and signature;
     * a null date leaves out both keys.
     */
    public static void getSportEventLog(String providerId,String uid,String date,AsyncHttpResponseHandler<?> responseHandler){
        AsyncHttpClient httpClient = HttpManager.getHttpClientInstance();
        RequestParams httpParams = HttpManager.createBaseRequestParams(mContext);
        
        httpParams.put("UserEventLog[uid]",uid);
        httpParams.put("UserEventLog[provider_id]", providerId);
        if(date!=null){
            httpParams.put("UserEventLog[create_time]",date);
            httpParams.put("UserEventLog[health_action_cat_id]","5");
        }
        
        TreeMap<String, String> params = HttpManager.sign;
        params.put("UserEventLog[uid]",uid);
        params.put("UserEventLog[provider_id]", providerId);
        if(date!=null){
            params.put("UserEventLog[create_time]",date);
            params.put("UserEventLog[health_action_cat_id]","5");
        }
        
        httpParams.put("sign", HttpManager.getSignString(params));
        {
            String url = HttpManager.kShouhuanApi + HttpManager.kGetEventLog;
            httpClient.post(url, httpParams, responseHandler);
        }
    }
    
    /**
     * Posts the stream as the avatar field with the uid and no signature, to the same
     * kUpdateUserInfo URL that updateNickName uses.
     */
    public static void uploadUserHead(InputStream in,String uid,AsyncHttpResponseHandler<?> responseHandler){
        AsyncHttpClient httpClient = HttpManager.getHttpClientInstance();
        RequestParams httpParams = HttpManager.createBaseRequestParams(mContext);
        
        httpParams.put("UserInfo[uid]", uid);
        httpParams.put("UserInfo[avatar]",in);
        
        String url = HttpManager.kShouhuanApi + HttpManager.kUpdateUserInfo;
        httpClient.post(url, httpParams, responseHandler);
    }
    
    /**
     * Posts only the auth token, unsigned, to a literal path on HttpManager.host.
     */
    public static void getFoodCombodyList(String auth,AsyncHttpResponseHandler<?> responseHandler){
        AsyncHttpClient httpClient = HttpManager.getHttpClientInstance();
        RequestParams httpParams = HttpManager.createBaseRequestParams(mContext);
        
        httpParams.put("auth", auth);
 
        String url = HttpManager.host + "/index.php/api/getfoodcombobyrandom";
        httpClient.post(url, httpParams, responseHandler);
    }
    
    /**
     * Sends only the base params built from the stored context, unsigned, to host + exitLogin.
     */
    public static void exitLogin(AsyncHttpResponseHandler<?> responseHandler){
        AsyncHttpClient httpClient = HttpManager.getHttpClientInstance();
        RequestParams httpParams = HttpManager.createBaseRequestParams(mContext);
        
       
        String url = HttpManager.host + HttpManager.exitLogin;
        httpClient.post(url, httpParams, responseHandler);
    }
    
    /**
     * Reads the stream line by line with the platform default charset and appends "\n" after every
     * line, so "a\r\nb" becomes "a\nb\n" and an empty stream gives "".
     */
    public static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            // On an IOException the loop stops, the error is printed and the text read so far is
            // returned.
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally whether reading ended normally or failed; a failure
            // to close is printed and the result is still returned.
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
    
    
    /**
     * Requests a token with the auth value and HttpManager.MESSAGE_API_VERSION, unsigned, from
     * mhost + mgetToken; the handler must be a JsonHttpResponseHandler, not any
     * AsyncHttpResponseHandler.
     */
    public static void getToken(String eauth,JsonHttpResponseHandler mTokenHandler){
        AsyncHttpClient httpClient = HttpManager.getHttpClientInstance();
        RequestParams httpParams = HttpManager.createBaseRequestParams(mContext);
        
        httpParams.put("auth", eauth);
        httpParams.put("version", HttpManager.MESSAGE_API_VERSION);
        
        
        String url = HttpManager.mhost + HttpManager.mgetToken;
        httpClient.post(url, httpParams, mTokenHandler);
    }
}
