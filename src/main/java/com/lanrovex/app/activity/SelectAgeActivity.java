/*
 * Lets the user pick an age from 1 to 100 on a wheel and turns it into a birthday timestamp by
 * subtracting that many years from now. In wizard mode the previous button returns NOT_FINISH. The
 * next button saves the birthday locally, uploads the whole profile, opens the plan or main screen
 * and returns FINISH. With the "commit" extra, only a commit button is shown; it sends an update
 * when the network is available, and the birthday is stored only after the server answers "ok".
 */
package com.lanrovex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.lanrovex.app.BaseActivity;
import com.lanrovex.app.R;
import com.lanrovex.app.data.model.UserInfo;
import com.lanrovex.app.network.HttpRequestAPI;
import com.lanrovex.app.utils.Const;
import com.lanrovex.app.view.ArrayWheelAdapter;
import com.lanrovex.app.view.WheelView;
import com.wjq.lib.http.JsonHttpResponseHandler;
import com.wjq.lib.util.NetUtil;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * 选择年龄：资料向导的最后一步，保存生日并上传全部资料；带 "commit" 时只修改生日
 */
public class SelectAgeActivity extends BaseActivity {
	private Button btnPre, btnNext, btnCommit;
	private WheelView wheelView;
	String[] age;

	/**
	 * Shared by all three buttons; the last branch is reached only by the commit button, the only
	 * other view given this listener.
	 */
	private final View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == btnPre) {
				setResult(Const.NOT_FINISH);
				finish();
			} else if (v == btnNext) {
				// Saved before the upload, whose handler ignores the reply, so the local profile
				// keeps the new birthday whatever the server answers.
				UserInfo.loginUser.userBirthday = birthday();
				UserInfo.saveUser();
				HttpRequestAPI.uploadUserInfo(UserInfo.loginUser.userName, "",
						String.valueOf(UserInfo.loginUser.userId),
						String.valueOf(UserInfo.loginUser.userSex),
						String.valueOf(UserInfo.loginUser.userWeight),
						String.valueOf(UserInfo.loginUser.userHeight),
						String.valueOf(UserInfo.loginUser.userBirthday / 1000),
						new JsonHttpResponseHandler());
				// A solution id of -1 sends the user to the health plan screen first; any other
				// value goes straight to the main screen.
				Intent intent = new Intent(SelectAgeActivity.this,
						UserInfo.loginUser.userSolutionId == -1 ? HealthPlanActivity.class : MainActivity.class);
				startActivity(intent);
				setResult(Const.FINISH);
				finish();
			} else if (NetUtil.isNetworkAvailable(SelectAgeActivity.this)) {
				// Auth token kept in the "user" preferences, read fresh for each update.
				String auth = getSharedPreferences("user", MODE_PRIVATE).getString("auth", "");
				HttpRequestAPI.update(auth, UserInfo.loginUser.userName,
						String.valueOf(UserInfo.loginUser.userSex),
						String.valueOf(birthday() / 1000),
						String.valueOf(UserInfo.loginUser.userId),
						String.valueOf(UserInfo.loginUser.userWeight),
						String.valueOf(UserInfo.loginUser.userHeight), "", mRespondHandler);
			} else {
				Toast.makeText(SelectAgeActivity.this, R.string.network_not_available, Toast.LENGTH_SHORT).show();
			}
		}
	};

	JsonHttpResponseHandler mRespondHandler = new JsonHttpResponseHandler() {
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			// Only a "status" of "ok" saves the new birthday; any other reply or a failed request
			// keeps the stored one and shows the failure toast.
			if ("ok".equals(response.optString("status"))) {
				UserInfo.loginUser.userBirthday = birthday();
				UserInfo.saveUser();
				Toast.makeText(SelectAgeActivity.this, R.string.modified_success, Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(SelectAgeActivity.this, R.string.modified_fail, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			Toast.makeText(SelectAgeActivity.this, R.string.modified_fail, Toast.LENGTH_SHORT).show();
		}
	};

	/** 今天减去所选岁数 */
	private long birthday() {
		// Uses the label under the wheel's current item, so index 29 gives "30" and the result is
		// now minus 30 years, keeping today's month, day and time.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, -Integer.parseInt(age[wheelView.getCurrentItem()]));
		return c.getTimeInMillis();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_selectage);
		btnPre = (Button) findViewById(R.id.btn_pre);
		btnNext = (Button) findViewById(R.id.btn_next);
		wheelView = (WheelView) findViewById(R.id.wv_age);

		// 1..100 岁，index = 岁数 - 1
		age = new String[100];
		// Index i holds the label i+1, so the wheel lists 1 to 100.
		for (int i = 0; i < age.length; i++) {
			age[i] = String.valueOf(i + 1);
		}
		wheelView.setVisibleItems(5);
		wheelView.setAdapter(new ArrayWheelAdapter<String>(age));
		// Default is index 29, which is age 30.
		wheelView.setCurrentItem(29);

		if (getIntent().getBooleanExtra("commit", false)) {
			btnCommit = (Button) findViewById(R.id.commit_btn);
			btnCommit.setOnClickListener(onClickListener);
			btnCommit.setVisibility(View.VISIBLE);
			// Hides the previous and next buttons, leaving the commit button as the only action.
			findViewById(R.id.layout_btn).setVisibility(View.GONE);
			// -1 means no birthday is stored, so the default of 30 stays.
			if (UserInfo.loginUser.userBirthday != -1) {
				Calendar birth = Calendar.getInstance();
				birth.setTimeInMillis(UserInfo.loginUser.userBirthday);
				// Counts calendar years only: a birthday 30 calendar years back gives index 29,
				// the label 30, whatever the month.
				wheelView.setCurrentItem(Calendar.getInstance().get(Calendar.YEAR) - birth.get(Calendar.YEAR) - 1);
			}
		}
		btnPre.setOnClickListener(onClickListener);
		btnNext.setOnClickListener(onClickListener);
	}
}
