/*
 * Drives a header panel that shows a day's consumed and target amounts, walking and running
 * figures, two bars scaled by progress, two looping frame animations and a date slider. After
 * inflation it looks up its child views and limits the slider to a window from six days ago up to
 * the moment of inflation. It then starts the animations. Slider moves pass through an internal
 * listener, which reports to the registered DateChangedListener only when the selected day differs
 * from the last one reported. Callers feed data through setupView, which also resizes the bars
 * through setupSportView.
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
import com.lanrovex.app.ui.DateChangedListener;
import com.lanrovex.app.ui.DateUtil;
import com.lanrovex.app.ui.SliderContainer;
import com.lanrovex.app.utils.Utils;

import java.util.Calendar;

public class SportLogHeaderView extends LinearLayout {

	/**
	 * Captured once, when the view is constructed; it serves both as the slider's upper bound and
	 * as the source of the initial time.
	 */
	Calendar c = Calendar.getInstance();
	Calendar mInitialTime;
	Calendar maxTime;
	Calendar minTime;

	SliderContainer mContainer;

	TextView tvHaveConsume;
	TextView tvTargetConsume;
	TextView tvWalkCount;
	TextView tvWalkCalorie;
	TextView tvRunMile;
	TextView tvRunCalorie;
	private View sportBg1;
	private View sportBg2;

	/**
	 * Millisecond time of the last day reported, seeded with the inflation time so that moving the
	 * slider within today reports nothing.
	 */
	private long currentTims;

	private DateChangedListener listener;

	int minuteInterval;
	int minInterval = 1;

	public SportLogHeaderView(Context context) {
		super(context);
	}

	public SportLogHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SportLogHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		currentTims = System.currentTimeMillis();

		tvHaveConsume = (TextView) findViewById(R.id.tv_have_consume);
		tvTargetConsume = (TextView) findViewById(R.id.target);
		tvWalkCount = (TextView) findViewById(R.id.tv_walk_count);
		tvWalkCalorie = (TextView) findViewById(R.id.tv_walk_calorie);
		tvRunMile = (TextView) findViewById(R.id.tv_run_mile);
		tvRunCalorie = (TextView) findViewById(R.id.tv_run_calorie);
		sportBg1 = findViewById(R.id.v_yundong_bottom);
		sportBg2 = findViewById(R.id.v_yundong_bottom1);

		Calendar calendar = Calendar.getInstance();
		// Subtracting six days keeps the current time of day, so the lower bound is this same
		// moment six days back.
		calendar.add(Calendar.DATE, -6);
		minTime = calendar;

		// maxTime refers to the same Calendar object as c, not a copy of it.
		maxTime = c;

		// A separate copy, so the minute rounding below moves the start time but not the upper
		// bound.
		mInitialTime = Calendar.getInstance(c.getTimeZone());
		mInitialTime.setTimeInMillis(c.getTimeInMillis());
		// 设置间隔，初始化时间
		minuteInterval = minInterval;

		// Rounds the minute to the nearest multiple of the interval: with an interval of 5 and
		// minute 13, (2 + 13) / 5 = 3 and 3 * 5 = 15, so two minutes are added; a result of 60
		// rolls into the next hour through Calendar.add.
		if(minInterval > 1){
			int mins = mInitialTime.get(Calendar.MINUTE);
			int offset = (minuteInterval / 2 + mins) / minuteInterval;
			int minute = offset * minuteInterval;
			offset = minute - mins;
			mInitialTime.add(Calendar.MINUTE, offset);
		}
		// The slider must exist in the inflated layout under this id; its listener, interval and
		// start time are set before its bounds.
		mContainer = (SliderContainer) findViewById(R.id.dateSliderContainer);
		mContainer.setOnTimeChangeListener(onTimeChangeListener);
		mContainer.setMinuteInterval(minuteInterval);
		mContainer.setTime(mInitialTime);
		if (minTime != null) {
			mContainer.setMinTime(minTime);
		}
		if (maxTime != null) {
			mContainer.setMaxTime(maxTime);
		}

		initAnimation();
		super.onFinishInflate();
	}

	private SliderContainer.OnTimeChangeListener onTimeChangeListener = new SliderContainer.OnTimeChangeListener() {

		@Override
		public void onTimeChange(Calendar time) {

			// Reads the time back from the slider instead of using the argument, and this local c
			// hides the field of the same name.
			Calendar c = getTime();
			long times = c.getTimeInMillis();
			// Only a change of calendar day fires the callback, and currentTims is updated even
			// when no listener is registered.
			if(!DateUtil.isSameDay(currentTims, times)){
				currentTims = times;
				if(listener != null){
					listener.onDateChanged(c.getTimeInMillis());
				}
			}

		}
	};

	public void setupView(int haveIntake, int targetIntake, String step,
			String stepKa, String run, String ranKa) {
		tvHaveConsume.setText(haveIntake + "");
		// A target of zero or less hides the target line, but its text is still set.
		if (targetIntake > 0) {
			tvTargetConsume.setVisibility(View.VISIBLE);
		} else {
			tvTargetConsume.setVisibility(View.INVISIBLE);
		}
		tvTargetConsume.setText(getResources().getString(R.string.goal)
				+ targetIntake + getResources().getString(R.string.step));

		// 行走数据
		tvWalkCount.setText(step);
		tvWalkCalorie.setText(stepKa);

		// 跑步数据
		tvRunCalorie.setText(ranKa);
		tvRunMile.setText(run);
		setupSportView(targetIntake, haveIntake);
	}

	public void setupSportView(int planEnergy, int energy) {
		// Fraction of the target reached, capped at 1: energy 300 of plan 600 gives 0.5, so each
		// bar is half of 100dp. A plan of 0 gives Infinity for positive energy, which is clamped
		// to 1, or NaN for zero energy, which the int cast turns into height 0.
		float pre = energy * 1.0f / planEnergy;
		float totalHeight = Utils.dip2px(getContext(), 100);

		if (pre >= 1) {
			pre = 1;
		}
		int height = (int) (totalHeight * pre);

		// The casts require both bars to sit in a RelativeLayout parent; both bars get the same
		// height.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sportBg1.getLayoutParams();
		params.height = height;
		sportBg1.setLayoutParams(params);

		params = (RelativeLayout.LayoutParams) sportBg2.getLayoutParams();
		params.height = height;
		sportBg2.setLayoutParams(params);
	}

	/** 加载动画 */
	private void initAnimation() {
		View viewAnimator = findViewById(R.id.v_yundong_top_1);
		viewAnimator.setBackgroundResource(R.drawable.home_anim_walter_sport_1);
		// The cast requires these drawable resources to be frame animations, which start as soon
		// as inflation finishes.
		AnimationDrawable animationDrawable = (AnimationDrawable) viewAnimator
				.getBackground();
		animationDrawable.start();

		viewAnimator = findViewById(R.id.v_yundong_top_2);
		viewAnimator.setBackgroundResource(R.drawable.home_anim_walter_sport);
		animationDrawable = (AnimationDrawable) viewAnimator.getBackground();
		animationDrawable.start();
	}

	public void setDateChangedListener(DateChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * Delegates to the slider, so it can only be used after onFinishInflate has run.
	 */
	protected Calendar getTime() {
		return mContainer.getTime();
	}
}
