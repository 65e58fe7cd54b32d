/*
 * Shows a sleep summary parsed from a JSON string: the average sleep time (in two labels), the
 * average half and deep sleep times, and a rank. Numbers are read as doubles and default to 0 when
 * a key is missing or unreadable. If the string is not valid JSON, these defaults are shown.
 */
package com.lanrovex.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrovex.app.R;

import org.json.JSONException;
import org.json.JSONObject;

public class TrendSleepView extends LinearLayout {

	private TextView mAvg_time;
	private TextView mSleep_time;
	private TextView mShadow_time;
	private TextView mDeep_time;
	private TextView mSleep_rank;

	public TrendSleepView(Context context) {
		super(context);
	}

	public TrendSleepView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TrendSleepView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {

		mAvg_time = (TextView) findViewById(R.id.avg_time);
		mSleep_time = (TextView) findViewById(R.id.sleep_time);
		mShadow_time = (TextView) findViewById(R.id.shadow_time);
		mDeep_time = (TextView) findViewById(R.id.deep_time);
		mSleep_rank = (TextView) findViewById(R.id.sleep_rank);

		super.onFinishInflate();
	}

	public void setupView(String log) {
		if (log != null) {
			JSONObject json;
			double target = 0;
			double avg_deep_time = 0;
			double avg_half_time = 0;
			double avg_sleep_time = 0;
			// Stays null when the key is absent or unreadable, and that null is then passed to
			// setText.
			String sleep_rank = null;

			try {
				json = new JSONObject(log);

				if (json.has("avg_deep_time")) {
					try {
						avg_deep_time = json.getDouble("avg_deep_time");
					} catch (Exception e) {
					}
				}
				if (json.has("avg_half_time")) {
					try {
						avg_half_time = json.getDouble("avg_half_time");
					} catch (Exception e) {
					}
				}
				if (json.has("sleep_rank")) {
					try {
						sleep_rank = json.getString("sleep_rank");
					} catch (Exception e) {
					}
				}
				if (json.has("target")) {
					try {
						target = json.getDouble("target");
					} catch (Exception e) {
					}
				}
				if (json.has("avg_sleep_time")) {
					try {
						avg_sleep_time = json.getDouble("avg_sleep_time");
					} catch (Exception e) {
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// String.valueOf on a double always prints a decimal part: 7.5 shows as "7.5", and 8
			// shows as "8.0".
			mAvg_time.setText(String.valueOf(avg_sleep_time));
			// This label receives the same average sleep time as the one above.
			mSleep_time.setText(String.valueOf(avg_sleep_time));
			mShadow_time.setText(String.valueOf(avg_half_time));
			mDeep_time.setText(String.valueOf(avg_deep_time));
			mSleep_rank.setText(sleep_rank);
		}
	}
}
