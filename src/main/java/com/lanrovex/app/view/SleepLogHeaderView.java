/*
 * Drives a sleep summary header with a date slider limited to recent days, total, shallow and deep
 * sleep in hours and minutes, a goal label, and two bars sized by sleep against the goal.
 * onFinishInflate binds the views, configures the SliderContainer and starts two frame animations,
 * and setupView then fills in the figures. Slider changes are reduced to day changes and passed to
 * the DateChangedListener set through setDateChangedListener.
 */
package com.lanrovex.app.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrovex.app.R;
import com.lanrovex.app.fragment.MainFragment;
import com.lanrovex.app.ui.DateChangedListener;
import com.lanrovex.app.ui.DateUtil;
import com.lanrovex.app.ui.SliderContainer;
import com.lanrovex.app.utils.Utils;

import java.util.Calendar;

public class SleepLogHeaderView extends LinearLayout{

	/**
	 * Captured when the view is constructed; it is both the slider's upper bound and the source of
	 * its initial time.
	 */
	Calendar c = Calendar.getInstance();
	Calendar mInitialTime;
	Calendar minTime;
	Calendar maxTime;
	SliderContainer mContainer;
	TextView hourTextView;
	TextView minTextView;
	TextView lowHourTextView;
	TextView lowMinTextView;
	TextView deepHourTextView;
	TextView deepMinTextView;
	TextView targetTextView;
	/**
	 * With the value 1 the rounding step in onFinishInflate is skipped, so the initial time stays
	 * unrounded.
	 */
	int minInterval = 1;
	int minuteInterval;
	private View sleepBg1;
	private View sleepBg2;
	
	public SleepLogHeaderView(Context context) {
		super(context);
	}

	public SleepLogHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SleepLogHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
    	hourTextView = (TextView) findViewById(R.id.hour);
		minTextView = (TextView) findViewById(R.id.min);
		lowHourTextView = (TextView) findViewById(R.id.low_hour);
		lowMinTextView = (TextView) findViewById(R.id.low_min);
		deepHourTextView = (TextView) findViewById(R.id.deep_hour);
		deepMinTextView = (TextView) findViewById(R.id.deep_min);
		targetTextView  = (TextView) findViewById(R.id.target);

		sleepBg1 = findViewById(R.id.v_shuimian_bottom);
		sleepBg2 = findViewById(R.id.v_shuimian_bottom1);
		// 可选范围为最近7天
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, -6);
		minTime = calendar;
		maxTime = c;
		
		// A separate copy is used so that rounding it does not move maxTime, which is the same
		// object as c.
		mInitialTime = Calendar.getInstance(c.getTimeZone());
		mInitialTime.setTimeInMillis(c.getTimeInMillis());
		minuteInterval = minInterval;
		if(minInterval > 1){
			int min = mInitialTime.get(Calendar.MINUTE);
			// Rounds to the nearest interval. With an interval of 5, minute 13 gives (15/5)*5-13 =
			// +2 to reach 15, and minute 12 gives 10-12 = -2 to reach 10.
			int round = (min + minuteInterval/2)/minuteInterval * minuteInterval - min;
			mInitialTime.add(Calendar.MINUTE, round);
		}
		mContainer = (SliderContainer) findViewById(R.id.dateSliderContainer);
		mContainer.setOnTimeChangeListener(onTimeChangeListener);
		mContainer.setMinuteInterval(minuteInterval);
		mContainer.setTime(mInitialTime);
		if (minTime != null)
			mContainer.setMinTime(minTime);
		if (maxTime != null) {
			mContainer.setMaxTime(maxTime);
		}
		initAnimation();
		super.onFinishInflate();
	}
	
	/**
	 * Both targets are minute counts: 135 shallow and 300 deep show as 2:15 and 5:0, and their sum
	 * of 435 shows as 7 hours 15 minutes.
	 */
	public void setupView(int lowTargetValue, int deepTargetValue, long time){
		
		lowHourTextView.setText(String.valueOf(lowTargetValue/60));
		lowMinTextView.setText(String.valueOf(lowTargetValue%60));

		deepHourTextView.setText(String.valueOf(deepTargetValue/60));
		deepMinTextView.setText(String.valueOf(deepTargetValue%60));
		
		
		int shuimian = lowTargetValue+deepTargetValue;
		hourTextView.setText(String.valueOf(shuimian/60));
		minTextView.setText(String.valueOf(shuimian%60));
		
		int[] targetValue = MainFragment.getTargetValue(getContext());
		// Index 2 of the stored targets is the sleep goal in hours, and it is converted to minutes
		// to compare with the summed sleep. With fewer than three values, the goal label and bars
		// are left as they were.
		if(targetValue != null && targetValue.length >= 3){
			targetTextView.setText(getResources().getString(R.string.goal)+String.valueOf(targetValue[2])+getResources().getString(R.string.hour));
		
			setupSleepView(targetValue[2]*60,shuimian);
		}
	}
	
	
	public void setupSleepView(int planEnergy, int energy) {
		// With a goal of 480 minutes and 360 slept, the ratio is 0.75 and each bar gets 75dp in
		// pixels. Sleep above the goal is capped at the full 100dp.
		float pre = energy * 1.0f / planEnergy;
		float f = Utils.dip2px(getContext(), 100);
		if (pre >= 1.0f)
			pre = 1.0f;
			int height = (int) (f * pre);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)  sleepBg1.getLayoutParams();  
			lp.height = height;
			sleepBg1.setLayoutParams(lp);
			RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams)  sleepBg2.getLayoutParams();  
			lp1.height = height;
			sleepBg2.setLayoutParams(lp1);
	}
	

	private void initAnimation() {
		View v = findViewById(R.id.v_shuimian_top_1);
		v.setBackgroundResource(R.drawable.home_anim_walter_sleep_1);
		AnimationDrawable topAnimation = (AnimationDrawable) v.getBackground();
		topAnimation.start();

		v = findViewById(R.id.v_shuimian_top_2);
		v.setBackgroundResource(R.drawable.home_anim_walter_sleep);
		 topAnimation = (AnimationDrawable) v.getBackground();
		topAnimation.start();
	}
	
	private long currentTims;
	private SliderContainer.OnTimeChangeListener onTimeChangeListener = new SliderContainer.OnTimeChangeListener() {
		@Override
		public void onTimeChange(Calendar time) {
			Calendar c = mContainer.getTime();
			long times = c.getTimeInMillis();
			// currentTims starts at 0, so the first change fires and later moves within the same
			// day are ignored. The container's current time is read instead of the callback
			// argument.
			if(!DateUtil.isSameDay(currentTims,times)){
				currentTims = times;
				if (listener != null){
					listener.onDateChanged(c.getTimeInMillis());
				}
			}
		}
	};
	
	private  DateChangedListener listener;
	public void setDateChangedListener(DateChangedListener l){
		listener = l;
	}
}
