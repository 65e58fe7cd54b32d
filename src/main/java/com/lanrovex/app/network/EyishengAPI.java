/*
 * Wraps each server call of the patient app as one static method that turns its arguments into
 * form fields and posts them asynchronously. The caller's handler receives the response; nothing
 * is returned. Every method funnels into post, which starts from HttpManager's base parameters,
 * adds the key-value pairs in order, uploads File values as files and passes the request to the
 * shared HttpManager client. Most endpoints are built by api from HttpManager.api plus a path. The
 * registration, phone-code and password-reset calls use HttpManager.mPassportApi instead.
 */
package com.lanrovex.app.network;

import com.wjq.lib.http.JsonHttpResponseHandler;
import com.wjq.lib.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Map;

/**
 * 患者端业务接口（账号、医生、服务包、支付、内容、日志）。参数依次为键、值；值为 File 时以文件上传。
 */
public class EyishengAPI {

	/**
	 * kv alternates key, value, key, value, and keys must be Strings. An odd length throws
	 * ArrayIndexOutOfBoundsException when kv[i + 1] is read.
	 */
	private static void post(String url, JsonHttpResponseHandler h, Object... kv) {
		RequestParams params = HttpManager.createBaseRequestParams(null);
		for (int i = 0; i < kv.length; i += 2) {
			// A File that cannot be opened is only logged; that pair is left out and the request
			// is still sent without it.
			if (kv[i + 1] instanceof File) {
				try {
					params.put((String) kv[i], (File) kv[i + 1]);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				// Non-file values become text through String.valueOf: 31.2 becomes "31.2", true
				// becomes "true", and a null value becomes the text null rather than an absent
				// field.
				params.put((String) kv[i], String.valueOf(kv[i + 1]));
			}
		}
		// Returns at once; the HTTP library calls the handler later.
		HttpManager.getHttpClientInstance().post(url, params, h);
	}

	private static String api(String path) {
		// Plain concatenation with no separator added, so each path here carries its own leading
		// slash.
		return HttpManager.api + path;
	}

	// 账号
	public static void login(String phone, String password, JsonHttpResponseHandler h) {
		post(api("/login"), h, "phone", phone, "password", password);
	}

	public static void register(String phone, String code, String sex, String disease, String birthday,
			String realname, String nickname, String isOwn, String password, JsonHttpResponseHandler h) {
		// The phone number is sent twice, as both username and telphone; isOwn is passed through
		// unchanged as is_own.
		post(HttpManager.mPassportApi + HttpManager.mRegister, h, "username", phone, "telphone", phone, "code", code,
				"sex", sex, "disease", disease, "birthday", birthday, "realname", realname, "nickname", nickname,
				"is_own", isOwn, "password", password);
	}

	public static void getPhoneCode(String phone, JsonHttpResponseHandler h) {
		post(HttpManager.mPassportApi + HttpManager.getPhoneCode, h, "telphone", phone);
	}

	public static void getRetrievePhoneCode(String phone, JsonHttpResponseHandler h) {
		post(HttpManager.mPassportApi + HttpManager.getRetrievePhoneCode, h, "telphone", phone);
	}

	public static void setRetrievePwd(String phone, String code, JsonHttpResponseHandler h) {
		// Unlike the other passport calls, this path is written inline rather than taken from
		// HttpManager.
		post(HttpManager.mPassportApi + "/appApi/reset_pwd.json", h, "telphone", phone, "code", code);
	}

	public static void editPassword(String auth, String oldPwd, String newPwd, JsonHttpResponseHandler h) {
		post(api("/password"), h, "auth", auth, "old_password", oldPwd, "password", newPwd);
	}

	// 个人资料
	public static void uploadHeadImage(String auth, String path, String path2, String path3, String path4,
			JsonHttpResponseHandler h) {
		// Uploads the file at path as the avatar field; if that file cannot be opened, only auth
		// is posted.
		post(api("/avatar"), h, "auth", auth, "avatar", new File(path));
	}

	public static void getUserGold(String auth, JsonHttpResponseHandler h) {
		post(api("/gold"), h, "auth", auth);
	}

	public static void editIssuingTime(String auth, String time, JsonHttpResponseHandler h) {
		post(api("/issuingtime"), h, "auth", auth, "time", time);
	}

	// 即时通讯
	public static void getToken(String auth, JsonHttpResponseHandler h) {
		post(api("/token"), h, "auth", auth);
	}

	public static void getGroupUserInfo(String id, String type, String auth, JsonHttpResponseHandler h) {
		post(api("/iminfo"), h, "id", id, "type", type, "auth", auth);
	}

	public static void getGroupMemberList(String auth, String gid, JsonHttpResponseHandler h) {
		post(api("/members"), h, "auth", auth, "gid", gid);
	}

	public static void getIMMessage(String auth, List<Map<String, String>> list, JsonHttpResponseHandler h) {
		// Two slots for auth plus four per entry. For two entries the array has 10 slots, and
		// entry 1 fills indexes 6 to 9 with list[1][id], its id, list[1][type] and its type.
		Object[] kv = new Object[2 + list.size() * 4];
		kv[0] = "auth";
		kv[1] = auth;
		for (int i = 0; i < list.size(); i++) {
			kv[2 + i * 4] = "list[" + i + "][id]";
			// A map without an id or type key contributes the text null for that field through
			// post.
			kv[3 + i * 4] = list.get(i).get("id");
			kv[4 + i * 4] = "list[" + i + "][type]";
			kv[5 + i * 4] = list.get(i).get("type");
		}
		post(api("/immessage"), h, kv);
	}

	public static void sendAutoMessage(String auth, JsonHttpResponseHandler h) {
		post(api("/automessage"), h, "auth", auth);
	}

	// 健康
	public static void getTreatment(String deviceId, String phone, String email, String birthday, String name, String sex,
			String age, String height, String weight, String p9, String p10, String p11, String p12, String p13,
			String p14, JsonHttpResponseHandler h) {
		// All fifteen values go out as strings in this order; the birthday is sent under key a.
		post(api("/treatment"), h, "device_id", deviceId, "phone", phone, "email", email, "a", birthday, "name", name,
				"sex", sex, "age", age, "height", height, "weight", weight, "p9", p9, "p10", p10, "p11", p11,
				"p12", p12, "p13", p13, "p14", p14);
	}

	public static void getDesPhoto(String auth, String year, JsonHttpResponseHandler h) {
		post(api("/photos"), h, "auth", auth, "year", year);
	}

	public static void uploadDesPhoto(String auth, String path, String description, JsonHttpResponseHandler h) {
		// The image is sent as a file field between auth and description; if it cannot be opened,
		// only auth and description are posted.
		post(api("/photo"), h, "auth", auth, "image", new File(path), "description", description);
	}

	// 医生
	public static void getCityList(String pid, String auth, JsonHttpResponseHandler h) {
		post(api("/cities"), h, "pid", pid, "auth", auth);
	}

	public static void getHospitalList(String cityId, String name, String auth, JsonHttpResponseHandler h) {
		post(api("/hospitals"), h, "city_id", cityId, "name", name, "auth", auth);
	}

	public static void getDoctorList(String hospital, String hospitalId, String name, String pageSize, String page,
			String auth, JsonHttpResponseHandler h) {
		post(api("/doctors"), h, "hospital", hospital, "hospital_id", hospitalId, "name", name, "pagesize", pageSize,
				"page", page, "auth", auth);
	}

	public static void selectDoctor(String doctorId, String auth, JsonHttpResponseHandler h) {
		post(api("/selectdoctor"), h, "doctorid", doctorId, "auth", auth);
	}

	public static void sendLocation(double lat, double lng, JsonHttpResponseHandler h) {
		// No auth is sent; the coordinates become decimal text through String.valueOf.
		post(api("/nearby"), h, "lat", lat, "lng", lng);
	}

	// 服务包
	public static void getServicePackSource(JsonHttpResponseHandler h) {
		// Posts only the base parameters from HttpManager.
		post(api("/packs"), h);
	}

	public static void addServiceAndDoctor(String doctorId, String doctorName, String doctorNick, String patientId,
			String patientName, String patientNick, String auth, String productCode, String pwd,
			JsonHttpResponseHandler h) {
		// Carries the doctor and patient identities with the product code and pwd;
		// changeServiceAndDoctor sends the same fields to /pack/change.
		post(api("/pack/add"), h, "doctorid", doctorId, "doctorname", doctorName, "doctornick", doctorNick,
				"patientid", patientId, "patientname", patientName, "patientnick", patientNick, "auth", auth,
				"productCode", productCode, "pwd", pwd);
	}

	public static void changeServiceAndDoctor(String doctorId, String doctorName, String doctorNick, String patientId,
			String patientName, String patientNick, String auth, String productCode, String pwd,
			JsonHttpResponseHandler h) {
		post(api("/pack/change"), h, "doctorid", doctorId, "doctorname", doctorName, "doctornick", doctorNick,
				"patientid", patientId, "patientname", patientName, "patientnick", patientNick, "auth", auth,
				"productCode", productCode, "pwd", pwd);
	}

	// 支付
	public static void getBankCardList(String userId, String phone, JsonHttpResponseHandler h) {
		post(api("/cards"), h, "userId", userId, "phone", phone);
	}

	public static void getTradeBank(JsonHttpResponseHandler h) {
		post(api("/banks"), h);
	}

	public static void addBankCard(String userId, String phone, String bankName, String cardNo, String idCard,
			String bankCode, String mobile, String custName, String isCredit, JsonHttpResponseHandler h) {
		post(api("/card/add"), h, "userId", userId, "phone", phone, "bankName", bankName, "cardNo", cardNo,
				"idCard", idCard, "bankCode", bankCode, "mobile", mobile, "custName", custName, "isCredit", isCredit);
	}

	public static void quickMessage(String phone, String userId, String custName, String idCard, String cardNo,
			String bankCode, String validity, String safeCode, String cash, String mobile, boolean newCard,
			boolean isCredit, JsonHttpResponseHandler h) {
		// newCard and isCredit are booleans here and are sent as the text true or false, whereas
		// addBankCard takes isCredit as a string.
		post(api("/pay/message"), h, "phone", phone, "userId", userId, "custName", custName, "idCard", idCard,
				"cardNo", cardNo, "bankCode", bankCode, "validity", validity, "safeCode", safeCode, "cash", cash,
				"mobile", mobile, "newCard", newCard, "isCredit", isCredit);
	}

	public static void quickPay(String merOrderId, String phone, String userId, String custName, String idCard,
			String cardNo, String bankCode, String cash, String mobile, String smsCode, String phoneToken,
			boolean newCard, boolean isCredit, String validity, String safeCode, JsonHttpResponseHandler h) {
		// Sends the order id, SMS code and phoneToken along with the card fields used by
		// quickMessage.
		post(api("/pay"), h, "merOrderId", merOrderId, "phone", phone, "userId", userId, "custName", custName,
				"idCard", idCard, "cardNo", cardNo, "bankCode", bankCode, "cash", cash, "mobile", mobile,
				"smsCode", smsCode, "phoneToken", phoneToken, "newCard", newCard, "isCredit", isCredit,
				"validity", validity, "safeCode", safeCode);
	}

	public static void getQuickPayResult(String refNo, JsonHttpResponseHandler h) {
		post(api("/pay/result"), h, "refNo", refNo);
	}

	public static void getPrepayId(String auth, String cash, JsonHttpResponseHandler h) {
		// cash is sent as the string given, with no formatting or unit conversion here.
		post(api("/wxpay/order"), h, "auth", auth, "cash", cash);
	}

	public static void getPayStatus(String prepayId, JsonHttpResponseHandler h) {
		post(api("/wxpay/status"), h, "prepay_id", prepayId);
	}

	// 内容
	public static void getKnowledge(String type, JsonHttpResponseHandler h) {
		post(api("/slides"), h, "type", type);
	}

	public static void getAdvertisement(JsonHttpResponseHandler h) {
		post(api("/adverts"), h);
	}

	public static void getFoundList(JsonHttpResponseHandler h) {
		post(api("/found"), h);
	}

	// 日志与反馈
	public static void record(String info, String deviceInfo, int app, int platform, String userName, int loginFlag,
			int src, String page, String action, String time, RecordHandler h) {
		// The int arguments app, platform, loginFlag and src become decimal text. RecordHandler
		// must extend JsonHttpResponseHandler for this call to compile.
		post(api("/record"), h, "info", info, "device", deviceInfo, "app", app, "platform", platform,
				"username", userName, "login", loginFlag, "src", src, "page", page, "action", action, "time", time);
	}

	public static void setScore(String auth, String userId, String score, String content, String time,
			JsonHttpResponseHandler h) {
		// score is sent exactly as given; no range check happens here.
		post(api("/score"), h, "auth", auth, "userid", userId, "score", score, "content", content, "time", time);
	}

	public static void setReport(String auth, String userId, String types, String content,
			JsonHttpResponseHandler h) {
		post(api("/report"), h, "auth", auth, "userid", userId, "types", types, "content", content);
	}
}
