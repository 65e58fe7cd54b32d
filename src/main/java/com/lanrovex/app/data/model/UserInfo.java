/*
 * Keeps the logged-in user's profile in the shared static loginUser and moves it to and from
 * ValueStorage as one JSON string. loadLoginUser creates loginUser if it is null, then fills it
 * from the entry stored for the given id. saveUser writes the fields back under the same key
 * names, and does nothing while loginUser is null. Fields never filled keep their defaults of -1,
 * empty strings or false.
 */
package com.lanrovex.app.data.model;

import android.text.TextUtils;

import com.wjq.lib.util.ValueStorage;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    /**
     * Shared across the app; loadLoginUser reuses an existing instance rather than replacing it,
     * so fields from an earlier load survive unless overwritten.
     */
    public static UserInfo loginUser;

    public int userId = -1; //用户ID
    public String userName = ""; //用户名
    public int userSex = -1; //用户性别
    public int userWeight = -1; //用户体重
    public long userBirthday = -1; //用户生日
    public int userHeight = -1; //用户身高
    public boolean isBindDevice = false; //是否已绑定设备
    public String deviceAddress = "";//设备地址
    public String userPhoto = "";//头像
    public int loginSource = -1;//登录来源
    public String userPhone = "";//电话号码
    public int userSolutionId = -1;//当前用户方案
    public int InCalorie = 0;//饮食热量
    public int OutCalorie = 0;//运动热量
    public String TreatRemark = "";//治疗方案
    public String email = "";//邮箱
    public String create_time = "0";
    public String update_time;
    public long end_time;
    public int free_registration_number;
    public String mobile;
    public JSONObject patient_device;
    public JSONObject payment_records = new JSONObject();

    public static void loadLoginUser(int userId) {
        if (loginUser == null) {
            loginUser = new UserInfo();
        }
        // The key is "user_" plus the id, e.g. id 42 reads "user_42", the same key saveUser builds
        // from loginUser.userId.
        String userStr = ValueStorage.getString("user_" + userId);
        // With no stored entry only userId changes; if loginUser already held another user, the
        // rest of that user's fields stay, e.g. loading id 7 after id 3 keeps id 3's name and
        // weight.
        if (TextUtils.isEmpty(userStr)) {
            loginUser.userId = userId;
        } else {
            JSONObject _user;
            // saveUser drops a string or object field that is null, so such a key may be missing
            // and then keeps the field's current value. The first missing or mistyped number key
            // throws, leaving earlier fields updated and later ones unchanged.
            try {
                _user = new JSONObject(userStr);

                loginUser.userId = _user.getInt("userId");
                loginUser.userName = _user.optString("userName", loginUser.userName);
                loginUser.userSex = _user.getInt("userSex");
                loginUser.userWeight = _user.getInt("userWeight");
                loginUser.userBirthday = _user.getLong("userBirthday");
                loginUser.userHeight = _user.getInt("userHeight");
                loginUser.isBindDevice = _user.getBoolean("isBindDevice");
                loginUser.deviceAddress = _user.optString("deviceAddress", loginUser.deviceAddress);
                loginUser.userPhoto = _user.optString("userPhoto", loginUser.userPhoto);
                loginUser.loginSource = _user.getInt("loginSource");
                loginUser.userPhone = _user.optString("userPhone", loginUser.userPhone);
                loginUser.userSolutionId = _user.getInt("userSolutionId");
                loginUser.InCalorie = _user.getInt("InCalorie");
                loginUser.OutCalorie = _user.getInt("OutCalorie");
                loginUser.TreatRemark = _user.optString("TreatRemark", loginUser.TreatRemark);
                loginUser.email = _user.optString("email", loginUser.email);
                loginUser.create_time = _user.optString("create_time", loginUser.create_time);
                loginUser.update_time = _user.optString("update_time", loginUser.update_time);
                loginUser.end_time = _user.getLong("end_time");
                loginUser.free_registration_number = _user.getInt("free_registration_number");
                loginUser.mobile = _user.optString("mobile", loginUser.mobile);
                // Checked with has, so a missing patient_device keeps the current value instead of
                // throwing.
                loginUser.patient_device = _user.has("patient_device") ? _user.getJSONObject("patient_device") : loginUser.patient_device;
                // payment_records gets no such check: if the key is missing or not an object this
                // throws last, after every other field has already been updated.
                loginUser.payment_records = _user.getJSONObject("payment_records");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing while loginUser is null; otherwise serialises every field, with the two JSON
     * objects nested as objects.
     */
    public static void saveUser() {
        if (loginUser != null) {
            JSONObject _user = new JSONObject();
            try {
                _user.put("userId", loginUser.userId);
                _user.put("userName", loginUser.userName);
                _user.put("userSex", loginUser.userSex);
                _user.put("userWeight", loginUser.userWeight);
                // Birthday and end_time are longs, and loadLoginUser reads them back with getLong,
                // so values beyond int range survive the round trip.
                _user.put("userBirthday", loginUser.userBirthday);
                _user.put("userHeight", loginUser.userHeight);
                _user.put("isBindDevice", loginUser.isBindDevice);
                _user.put("deviceAddress", loginUser.deviceAddress);
                _user.put("userPhoto", loginUser.userPhoto);
                _user.put("loginSource", loginUser.loginSource);
                _user.put("userPhone", loginUser.userPhone);
                _user.put("userSolutionId", loginUser.userSolutionId);
                _user.put("InCalorie", loginUser.InCalorie);
                _user.put("OutCalorie", loginUser.OutCalorie);
                _user.put("TreatRemark", loginUser.TreatRemark);
                _user.put("email", loginUser.email);
                _user.put("create_time",loginUser.create_time);
                _user.put("update_time",loginUser.update_time);
                _user.put("end_time",loginUser.end_time);
                _user.put("free_registration_number",loginUser.free_registration_number);
                _user.put("mobile",loginUser.mobile);
                _user.put("patient_device",loginUser.patient_device);
                _user.put("payment_records",loginUser.payment_records);

                // Written under the current userId, so changing loginUser.userId before saving
                // stores a new entry and leaves the old key untouched.
                ValueStorage.put("user_" + loginUser.userId, _user.toString());
            } catch (JSONException e) {
                // On a JSON error nothing is written and the previously stored entry stays.
                e.printStackTrace();
            }
        }
    }
}
