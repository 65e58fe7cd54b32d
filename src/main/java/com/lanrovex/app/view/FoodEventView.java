package com.lanrovex.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrovex.app.R;
import com.lanrovex.app.data.user.model.EventLog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Row for a food event: the time and the portion count from the JSON detail.
 */
public class FoodEventView extends LinearLayout {
	private TextView mTimeTextView;
	private TextView mCountTextView;

	public FoodEventView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		mTimeTextView = (TextView) findViewById(R.id.time);
		mCountTextView = (TextView) findViewById(R.id.food_count);
		super.onFinishInflate();
	}

	public void setupView(EventLog log) {
		if (log != null && log.getDetail() != null) {
			mTimeTextView.setText(new SimpleDateFormat("HH:mm").format(new Date(log.getCreate_time() * 1000L)));
			try {
				JSONObject json = new JSONObject(log.getDetail());
				if (json.has("count")) {
					mCountTextView.setText(json.getString("count"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
