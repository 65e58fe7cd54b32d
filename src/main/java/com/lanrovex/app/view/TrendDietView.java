/*
 * Shows a diet summary parsed from a JSON string: a completion percentage, the total intake and
 * the sum of the three meal averages. Each field is read only if its key is present. A field that
 * is missing or cannot be read as an int stays 0. Invalid JSON leaves every value at 0, and the
 * labels are still updated.
 */
package com.lanrovex.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrovex.app.R;

import org.json.JSONException;
import org.json.JSONObject;

public class TrendDietView extends LinearLayout {

	private TextView mDietcompletion;
	private TextView mDietcalc;
	private TextView mDietbowl;

	public TrendDietView(Context context) {
		super(context);
	}

	public TrendDietView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TrendDietView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {

		mDietcompletion = (TextView) findViewById(R.id.dietcompletion);
		mDietcalc = (TextView) findViewById(R.id.dietcalc);
		mDietbowl = (TextView) findViewById(R.id.dietbowl);

		super.onFinishInflate();
	}

	public void setupView(String log) {
		// A null log leaves the labels unchanged.
		if (log != null) {
			JSONObject json;
			int target = 0;
			int completion = 0;
			int total_intake = 0;
			int avg_breakfast_energy = 0;
			int avg_lunch_energy = 0;
			int avg_supper_energy = 0;

			int avg_day = 0;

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

				if (json.has("avg_breakfast_energy")) {
					try {
						avg_breakfast_energy = json.getInt("avg_breakfast_energy");
						// The sum grows only after getInt succeeds: breakfast 300, lunch 500 and
						// no supper key give 800.
						avg_day = avg_day + avg_breakfast_energy;
					} catch (Exception e) {
					}
				}
				if (json.has("avg_lunch_energy")) {
					try {
						avg_lunch_energy = json.getInt("avg_lunch_energy");
						avg_day = avg_day + avg_lunch_energy;
					} catch (Exception e) {
					}
				}
				if (json.has("avg_supper_energy")) {
					try {
						avg_supper_energy = json.getInt("avg_supper_energy");
						avg_day = avg_day + avg_supper_energy;
					} catch (Exception e) {
					}
				}
				if (json.has("total_intake")) {
					try {
						total_intake = json.getInt("total_intake");
					} catch (Exception e) {
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The completion value is shown after a fixed label and followed by a percent sign, so
			// 85 becomes the label plus "85%".
			mDietcompletion.setText("完成率" + String.valueOf(completion) + "%");
			mDietcalc.setText(String.valueOf(total_intake));
			mDietbowl.setText(String.valueOf(avg_day));
		}
	}
}
