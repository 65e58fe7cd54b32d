/*
 * Shows an exercise summary parsed from a JSON string: total steps, completion percentage, running
 * total, other energy and total energy. Each key is optional; a missing key, or a value that
 * cannot be read as an int, leaves its value at 0.
 */
package com.lanrovex.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrovex.app.R;

import org.json.JSONObject;

public class TrendSportView extends LinearLayout {

	private TextView mTotal_cal;
	private TextView mTotal_step;
	private TextView mDistance;
	private TextView mOtherCal;
	private TextView mCompletion;

	public TrendSportView(Context context) {
		super(context);
	}

	public TrendSportView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TrendSportView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {

		mTotal_cal = (TextView) findViewById(R.id.total_cal);
		mTotal_step = (TextView) findViewById(R.id.total_step);
		mDistance = (TextView) findViewById(R.id.distance);
		mOtherCal = (TextView) findViewById(R.id.other_calc);
		mCompletion = (TextView) findViewById(R.id.completion);

		super.onFinishInflate();
	}

	public void setupView(String log) {
		if (log != null) {
			JSONObject json;
			int target = 0;
			int completion = 0;
			int total_running = 0;
			int total_steps = 0;
			int energy_consume = 0;
			int other_energy_consume = 0;
			// The outer catch takes any exception, not only JSON parse errors; after a failure the
			// labels still show whatever values were read before it.
			try {
				json = new JSONObject(log);

				if (json.has("target")) {
					try {
						target = json.getInt("target");
					} catch (Exception e) {
					}
				}
				if (json.has("completion")) {
					try {
						completion = json.getInt("completion");
					} catch (Exception e) {
					}
				}
				if (json.has("total_running")) {
					try {
						total_running = json.getInt("total_running");
					} catch (Exception e) {
					}
				}
				if (json.has("energy_total")) {
					try {
						// The key energy_total feeds the total calorie label, although the
						// variable is named energy_consume.
						energy_consume = json.getInt("energy_total");
					} catch (Exception e) {
					}
				}
				if (json.has("total_steps")) {
					try {
						total_steps = json.getInt("total_steps");
					} catch (Exception e) {
					}
				}
				if (json.has("other_energy_consume")) {
					try {
						other_energy_consume = json.getInt("other_energy_consume");
					} catch (Exception e) {
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			mTotal_step.setText(String.valueOf(total_steps));
			// Same format as the diet view: a fixed label, then the integer, then a percent sign.
			mCompletion.setText("完成率" + String.valueOf(completion) + "%");
			// The running total is shown as it arrives in the distance label; no unit conversion
			// happens here.
			mDistance.setText(String.valueOf(total_running));
			mOtherCal.setText(String.valueOf(other_energy_consume));
			mTotal_cal.setText(String.valueOf(energy_consume));
		}
	}
}
