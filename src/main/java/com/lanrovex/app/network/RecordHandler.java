package com.lanrovex.app.network;

import android.content.Context;
import android.util.Log;

import com.wjq.lib.http.JsonHttpResponseHandler;

import org.json.JSONObject;

/**
 * 行为记录上报的回调：只把服务器的应答记入日志，不打扰界面。
 */
public class RecordHandler extends JsonHttpResponseHandler {

	public RecordHandler(Context context) {
	}

	@Override
	public void onSuccess(JSONObject response) {
		Log.d("RecordHandler", response.toString());
	}
}
