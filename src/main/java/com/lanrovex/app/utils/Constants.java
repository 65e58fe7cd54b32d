/*
 * Holds the WeChat app id, pay API key and merchant id as constants.
 */
package com.lanrovex.app.utils;

public class Constants {
	
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	public static final String API_KEY="YOUR_WECHAT_PAY_API_KEY";
	public static final String MCH_ID = "YOUR_WECHAT_PAY_MCH_ID";
}
