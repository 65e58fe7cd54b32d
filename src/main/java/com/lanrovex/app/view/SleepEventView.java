/*
 * Shows one sleep event from an EventLog: its time as HH:mm and the deep and shallow sleep
 * durations. Each duration is a minute count in the JSON detail that is split into hour and minute
 * views. Views are bound in onFinishInflate, and setupView relies on that.
 */
package com.lanrovex.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrovex.app.R;
import com.lanrovex.app.data.user.model.EventLog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SleepEventView extends LinearLayout {
	
	private TextView mTimeTextView;
	private ImageView mIconImageView;
	private TextView mNameTextView;
	private TextView mHourTextView;
	private TextView mHour1TextView;
	private TextView mMinTextView;
	private TextView mMin1TextView;

	public SleepEventView(Context context) {
		super(context);
	}

	public SleepEventView(Context context, AttributeSet attrs) {
		super(context, attrs);
    }

	public SleepEventView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		mTimeTextView = (TextView) findViewById(R.id.time);
		mIconImageView = (ImageView)findViewById(R.id.iv_ic1);
		mNameTextView = (TextView)findViewById(R.id.name);
		mHourTextView = (TextView)findViewById(R.id.tv_shenshuimian_hour);
		mHour1TextView = (TextView)findViewById(R.id.tv_qingshuimian_hour);
		mMinTextView = (TextView)findViewById(R.id.tv_shenshuimian_minute);
		mMin1TextView = (TextView)findViewById(R.id.tv_qingshuimian_minute);
		// Registering even an empty listener marks the view clickable, so taps on this row are
		// consumed here and do nothing.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		super.onFinishInflate();
	}
	
	public void setupView(EventLog log) {
		// A log with no detail string is skipped entirely, so even the time view is left
		// unchanged.
		if (log != null && log.getDetail() != null) {
			mTimeTextView.setText(new SimpleDateFormat("HH:mm").format(new Date(log.getCreate_time() * 1000L)));
			try {
				JSONObject json = new JSONObject(log.getDetail());
				if (json.has("deep_sleep_time_duration")) {
					try {
						// A duration of 135 minutes shows as 2 hours and 15 minutes. An unparsable
						// deep value is dropped silently here, which leaves the deep fields
						// unchanged and still lets the shallow value be processed.
						int i = Integer.parseInt(json.getString("deep_sleep_time_duration"));
						mHourTextView.setText(String.valueOf(i / 60));
						mMinTextView.setText(String.valueOf(i % 60));
					} catch (Exception e) {

					}
				} else {
					// A missing key counts as zero, unlike an unparsable value.
					mHourTextView.setText("0");
					mMinTextView.setText("0");
				}

				if (json.has("shallow_sleep_time_duration")) {
					// Shallow sleep uses the same minutes-to-hours split as deep sleep. An unparsable
					// shallow value leaves both shallow fields unchanged.
					int i = Integer.parseInt(json.getString("shallow_sleep_time_duration"));
					mHour1TextView.setText(String.valueOf(i / 60));
					mMin1TextView.setText(String.valueOf(i % 60));
				} else {
					mHour1TextView.setText("0");
					mMin1TextView.setText("0");
				}
			}catch (JSONException | NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}
}
