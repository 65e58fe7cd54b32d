/*
 * Lets the user pick a body height from a wheel of whole numbers 30 to 220, either as one step of
 * a setup chain or, when the "commit" extra is true, to edit the stored profile. In the chain,
 * Next writes the chosen value to UserInfo.loginUser and opens SelectWeightActivity with the same
 * extras. A Const.FINISH result coming back closes this screen and passes Const.FINISH up to its
 * caller. In edit mode a commit button sends the whole profile with the new height to
 * HttpRequestAPI.update. mRespondHandler stores the height and closes the screen only when the
 * server answers with status "ok".
 */
package com.lanrovex.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanrovex.app.BaseActivity;
import com.lanrovex.app.R;
import com.lanrovex.app.data.model.UserInfo;
import com.lanrovex.app.network.HttpRequestAPI;
import com.lanrovex.app.utils.Const;
import com.lanrovex.app.view.ArrayWheelAdapter;
import com.lanrovex.app.view.OnWheelChangedListener;
import com.lanrovex.app.view.WheelView;
import com.wjq.lib.http.JsonHttpResponseHandler;
import com.wjq.lib.util.L;
import com.wjq.lib.util.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectHeightActivity extends BaseActivity {

	private Context mContext;
	private Button btnPre, btnNext, btnCommit;
	private WheelView wheelView;
	private View parentView;
	private View btnLayout, line;
	private ImageView ivIcon;

	/**
	 * Wheel labels: index i holds the text of height 30 + i, so a height becomes an index by
	 * subtracting 30.
	 */
	String[] height;

	private final View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == btnPre) {
				setResult(Const.NOT_FINISH);
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_right_out);
			} else if (v == btnNext) {
				Intent intent = new Intent(SelectHeightActivity.this,
						SelectWeightActivity.class);
				// The incoming extras, such as "sex", are passed on unchanged so the next step
				// sees the same context.
				intent.putExtras(getIntent().getExtras());
				startActivityForResult(intent, Const.START);
				// The choice is saved locally with no server call; parseInt cannot fail here
				// because every label was built from an int in onCreate.
				UserInfo.loginUser.userHeight = Integer
						.parseInt(height[wheelView.getCurrentItem()]);
				UserInfo.saveUser();
				L.d(height[wheelView.getCurrentItem()]);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			} else if (v == btnCommit) {
				// Every profile field except height comes from the stored user, and the birthday
				// is divided by 1000 before sending, e.g. 1500000 is sent as "1500".
				if (NetUtil.isNetworkAvailable(SelectHeightActivity.this)) {
					SharedPreferences sp = getSharedPreferences("user",
							MODE_PRIVATE);
					String auth = sp.getString("auth", "");
					HttpRequestAPI.update(auth, UserInfo.loginUser.userName,
							String.valueOf(UserInfo.loginUser.userSex),
							String.valueOf(UserInfo.loginUser.userBirthday
									/ 1000),
							String.valueOf(UserInfo.loginUser.userId),
							String.valueOf(UserInfo.loginUser.userWeight),
							String.valueOf(height[wheelView.getCurrentItem()]),
							"", mRespondHandler);
				} else {
					Toast.makeText(
							SelectHeightActivity.this,
							getResources().getString(
									R.string.network_not_available),
							Toast.LENGTH_SHORT).show();
				}

			}
		}
	};

	/**
	 * Handles the reply to the commit request; the local height changes only after the server
	 * confirms, so a rejected or failed call leaves the stored profile as it was.
	 */
	JsonHttpResponseHandler mRespondHandler = new JsonHttpResponseHandler() {
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			L.d(response.toString());
			try {
				// A reply without a "status" key throws JSONException, which is only printed, so
				// the screen stays open and shows no message.
				if (response.getString("status").equals("ok")) {
					UserInfo.loginUser.userHeight = Integer
							.parseInt(height[wheelView.getCurrentItem()]);
					UserInfo.saveUser();
					Toast.makeText(SelectHeightActivity.this,
							R.string.modified_success, Toast.LENGTH_SHORT)
							.show();
					finish();
				} else {
					Toast.makeText(SelectHeightActivity.this,
							R.string.modified_fail, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public void onFailure(Throwable e, JSONObject errorResponse) {
			Toast.makeText(SelectHeightActivity.this, e.getMessage(),
					Toast.LENGTH_SHORT).show();
			L.d(errorResponse.toString());
		}

		@Override
		public void onFailure(Throwable error, String content) {
			Toast.makeText(SelectHeightActivity.this, content,
					Toast.LENGTH_SHORT).show();
			L.d(content.toString());
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Lets a later step close the whole chain: each screen that receives Const.FINISH returns
		// it and finishes in turn, while any other result leaves this screen open.
		if (resultCode == Const.FINISH) {
			setResult(Const.FINISH);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_selectheight);
		btnNext = (Button) findViewById(R.id.btn_next);
		mContext = this;
		parentView = findViewById(R.id.bg);
		ivIcon = (ImageView) findViewById(R.id.iv_icon);
		wheelView = (WheelView) findViewById(R.id.wv_height);
		btnLayout = findViewById(R.id.layout_btn);
		line = findViewById(R.id.line);
		btnPre = (Button) findViewById(R.id.btn_pre);

		// 191 entries, one per whole number from 30 to 220 inclusive.
		int size = 220 - 30 + 1;

		height = new String[size];

		// heights from 30 to 220
		for (int i = 30, j = 0; i <= 220; i++, j++) {
			height[j] = String.valueOf(i);
		}

		wheelView.setBackgroundColor(Color.TRANSPARENT);
		wheelView.setVisibleItems(5);
		wheelView.setCyclic(false);
		wheelView.setAdapter(new ArrayWheelAdapter<String>(height));
		wheelView.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				L.d("old:" + oldValue + " new:" + newValue);
			}

		});

		// The "sex" extra from the previous step chooses the colour scheme; with neither "male"
		// nor "female" the layout keeps its default look.
		Intent data = getIntent();
		String sex = data.getStringExtra("sex");
		if ("male".equals(sex)) {
			maleMode();
		} else if ("female".equals(sex)) {
			femaleMode();
		}
		boolean commit = data.getBooleanExtra("commit", false);
		// Edit mode takes the scheme from the stored user instead, so it wins over any "sex"
		// extra, and it swaps the Pre/Next row for the commit button.
		if (commit) {
			if (UserInfo.loginUser.userSex == Const.MALE) {
				maleMode();
			} else {
				femaleMode();
			}
			btnCommit = (Button) findViewById(R.id.commit_btn);
			btnCommit.setOnClickListener(onClickListener);
			btnCommit.setVisibility(View.VISIBLE);
			findViewById(R.id.layout_btn).setVisibility(View.GONE);
			// Must run after maleMode or femaleMode, which move the wheel to their own default; a
			// stored height of 170 selects index 140.
			wheelView.setCurrentItem(UserInfo.loginUser.userHeight - 30);
		}

		btnPre.setOnClickListener(onClickListener);
		btnNext.setOnClickListener(onClickListener);
	}

	/**
	 * Male scheme: white text at alpha 0x4C (about 30% opaque) and a preselected height of 175, at
	 * index 145.
	 */
	public void maleMode() {
		parentView.setBackgroundResource(R.drawable.bg_height_male);
		ivIcon.setImageResource(R.drawable.icon_people_024);
		wheelView.setItemColor(0x4CFFFFFF);
		line.setBackgroundColor(0x4CFFFFFF);
		btnPre.setTextColor(0x4CFFFFFF);
		btnLayout.setBackgroundResource(R.drawable.btn_height_next_male_bg);
		wheelView.setCurrentItem(145);
	}

	/**
	 * Female scheme: white text at alpha 0x66 (about 40% opaque) and a preselected height of 165,
	 * at index 135.
	 */
	public void femaleMode() {
		parentView.setBackgroundResource(R.drawable.bg_height_female);
		ivIcon.setImageResource(R.drawable.icon_people_025);
		wheelView.setItemColor(0x66FFFFFF);
		line.setBackgroundColor(0x66FFFFFF);
		btnPre.setTextColor(0x66FFFFFF);
		btnLayout.setBackgroundResource(R.drawable.btn_height_next_female_bg);
		wheelView.setCurrentItem(135);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes without calling setResult, so the caller gets the default cancelled result,
		// unlike btnPre, which sets Const.NOT_FINISH.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
