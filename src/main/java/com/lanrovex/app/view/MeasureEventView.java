/*
 * Binds one measurement event log to a row of text and icon views. onFinishInflate looks up the
 * child views once, so setupView must be called only after inflation. setupView then fills in the
 * time, measurement name, icon, unit and recorded value from the log. The category id chooses the
 * name, icon and unit, and the value is read from a JSON detail string.
 */
package com.lanrovex.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrovex.app.R;
import com.lanrovex.app.data.user.model.EventLog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class MeasureEventView extends LinearLayout {

	private TextView mTimeTextView;
	private ImageView mIconImageView;
	private TextView mNameTextView;
	private TextView mSubNameTextView;
	private TextView mDescTextView;
	private TextView mKaTextView;
	private TextView unitTextView;

	public MeasureEventView(Context context) {
		super(context);
	}

	public MeasureEventView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MeasureEventView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		mTimeTextView = (TextView) findViewById(R.id.time);
		mIconImageView = (ImageView) findViewById(R.id.iv_ic1);
		mNameTextView = (TextView) findViewById(R.id.running_text_1);
		mSubNameTextView = (TextView) findViewById(R.id.running_text_2);
		mDescTextView = (TextView) findViewById(R.id.tv_shenshuimian);
		mKaTextView = (TextView) findViewById(R.id.tv_qingshuimian);
		unitTextView = (TextView) findViewById(R.id.unit);
		super.onFinishInflate();
	}

	@SuppressWarnings("deprecation")
	public void setupView(EventLog eventLog) {
		// A null log leaves every field as it was, so a reused row keeps its previous contents.
		if (eventLog != null) {
			// HH:mm gives the 24-hour time of day in the default time zone; for example, a
			// create_time of 3600 becomes 01:00 in UTC.
			SimpleDateFormat df = new SimpleDateFormat("HH:mm");
			// create_time is in seconds
			mTimeTextView.setText(df.format(new Date(eventLog.getCreate_time()
					.longValue() * 1000)));
			// category 8 is waistline, 9 is weight, anything else stature
			mDescTextView.setText(eventLog.getHealth_action_cat_id().intValue() == 8 ? getResources()
					.getString(R.string.waistline) : eventLog
					.getHealth_action_cat_id().intValue() == 9 ? getResources().getString(R.string.weight)
					: getResources().getString(R.string.stature));
			
			// Only category 8 gets the waistline icon; weight and stature share the weight icon.
			mIconImageView.setImageResource(eventLog
					.getHealth_action_cat_id().intValue() == 8 ? R.drawable.icon_yw
					: R.drawable.icon_weight);
			
			// The unit follows the same split: kg for 9, and cm for waistline and stature.
			unitTextView.setText(eventLog
					.getHealth_action_cat_id().intValue() == 9 ? "kg" : "cm");
			
			// The value shows only when the detail parses as JSON with a value key; for example,
			// {"value":"65.5"} shows 65.5. Malformed JSON is ignored and the previous text stays.
			if (eventLog.getDetail() != null) {
				try {
					JSONObject detailJsonObject = new JSONObject(
							eventLog.getDetail());
					if (detailJsonObject.has("value")) {
						mKaTextView.setText(detailJsonObject
								.getString("value"));
					}
				} catch (Exception e) {
				}
			}
		}
	}
}
