/*
 * Row view for a drink event that shows the log's creation time and the cup count and volume read
 * from its JSON detail.
 */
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

public class DrinkEventView extends LinearLayout{
	private TextView mTimeTextView;
	private TextView mSubNameTextView;
	private TextView mDescTextView;
	private TextView mKaTextView;
	public  DrinkEventView(Context context) {
		super(context);
	}

	public DrinkEventView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DrinkEventView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	@Override
	protected void onFinishInflate() {
		mTimeTextView = (TextView) findViewById(R.id.time);
		mSubNameTextView = (TextView) findViewById(R.id.tv_shenshuimian);
		mDescTextView = (TextView) findViewById(R.id.tv_qingshuimian);
		mKaTextView = (TextView) findViewById(R.id.unit);
		super.onFinishInflate();
	}
	
	/**
	 * Does nothing when the log or its detail is null.
	 */
	public void setupView(EventLog log){
		if(log != null && log.getDetail() != null){
			// create_time is taken as epoch milliseconds and shown as 24-hour hours and minutes in
			// the device time zone.
			mTimeTextView.setText(new SimpleDateFormat("HH:mm").format(new Date(log.getCreate_time().longValue())));
			try {
				// A detail that is not valid JSON is printed and leaves the text fields as they
				// were; each key that is absent likewise leaves its field unchanged.
				JSONObject json = new JSONObject(log.getDetail());
				if(json.has("cup_count")){
					mSubNameTextView.setText(getResources().getString(R.string.drink)+json.getString("cup_count")+getResources().getString(R.string.water));
				}
				if(json.has("milliliter")){
					mDescTextView.setText(json.getString("milliliter"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
