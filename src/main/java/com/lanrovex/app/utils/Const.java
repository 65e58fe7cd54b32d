package com.lanrovex.app.utils;

public class Const {
	/** 结果码，与 RESULT_OK / RESULT_CANCELED 不同 */
	public static final int FINISH = 10;
	public static final int NOT_FINISH = 11;
	/** 请求码 */
	public static final int START = 12;

	public static final int MALE = 1;
	public static final int FEMAIL = 2;

	/** 登录来源 */
	public static final int PHONE = 0;
	public static final int LANROVEX = 1;
	public static final int WEIBO = 2;
	public static final int QQ = 3;
}
