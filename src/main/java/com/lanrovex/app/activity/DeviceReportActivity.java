/*
 * Lists the watches recorded in the logged-in user's patient_device data, one row each, showing
 * device id, MAC address and bind time.
 */
package com.lanrovex.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrovex.app.BaseActivity;
import com.lanrovex.app.R;
import com.lanrovex.app.data.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设备记录：列出 loginUser.patient_device 中绑定过的手表
 */
public class DeviceReportActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payreport_layout);
		((TextView) findViewById(R.id.tv_title)).setText("设备记录");
		findViewById(R.id.btn_back).setOnClickListener(this);

		List<String> rows = new ArrayList<String>();
		// A null patient_device, or one without "data", leaves arr null and the list empty.
		JSONArray arr = UserInfo.loginUser.patient_device == null ? null
				: UserInfo.loginUser.patient_device.optJSONArray("data");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		for (int i = 0; arr != null && i < arr.length(); i++) {
			JSONObject obj = arr.optJSONObject(i);
			// create_time is in seconds and is multiplied by 1000 for Date. A missing value reads
			// as 0 and shows the epoch.
			rows.add("手表 " + obj.optString("device_id") + "  " + obj.optString("mac_address") + "\n绑定于 "
					+ sdf.format(new Date(obj.optLong("create_time") * 1000)));
		}
		// An empty list still shows, after a toast.
		if (rows.isEmpty()) {
			Toast.makeText(this, "当前没有设备记录", Toast.LENGTH_SHORT).show();
		}
		((ListView) findViewById(R.id.list)).setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, rows));
	}

	/**
	 * Only the back button is registered here, so every click closes the screen.
	 */
	@Override
	public void onClick(View v) {
		finish();
	}
}
