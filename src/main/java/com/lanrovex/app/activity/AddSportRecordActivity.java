/*
 * Lets the user pick a sport and enter minutes, then uploads a record. The record covers the
 * period ending now and starting that many minutes earlier. A server code of 0 closes the screen;
 * anything else shows a failure toast.
 */
package com.lanrovex.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.Util.UIUtils;
import com.lanrovex.app.BaseActivity;
import com.lanrovex.app.R;
import com.lanrovex.app.data.model.UserInfo;
import com.lanrovex.app.network.HttpRequestAPI;
import com.lanrovex.app.utils.Utils;
import com.wjq.lib.http.JsonHttpResponseHandler;

import org.json.JSONObject;

/** 添加运动：运动项目与时长（分钟），上传为运动记录 */
public class AddSportRecordActivity extends BaseActivity {
	/**
	 * The position in this array plus one is sent as the sport type, so 步行 is sent as "1" and 游泳
	 * as "4".
	 */
	private static final String[] SPORTS = { "步行", "跑步", "骑行", "游泳" };

	private Spinner spSport;
	private EditText etMinutes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_sport_record);
		((TextView) findViewById(R.id.text_title)).setText("添加运动");
		spSport = (Spinner) findViewById(R.id.sp_sport);
		spSport.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, SPORTS));
		etMinutes = (EditText) findViewById(R.id.et_minutes);
		findViewById(R.id.img_btback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIUtils.closeActivity(AddSportRecordActivity.this);
			}
		});
		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String minutes = etMinutes.getText().toString().trim();
				// An empty or whitespace-only duration shows a prompt and sends nothing.
				if (TextUtils.isEmpty(minutes)) {
					Toast.makeText(AddSportRecordActivity.this, "请输入运动时长", Toast.LENGTH_SHORT).show();
					return;
				}
				// Times are in seconds. With end 1000000 and minutes "30", the start becomes
				// 1000000 − 1800 = 998200.
				long end = System.currentTimeMillis() / 1000;
				// Requires UserInfo.loginUser to be set, because its userId is read here.
				HttpRequestAPI.uploadSportLog(Utils.provider_id, String.valueOf(UserInfo.loginUser.userId),
						String.valueOf(spSport.getSelectedItemPosition() + 1), minutes,
						String.valueOf(end - Long.parseLong(minutes) * 60), String.valueOf(end), uploadHandler);
			}
		});
	}

	/**
	 * Created along with the activity, so it already exists when the save button is tapped.
	 */
	private JsonHttpResponseHandler uploadHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject response) {
			// A response without "code" reads as −1 and is treated as failure.
			if (response.optInt("code", -1) == 0) {
				Toast.makeText(AddSportRecordActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
				UIUtils.closeActivity(AddSportRecordActivity.this);
			} else {
				Toast.makeText(AddSportRecordActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFailure(Throwable error) {
			Toast.makeText(AddSportRecordActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
		}
	};
}
