/*
 * Lets the user rate a person named in the extras, with a star rating and an optional text, and
 * submit the result. onCreate logs a visit through EyishengAPI.record, then init reads the extras,
 * sets the title and holds the rating at 1 or more. onMySubmitButtonClick shows a progress dialog,
 * logs again and calls setScore with meMessageHandler. That handler dismisses the dialog and
 * closes the screen only when the reply code is "200".
 */
package com.lanrovex.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.Util.ReadPhoneInfo;
import com.Util.UIUtils;
import com.androidquery.AQuery;
import com.lanrovex.app.R;
import com.lanrovex.app.network.EyishengAPI;
import com.lanrovex.app.network.RecordHandler;
import com.umeng.analytics.MobclickAgent;
import com.wjq.lib.http.JsonHttpResponseHandler;
import com.wjq.lib.util.ToastUtils;
import com.wjq.lib.util.ValueStorage;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreActivity extends Activity {

	private AQuery aq;
	private RatingBar mRatingView;
	private EditText mContentView;
	private String mAuth;
	private String userId;
	private Dialog dialog = null;
	/**
	 * Refers to this activity and is used as the Context for record and RecordHandler.
	 */
	private Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score);

		/**
		 * 调用统计接口，记录用户浏览行为
		 */
		EyishengAPI.record(ReadPhoneInfo.getInfo(),
				ReadPhoneInfo.getDeviceInfo(context), 10, 1,
				ValueStorage.getString("user_name"), 2, 1, "06",
				"0052", ReadPhoneInfo.getTimeStemp(),
				new RecordHandler(context));

		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void init() {
		Bundle b = getIntent().getExtras();
		String modelid = b.getString("modelid");
		userId = b.getString("userid");
		String name = b.getString("name");
		String identity;
		// The extras must contain modelid; "12" picks the first title word, and any other value
		// picks the second.
		if (modelid.equals("12")) {
			identity = "医生";
		} else {
			identity = "个管师";
		}

		aq = new AQuery(this);
		aq.id(R.id.text_title).text("给 " + name + " " + identity + "打分");
		aq.id(R.id.img_btback).clicked(this, "onMyBackButtonClick");
		mAuth = ValueStorage.getString("auth", "");
		mRatingView = (RatingBar) findViewById(R.id.room_ratingbar);
		mContentView = (EditText) findViewById(R.id.content);

		// 最低分不能为0
		mRatingView.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				// A drag to 0 or half a star snaps back to 1, so once the bar has changed the
				// submitted score is at least 1.
				if (rating < 1) {
					mRatingView.setRating(1);
				}
			}
		});
	}

	public void onMyBackButtonClick(View v) {
		UIUtils.closeActivity(this);
	}

	public void onMySubmitButtonClick(View v) {
		// String.valueOf on the float gives text such as "4.0", not "4".
		String score = String.valueOf(mRatingView.getRating());
		String content = mContentView.getText().toString().trim();
		// Converts milliseconds to whole seconds, so 12345678 ms becomes "12345".
		String timeStemp = String.valueOf(System.currentTimeMillis() / 1000);

		// Dismisses any earlier dialog so that repeated taps do not stack dialogs.
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = ToastUtils.showToastDialogNoClose(this, "正在提交，请稍后！", 1,
				true);
		/**
		 * 调用统计接口，记录用户行为
		 */
		EyishengAPI.record(ReadPhoneInfo.getInfo(),
				ReadPhoneInfo.getDeviceInfo(context), 10, 1,
				ValueStorage.getString("user_name"), 2, 1, "06",
				"0053", ReadPhoneInfo.getTimeStemp(),
				new RecordHandler(context));

		// Sends the auth value read in init, userId from the extras, the score, the trimmed text
		// and the timestamp; the reply goes to meMessageHandler.
		EyishengAPI.setScore(mAuth, userId, score, content, timeStemp,
				meMessageHandler);
	}

	JsonHttpResponseHandler meMessageHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);

			if (dialog != null) {
				dialog.dismiss();
			}

			try {
				// Any code other than "200" shows the server message and returns early, leaving
				// the screen open for a retry.
				if (!response.getString("code").equals("200")) {
					Toast.makeText(ScoreActivity.this,
							response.getString("message"), Toast.LENGTH_SHORT)
							.show();
					return;
				}
			} catch (JSONException e) {
				// A reply without code or message is a failure too; the screen stays open.
				e.printStackTrace();
				Toast.makeText(ScoreActivity.this, "提交失败！", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			Toast.makeText(ScoreActivity.this, "提交成功！",
					Toast.LENGTH_SHORT).show();
			UIUtils.closeActivity(ScoreActivity.this);
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {

			// Both failure overloads dismiss the dialog and show the same toast without closing
			// the screen.
			if (dialog != null) {
				dialog.dismiss();
			}

			Toast.makeText(ScoreActivity.this, "提交失败！", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onFailure(Throwable error, String content) {

			if (dialog != null) {
				dialog.dismiss();
			}

			Toast.makeText(ScoreActivity.this, "提交失败！", Toast.LENGTH_SHORT)
					.show();
		}
	};
}
