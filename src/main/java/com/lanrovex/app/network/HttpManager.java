package com.lanrovex.app.network;

import android.content.Context;

import com.wjq.lib.http.AsyncHttpClient;
import com.wjq.lib.http.RequestParams;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * 服务器地址、接口路径与公共请求参数。所有地址都由系统属性 lanrovex.server 派生。
 */
public class HttpManager {

	public static final String host = System.getProperty("lanrovex.server", "http://localhost:18080");
	public static final String mhost = host;
	public static final String mgetuserinfohost = host;
	public static final String mPassportApi = host;
	public static final String mTestHostApi = host;
	public static final String mTestHtmlApi = host + "/h5";
	public static final String imgHost = host + "/img";
	public static final String updateversion = host + "/version.json";
	public static final String kShouhuanApi = host + "/shouhuan";
	public static final String kPassportApi = host + "/passport";
	public static final String kCommonApi = host + "/common";
	public static final String kLanrovexApi = host + "/lanrovex";
	public static final String api = host + "/api";

	public static final String APP_SECRT = "YOUR_APP_SECRET";
	public static final String MESSAGE_API_VERSION = "1";

	// kShouhuanApi
	public static final String kGetUserInfo = "/getUserInfo";
	public static final String kUploadUserInfo = "/uploadUserInfo";
	public static final String kUpdateBindStatus = "/updateBindStatus";
	public static final String kUnbindBindStatus = "/unbindBindStatus";
	public static final String kUpdateUserInfo = "/updateUserInfo";
	public static final String kDeepRepor = "/getReport";
	public static final String kcheckTrend = "/checkTrend";
	public static final String ktrend = "/getTrend";
	public static final String kGetSolution = "/getSolution";
	public static final String kGetNewHealthPlan = "/getNewHealthPlan";
	public static final String kHealthPlanCreate = "/healthPlanCreate";
	public static final String kHealthPlanDetailCreate = "/healthPlanDetailCreate";
	public static final String kGetHealthActionCat = "/getHealthActionCat";
	public static final String kGetFoodList = "/getFoodList";
	public static final String kGetFoodCombo = "/getFoodCombo";
	public static final String kGetFoodComboDetail = "/getFoodComboDetail";
	public static final String kGetSportList = "/getSportList";
	public static final String kUploadSleepLog = "/uploadSleepLog";
	public static final String kUploadSportLog = "/uploadSportLog";
	public static final String kUploadDietLog = "/uploadDietLog";
	public static final String kUploadDietStat = "/uploadDietStat";
	public static final String kGetSuggestion = "/getSuggestion";
	public static final String kUploadEventLog = "/uploadEventLog";
	public static final String kUploadEventLogList = "/uploadEventLogList";
	public static final String kGetEventLog = "/getEventLog";
	public static final String kUploadStatLog = "/uploadStatLog";
	public static final String kGetStatLog = "/getStatLog";
	public static final String kUploadUserSetting = "/uploadUserSetting";
	public static final String kGetUserSetting = "/getUserSetting";

	// host / mhost / mgetuserinfohost / mPassportApi
	public static final String exitLogin = "/index.php/api/logout";
	public static final String mGetUserInfo = "/index.php/api/getuserinfo";
	public static final String mgetToken = "/index.php/api/gettoken";
	public static final String mRegister = "/appApi/register.json";
	public static final String getPhoneCode = "/appApi/phone_code.json";
	public static final String getRetrievePhoneCode = "/appApi/retrieve_code.json";

	// kCommonApi
	public static final String kGetAccessToken = "/getAccessToken";
	public static final String kRefreshAccessToken = "/refreshAccessToken";
	public static final String kGetMobileCheckCode = "/getMobileCheckCode";
	public static final String kCheckCodeExist = "/checkCodeExist";
	public static final String kUpdateRomVersion = "/updateRomVersion";

	// kPassportApi / kLanrovexApi
	public static final String kCheckIsFirstLogin = "/login";
	public static final String kUserThirdPartLogin = "/thirdLogin";
	public static final String kRegister = "/register";
	public static final String kBindList = "/bindList";
	public static final String kHaveBoundThird = "/haveBoundThird";
	public static final String kBindThird = "/bindThird";
	public static final String kRemoveBindThird = "/removeBindThird";
	public static final String kFindBackPassword = "/findBackPassword";
	public static final String kModifyPassword = "/modifyPassword";
	public static final String kModifyCellPhone = "/modifyCellPhone";
	public static final String kCheckUserExist = "/checkUserExist";
	public static final String kThirdFirstSet = "/thirdFirstSet";

	// 网页，拼在 host 之后
	public static final String myinfo = "/web/myinfo";
	public static final String myhealth = "/web/myhealth";
	public static final String mydoctor = "/web/mydoctor";
	public static final String healthknonalage = "/web/healthknowledge";
	public static final String mymessage = "/web/mymessage";
	public static final String owncheck = "/web/owncheck";
	public static final String addreport = "/web/addreport";

	public static final TreeMap<String, String> sign = new TreeMap<String, String>();

	private static AsyncHttpClient client;

	public static synchronized AsyncHttpClient getHttpClientInstance() {
		if (client == null) {
			client = new AsyncHttpClient();
		}
		return client;
	}

	public static RequestParams createBaseRequestParams(Context context) {
		RequestParams params = new RequestParams();
		params.put("format", "json");
		return params;
	}

	/** 按键排序拼接 key=value&…，加 APP_SECRT 后取 MD5 */
	public static String getSignString(TreeMap<String, String> map) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : map.entrySet()) {
			sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
		}
		sb.append(APP_SECRT);
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
