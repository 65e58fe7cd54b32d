/*
 * User preferences held in public fields with preset defaults. They are built from a JSON string
 * or left at their defaults, then written back as JSON to ValueStorage under "userSettings".
 * loaduserSettings and saveUserSetings use that same key, and the eleven JSON keys the constructor
 * reads are the ones the save writes.
 */
package com.lanrovex.app.utils;

import android.text.TextUtils;

import com.wjq.lib.util.ValueStorage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSettings {

	public String sleep_time = "22:30";
	public String wakeup_time = "6:20";		

	public boolean telRemind = false;
	public boolean smsRemind = false;
	public boolean isAutoSync = false;
	public boolean drinkRemind = false;
	public boolean sleepRemind = false;
	
	public JSONArray sitRemind = new JSONArray() ;
	
	public String sleep_remind_time = "22:30";
	public String wakeup_remind_time = "6:20";		
	
	public JSONArray definedRemind = new JSONArray() ;
	

	public UserSettings(){
		
	}
	/**
	 * Every key falls back to the field's current default, so a missing key keeps its preset
	 * value. Malformed JSON throws in the JSONObject constructor before any field is set, leaving
	 * all defaults in place.
	 */
	public UserSettings(String userSettings) {
		try {
			JSONObject userS = new JSONObject(userSettings);
			isAutoSync = userS.optBoolean("isAutoSync", isAutoSync);
			wakeup_time = userS.optString("wakeup_time", wakeup_time);
			sleep_time = userS.optString("sleep_time", sleep_time);
			smsRemind = userS.optBoolean("smsRemind", smsRemind);
			telRemind = userS.optBoolean("telRemind", telRemind);

			drinkRemind = userS.optBoolean("drinkRemind", drinkRemind);
			sleepRemind = userS.optBoolean("sleepRemind", sleepRemind);
			// Only a value that is a JSON array replaces the default empty array; a missing key or
			// any other type keeps the default.
			sitRemind = userS.optJSONArray("sitRemind") != null ? userS.optJSONArray("sitRemind") : sitRemind;
			sleep_remind_time = userS.optString("sleep_remind_time", sleep_remind_time);
			wakeup_remind_time = userS.optString("wakeup_remind_time", wakeup_remind_time);
			definedRemind = userS.optJSONArray("definedRemind") != null ? userS.optJSONArray("definedRemind") : definedRemind;
						
		} catch (JSONException e) {
			e.printStackTrace();
		}
			

		
	}

	public static UserSettings loaduserSettings() {
		// 获取用户设置
		String userSettingsStr = ValueStorage.getString("userSettings");
		
		// TextUtils.isEmpty treats both a missing (null) and an empty stored value as no settings,
		// so defaults are used.
		if (!TextUtils.isEmpty(userSettingsStr)) {
			return new UserSettings(userSettingsStr);
		}else {
			return new UserSettings();
		}

	}
	public void saveUserSetings() {

		// Every put runs before the write to storage, so a JSONException from any put leaves the
		// stored settings unchanged.
		JSONObject usj = new JSONObject();
		try {
			usj.put("sleep_time", sleep_time);
			usj.put("wakeup_time", wakeup_time);
			usj.put("isAutoSync", isAutoSync);
			usj.put("telRemind", telRemind);
			usj.put("smsRemind", smsRemind);
			usj.put("drinkRemind", drinkRemind);
			usj.put("sleepRemind", sleepRemind);
			usj.put("sitRemind", sitRemind);
			usj.put("sleep_remind_time", sleep_remind_time);
			usj.put("wakeup_remind_time", wakeup_remind_time);
			usj.put("definedRemind", definedRemind);

			ValueStorage.put("userSettings", usj.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}
}
