/*
 * Lets the user choose male or female, either as the first step of profile setup or, with the
 * "commit" extra true, to change the stored sex. Taps on the two radio buttons record the choice
 * in checkedId and restyle the screen. Next stores the sex in UserInfo.loginUser and in the "user"
 * preferences, then opens SelectHeightActivity with a "sex" extra of "male" or "female". In edit
 * mode the commit button sends the full profile through HttpRequestAPI.update, and mRespondHandler
 * applies the new sex only on a status of "ok". Outside edit mode, a profile whose four basic
 * fields are all set skips this screen straight to HealthPlanActivity or MainActivity.
 */
package com.lanrovex.app.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lanrovex.app.BaseActivity;
import com.lanrovex.app.R;
import com.lanrovex.app.data.model.UserInfo;
import com.lanrovex.app.network.HttpRequestAPI;
import com.lanrovex.app.utils.Const;
import com.wjq.lib.http.JsonHttpResponseHandler;
import com.wjq.lib.util.L;
import com.wjq.lib.util.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectSexActivity extends BaseActivity {

	/**
	 * Numeric sex code as text, from String.valueOf(Const.MALE) or String.valueOf(Const.FEMAIL);
	 * it is set just before saving or sending so that mRespondHandler can parse it back.
	 */
	String sex = null;
	private Button btnNext;
	private Button btnCommit;
	private View parentView;

	private RadioGroup rgSex;
	private RadioButton rbMale, rbFemale;
	/**
	 * View id of the last radio button chosen, or -1 before any choice; the branches below treat
	 * every value other than R.id.rb_male as female.
	 */
	private int checkedId = -1;

	private final RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == R.id.rb_male) {
				maleMode();
			} else if (checkedId == R.id.rb_female) {
				femaleMode();
			}
		}
	};

	private final View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == btnNext) {
				// This local sex hides the field; setSex only checks that a button is on and
				// writes the preference, and the code below then overwrites the local value with
				// the extra taken from checkedId.
				String sex = setSex();
				if (!TextUtils.isEmpty(sex)) {
					if (SelectSexActivity.this.checkedId == R.id.rb_male) {
						SelectSexActivity.this.sex = String.valueOf(Const.MALE);
						sex = "male";
					} else {
						SelectSexActivity.this.sex = String
								.valueOf(Const.FEMAIL);
						sex = "female";
					}
					// The field holds the code as text, so it is parsed back to an int for userSex
					// before the user is saved.
					UserInfo.loginUser.userSex = Integer
							.parseInt(SelectSexActivity.this.sex);
					UserInfo.saveUser();
					Intent intent = new Intent(SelectSexActivity.this,
							SelectHeightActivity.class);
					// SelectHeightActivity reads this extra to pick its male or female colour
					// scheme.
					intent.putExtra("sex", sex);
					startActivityForResult(intent, Const.START);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_left_out);

				}
			} else if (v == rbMale) {
				// Each tap records the chosen id and restyles the screen in the same way maleMode
				// and femaleMode do.
				SelectSexActivity.this.checkedId = rbMale.getId();
				parentView.setBackgroundResource(R.drawable.bg_man_blue);
				rbMale.setButtonDrawable(R.drawable.icon_man_checked);
				rbFemale.setButtonDrawable(R.drawable.icon_woman_uncheck);
			} else if (v == rbFemale) {
				SelectSexActivity.this.checkedId = rbFemale.getId();
				parentView.setBackgroundResource(R.drawable.bg_woman_red);
				rbMale.setButtonDrawable(R.drawable.icon_man_uncheck);
				rbFemale.setButtonDrawable(R.drawable.icon_woman_checked);
			} else if (v == btnCommit) {
				// The commit button exists only in edit mode, where onCreate has already set
				// checkedId, so it is never -1 here.
				if (SelectSexActivity.this.checkedId == R.id.rb_male) {
					SelectSexActivity.this.sex = String.valueOf(Const.MALE);
				} else {
					SelectSexActivity.this.sex = String.valueOf(Const.FEMAIL);
				}
				if (NetUtil.isNetworkAvailable(SelectSexActivity.this)) {
					SharedPreferences sp = getSharedPreferences("user",
							MODE_PRIVATE);
					String auth = sp.getString("auth", "");
					// Only sex comes from this screen; height, weight and the birthday (divided by
					// 1000) are resent from the stored user.
					HttpRequestAPI.update(auth, UserInfo.loginUser.userName,
							SelectSexActivity.this.sex,
							String.valueOf(UserInfo.loginUser.userBirthday
									/ 1000),
							String.valueOf(UserInfo.loginUser.userId),
							String.valueOf(UserInfo.loginUser.userWeight),
							String.valueOf(UserInfo.loginUser.userHeight), "",
							mRespondHandler);
				} else {
					Toast.makeText(
							SelectSexActivity.this,
							getResources().getString(
									R.string.network_not_available),
							Toast.LENGTH_SHORT).show();
				}

			}
		}
	};

	/**
	 * Unlike the height screen, both failure callbacks show the fixed modified_fail text instead
	 * of the server's message.
	 */
	JsonHttpResponseHandler mRespondHandler = new JsonHttpResponseHandler() {
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			L.d(response.toString());
			try {
				// The stored sex changes only after the server confirms, using the code set when
				// commit was tapped.
				if (response.getString("status").equals("ok")) {
					UserInfo.loginUser.userSex = Integer
							.parseInt(SelectSexActivity.this.sex);
					UserInfo.saveUser();
					Toast.makeText(SelectSexActivity.this,
							R.string.modified_success, Toast.LENGTH_SHORT)
							.show();
					finish();
				} else {
					Toast.makeText(SelectSexActivity.this,
							R.string.modified_fail, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public void onFailure(Throwable e, JSONObject errorResponse) {
			Toast.makeText(SelectSexActivity.this, R.string.modified_fail,
					Toast.LENGTH_SHORT).show();
			L.d(errorResponse.toString());
		}

		@Override
		public void onFailure(Throwable error, String content) {
			Toast.makeText(SelectSexActivity.this, R.string.modified_fail,
					Toast.LENGTH_SHORT).show();
			L.d(content.toString());
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A Const.FINISH from the height step closes this screen as well; no result is set here.
		if (resultCode == Const.FINISH) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_selectsex);
		btnNext = (Button) findViewById(R.id.btn_next);
		parentView = findViewById(R.id.bg);

		rgSex = (RadioGroup) findViewById(R.id.rg_sex);
		rbMale = (RadioButton) findViewById(R.id.rb_male);
		rbMale.setOnClickListener(onClickListener);

		rbFemale = (RadioButton) findViewById(R.id.rb_female);
		rbFemale.setOnClickListener(onClickListener);

		btnNext.setOnClickListener(onClickListener);

		boolean commit = getIntent().getBooleanExtra("commit", false);

		// Edit mode shows the stored sex already selected and returns before the skip check below.
		if (commit) {
			btnCommit = (Button) findViewById(R.id.commit_btn);
			btnCommit.setOnClickListener(onClickListener);
			btnCommit.setVisibility(View.VISIBLE);
			btnNext.setVisibility(View.GONE);
			// Any stored code other than Const.MALE, including -1 for unset, is shown as female.
			if (UserInfo.loginUser.userSex == Const.MALE) {
				rbMale.setChecked(true);
				checkedId = rbMale.getId();
				maleMode();
			} else {
				rbFemale.setChecked(true);
				checkedId = rbFemale.getId();
				femaleMode();
			}
			return;
		} else {
			// profile already complete: skip the setup flow
			if (isFinishInfo()) {
				Intent intent;
				// A userSolutionId of -1 sends the user to HealthPlanActivity first; any other
				// value goes straight to MainActivity.
				if (UserInfo.loginUser.userSolutionId == -1) {
					intent = new Intent(this, HealthPlanActivity.class);
				} else {
					intent = new Intent(this, MainActivity.class);
				}
				startActivity(intent);
				// Finishing takes this screen off the back stack, so Back from the next screen
				// does not return here.
				finish();
			}
		}
	}

	/**
	 * True when sex, height, weight and birthday all differ from -1, the value each of them holds
	 * while unset.
	 */
	private boolean isFinishInfo() {
		return UserInfo.loginUser.userSex != -1
				&& UserInfo.loginUser.userHeight != -1
				&& UserInfo.loginUser.userWeight != -1
				&& UserInfo.loginUser.userBirthday != -1;

	}

	/**
	 * Same look as the rbMale click branch, but checkedId is left unchanged, so callers set it
	 * themselves.
	 */
	public void maleMode() {
		parentView.setBackgroundResource(R.drawable.bg_man_blue);
		rbMale.setButtonDrawable(R.drawable.icon_man_checked);
		rbFemale.setButtonDrawable(R.drawable.icon_woman_uncheck);
	}

	public void femaleMode() {
		parentView.setBackgroundResource(R.drawable.bg_woman_red);
		rbMale.setButtonDrawable(R.drawable.icon_man_uncheck);
		rbFemale.setButtonDrawable(R.drawable.icon_woman_checked);
	}

	/**
	 * Returns "male" or "female", or shows a toast and returns null when neither button is
	 * checked; it also stores "0" or "1" under "sex" in the "user" preferences with a blocking
	 * commit().
	 */
	private String setSex() {
		String result = null;
		if (!rbMale.isChecked() && !rbFemale.isChecked()) {
			Toast.makeText(this, R.string.choose_gender, Toast.LENGTH_SHORT)
					.show();
			return null;
		} else {
			String sex;
			if (SelectSexActivity.this.checkedId == R.id.rb_male) {
				sex = "0";
				result = "male";
			} else {
				sex = "1";
				result = "female";
			}
			SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
			sp.edit().putString("sex", sex).commit();
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes without a result and plays the reverse slide animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
