package com.lanrovex.app.utils;

import android.content.Context;

import com.lanrovex.app.data.model.UserInfo;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Time formatting and contact storage. Server times are unix seconds strings; message times
 * (Rong getSentTime) are milliseconds.
 */
public class Utils {

	public static String provider_id = "1";

	private static String format(String pattern, long millis) {
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	private static long seconds(String time) {
		return Long.parseLong(time) * 1000;
	}

	/** 秒 → "yyyy-MM-dd" */
	public static String getFormatTimeString(String time) {
		return format("yyyy-MM-dd", seconds(time));
	}

	/** 秒 → 星期 */
	public static String getFormatTimeE(String time) {
		return format("E", seconds(time));
	}

	/** 秒 → 月份 "MM" */
	public static String getFormatYearTimeString(String time) {
		return format("MM", seconds(time));
	}

	public static String getFormatYear(long time) {
		return format("yyyy", time);
	}

	/** null 表示当前时间，返回 "yyyy-MM-dd" */
	public static String getFormatYearTime(Long time) {
		return format("yyyy-MM-dd", time == null ? System.currentTimeMillis() : time);
	}

	public static String getFormatTime(long time) {
		return format("HH:mm", time);
	}

	public static String getFormatTimeWithYear(long time) {
		return format("yyyy-MM-dd HH:mm", time);
	}

	/** "yyyy-MM-dd" → 毫秒 */
	public static long getStringToDateYear(String time) throws ParseException {
		return new SimpleDateFormat("yyyy-MM-dd").parse(time).getTime();
	}

	/** 最近一个周日零点（秒） */
	public static long getLastSundayTime() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - c.get(Calendar.DAY_OF_WEEK));
		return c.getTimeInMillis() / 1000;
	}

	public static float dip2px(Context context, float dpValue) {
		return dpValue * context.getResources().getDisplayMetrics().density + 0.5f;
	}

	/** 生日 "yyyy-MM-dd" */
	public static String getBirthday() {
		return format("yyyy-MM-dd", UserInfo.loginUser.userBirthday);
	}

	/** 年龄（周岁） */
	public static String getage() {
		Calendar birth = Calendar.getInstance();
		birth.setTimeInMillis(UserInfo.loginUser.userBirthday);
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) {
			age--;
		}
		return String.valueOf(age);
	}

	public static String resex() {
		return UserInfo.loginUser.userSex == Const.MALE ? "男" : "女";
	}

	@SuppressWarnings("unchecked")
	public static HashMap<String, UserIMInfo> readContactInfo(Context context, String file) throws Exception {
		ObjectInputStream in = new ObjectInputStream(context.openFileInput(file));
		try {
			return (HashMap<String, UserIMInfo>) in.readObject();
		} finally {
			in.close();
		}
	}

	public static void writeContactInfo(Context context, String file, HashMap<String, ?> info) throws Exception {
		ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(file, Context.MODE_PRIVATE));
		try {
			out.writeObject(info);
		} finally {
			out.close();
		}
	}
}
