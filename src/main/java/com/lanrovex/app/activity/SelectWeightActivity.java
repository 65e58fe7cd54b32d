/*
 * Lets the user pick a body weight from 30 to 150 on a wheel, in one of two modes chosen by intent
 * extras. In the sign-up flow, Next saves the chosen value into the shared UserInfo.loginUser and
 * opens the age screen for a result. A FINISH result from that screen is passed back, so each
 * screen in the chain closes in turn. With the "commit" extra, the step buttons are hidden and a
 * commit button sends the weight, with the user's other stored fields, to the update API; only an
 * "ok" reply writes the weight locally and closes the screen.
 */
package com.lanrovex.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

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

/**
 * 选择体重
 */
public class SelectWeightActivity extends BaseActivity {
	private ImageView ivIcon;
	private Button btnPre, btnNext, btnCommit;
	private TextView tvWeight;
	private View btnLayout, line;
	private View parentView;// 父view
	private Context mContext;// 上下文
	private AbstractWheel wheelView;
	/**
	 * Labels behind the wheel: index i holds the text of 30 + i, so a wheel position and the
	 * weight it shows always differ by 30.
	 */
	String[] weight;
	private final View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == tvWeight) {
				selectWeight();// 选择体重
			} else if (v == btnPre) {// 返回
				// Returns NOT_FINISH rather than FINISH, so a caller that closes itself only on
				// FINISH, as onActivityResult here does, stays open.
				setResult(Const.NOT_FINISH);
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_right_out);
			} else if (v == btnNext) {// 下一步
				// The label at the wheel position is parsed back to a number before moving on;
				// position 40 gives "70", stored as 70.
				UserInfo.loginUser.userWeight = Integer
						.parseInt(weight[wheelView.getCurrentItem()]);
				UserInfo.saveUser();
				L.d(weight[wheelView.getCurrentItem()]);
				Intent intent = new Intent(SelectWeightActivity.this,
						SelectAgeActivity.class);
				// The age screen's result comes back through onActivityResult.
				startActivityForResult(intent, Const.START);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			} else if (v == btnCommit) {
				if (NetUtil.isNetworkAvailable(SelectWeightActivity.this)) {
					SharedPreferences settings = getSharedPreferences("user",
							MODE_PRIVATE);

					// An empty token is sent when no auth value is stored.
					String auth =settings.getString("auth", "");
					// The update call takes the whole profile at once. The birthday is divided by
					// 1000 to turn milliseconds into seconds. The local user keeps its old weight
					// until the reply succeeds.
					HttpRequestAPI.update(auth, UserInfo.loginUser.userName,
							String.valueOf(UserInfo.loginUser.userSex),
							String.valueOf(UserInfo.loginUser.userBirthday / 1000),
							String.valueOf(UserInfo.loginUser.userId),
							weight[wheelView.getCurrentItem()],
							String.valueOf(UserInfo.loginUser.userHeight),
							"", mRespondHandler);

				} else {
					Toast.makeText(
							SelectWeightActivity.this,
							SelectWeightActivity.this.getResources().getString(
									R.string.network_not_available),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	JsonHttpResponseHandler mRespondHandler = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			L.d(response.toString());
			try {
				// Any status other than "ok" shows the failure toast and keeps the screen open. A
				// missing status key throws JSONException, which is only printed, so no toast
				// appears.
				if (response.getString("status").equals("ok")) {

					UserInfo.loginUser.userWeight = Integer
							.parseInt(weight[wheelView.getCurrentItem()]);

					UserInfo.saveUser();

					Toast.makeText(SelectWeightActivity.this,
							R.string.modified_success, Toast.LENGTH_SHORT)
							.show();

					
					SelectWeightActivity.this.finish();
				} else {
					Toast.makeText(SelectWeightActivity.this,
							R.string.modified_fail, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			// Two failure overloads: this one shows the exception message, the next one shows the
			// raw response text.
			Toast.makeText(SelectWeightActivity.this, e.getMessage(),
					Toast.LENGTH_SHORT).show();
			L.d(errorResponse.toString());
		}

		@Override
		public void onFailure(Throwable error, String content) {
			Toast.makeText(SelectWeightActivity.this, content,
					Toast.LENGTH_SHORT).show();
			L.d(content.toString());
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result leaves this screen showing so the user can change the weight again.
		if (resultCode == Const.FINISH) {
			setResult(Const.FINISH);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题
		setContentView(R.layout.activity_selectweight);
		btnNext = (Button) findViewById(R.id.btn_next);
		mContext = this;
		parentView = findViewById(R.id.bg);
		ivIcon = (ImageView) findViewById(R.id.iv_icon);
		btnLayout = findViewById(R.id.layout_btn);
		line = findViewById(R.id.line);
		tvWeight = (TextView) findViewById(R.id.tv_weight);
		btnPre = (Button) findViewById(R.id.btn_pre);

		// 121 slots because 30 to 150 inclusive is 150 - 30 + 1 values.
		weight = new String[121];
		for (int i = 30, j = 0; i <= 150; i++, j++) {
			weight[j] = String.valueOf(i);
		}


		wheelView = (AbstractWheel) findViewById(R.id.wv_weight);

		ArrayWheelAdapter<String> weightAdapter = new ArrayWheelAdapter<String>(
				this,weight);
		weightAdapter.setItemResource(R.layout.wheel_text_centered);
		weightAdapter.setItemTextResource(R.id.text);
		wheelView.setViewAdapter(weightAdapter);
		Intent data = getIntent();
		String sex = data.getStringExtra("sex"); // 获取用户性别
		// If the sex extra is neither value, the layout's own background and icon stay.
		if ("male".equals(sex)) {// 为了适配不同的性别显示出不同的图片效果
			maleMode();
		} else if ("female".equals(sex)) {
			femaleMode();
		}
		// Edit mode runs after the sex extra, so its choices win. Sex comes from the stored user,
		// and anything other than MALE gets female mode. The wheel is then moved to the stored
		// weight: 65 gives position 35, replacing the mode's default.
		if (data.getBooleanExtra("commit", false)) {
			if (UserInfo.loginUser.userSex == Const.MALE) {
				maleMode();
			} else {
				femaleMode();
			}
			btnCommit = (Button) findViewById(R.id.commit_btn);
			btnCommit.setOnClickListener(onClickListener);
			btnCommit.setVisibility(View.VISIBLE);
			// Hiding the step-button row leaves commit as the only visible action.
			findViewById(R.id.layout_btn).setVisibility(View.GONE);
			wheelView.setCurrentItem(UserInfo.loginUser.userWeight -30);
		}

		btnPre.setOnClickListener(onClickListener);
		btnNext.setOnClickListener(onClickListener);
	}

	/**
	 * Male default position 40 shows 70. Female mode uses 20, which shows 50.
	 */
	private void maleMode() {
		parentView.setBackgroundResource(R.drawable.bg_weight_male);
		ivIcon.setImageResource(R.drawable.icon_people_023);
		wheelView.setCurrentItem(40);
	}

	private void femaleMode() {
		parentView.setBackgroundResource(R.drawable.bg_weight_female);
		ivIcon.setImageResource(R.drawable.icon_people_woman);
		wheelView.setCurrentItem(20);
	}

	/**
	 * 选择体重
	 */
	private void selectWeight() {
		final String[] weight = new String[50];
		for (int i = 0, j = 50; i < weight.length; i++, j++) {
			weight[i] = String.valueOf(j);
		}
		new AlertDialog.Builder(this)
				.setTitle("\ufffd\ufffd\u0461\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd(\ufffd\ufffd\ufffd\ufffd)")// 设置对话框标题
				.setItems(weight, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						String w = weight[which];
						tvWeight.setText(w);
					}
				}).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Unlike the Back button, no result is set here. Returning true consumes the key, so the
		// default back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_right_out);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

}
