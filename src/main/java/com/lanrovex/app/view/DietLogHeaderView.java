/*
 * Diet log header that pairs a date slider covering the past week with calorie and macronutrient
 * figures and two bars filled in proportion to intake. onFinishInflate binds the child views,
 * gives the slider its start time and bounds and starts two frame animations, so the setupView
 * methods work only after inflation. Slider moves reach the DateChangedListener only when the day
 * changes.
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
import com.wjq.lib.util.L;

import java.math.BigDecimal;
import java.util.Calendar;

public class DietLogHeaderView extends LinearLayout {
	SliderContainer mContainer;
	/**
	 * Also serves as the slider's upper bound, so it holds the moment this view was created.
	 */
	Calendar c = Calendar.getInstance();
	
	/**
	 * Time last reported to the listener, compared by day with each new slider time; starts at 0.
	 */
	private long currentTims;
	private DateChangedListener listener;

	Calendar minTime;
	Calendar mInitialTime;
	Calendar maxTime;
	int minuteInterval;
	
	int minInterval = 1;
	TextView tvHaveIntake,tvTargetIntake,tvCH2O,tvFat,tvProtein;

	private View foodBg1, foodBg2;

	public DietLogHeaderView(Context context) {
		super(context);
	}

	public DietLogHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DietLogHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
		tvHaveIntake = (TextView) findViewById(R.id.tv_have_intake);
		tvTargetIntake = (TextView) findViewById(R.id.target);
		tvCH2O = (TextView) findViewById(R.id.tv_ch2o);
		tvFat = (TextView) findViewById(R.id.tv_fat);
		tvProtein = (TextView) findViewById(R.id.tv_protein);
		foodBg1 = findViewById(R.id.v_yingshi_bottom);
		foodBg2 = findViewById(R.id.v_yingshi_bottom1);
		Calendar c = Calendar.getInstance();
		// Six days back plus today gives a seven-day range, e.g. opened on the 10th the slider
		// spans the 4th to the 10th.
		c.add(Calendar.DAY_OF_MONTH, -6);
		minTime = c;
		maxTime = this.c;
		// Initial time shown by the slider
		mInitialTime = Calendar.getInstance(this.c.getTimeZone());
		mInitialTime.setTimeInMillis(this.c.getTimeInMillis());
		minuteInterval = minInterval;
		if (minuteInterval > 1) {
			int minutes = mInitialTime.get(Calendar.MINUTE);
			// Rounds to the nearest multiple of the interval: with an interval of 5 and minute 7,
			// (7 + 2) / 5 * 5 = 5, so the time moves back 2 minutes.
			int roundedMinutes = ((minutes + minuteInterval / 2) / minuteInterval)
					* minuteInterval;
			int diff = roundedMinutes - minutes;
			mInitialTime.add(Calendar.MINUTE, diff);
		}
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
			// Reads the container's time rather than the argument, and ignores moves within the
			// same day.
			Calendar c = mContainer.getTime();
			long times = c.getTimeInMillis();
			if (!DateUtil.isSameDay(currentTims, times)) {
				currentTims = times;
				if (listener != null) {
					listener.onDateChanged(c.getTimeInMillis());
					L.d("on date changed" + c.getTimeInMillis());
				}
			}
		}
	};

	public void setupView(int haveIntake, int targetIntake) {
		tvHaveIntake.setText(haveIntake + "");
		if(targetIntake > 0){
			tvTargetIntake.setVisibility(View.VISIBLE);
		}else{
			tvTargetIntake.setVisibility(View.INVISIBLE);
		}
		tvTargetIntake.setText(getResources().getString(R.string.goal)+targetIntake+getResources().getString(R.string.calories));
		setupFoodView(targetIntake,haveIntake);
	}

	public void setupView(float CH2O, float fat, float protein) {
		// Rounds half up to one decimal, e.g. 3.26 shows as 3.3.
		float ch2o = new BigDecimal(CH2O).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
		float f = new BigDecimal(fat).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
		float p = new BigDecimal(protein).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
		tvCH2O.setText(ch2o + "");
		tvFat.setText(f + "");
		tvProtein.setText(p + "");
	}
	
	public void setupFoodView(int planEnergy, int energy) {
		// With planEnergy 2000 and energy 500, pre is 0.25 and both bars get a quarter of 100dp;
		// intake over plan is capped at full height. A zero plan gives infinity (capped) or, with
		// zero energy, NaN, which casts to height 0.
		float pre = 1.0f * energy / planEnergy;
		float maxHeight = Utils.dip2px(getContext(), 100.0f);
		if (pre >= 1)
			pre = 1;
		int height = (int) (maxHeight * pre);

		// Both bars must sit in a RelativeLayout or this cast fails.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) foodBg1
				.getLayoutParams();
		params.height = height;
		foodBg1.setLayoutParams(params);

		params = (RelativeLayout.LayoutParams) foodBg2.getLayoutParams();
		params.height = height;
		foodBg2.setLayoutParams(params);
	}

	private void initAnimation() {
		// The backgrounds must be animation-list drawables for the cast to AnimationDrawable to
		// succeed.
		View v = findViewById(R.id.v_yingshi_top_1);
		v.setBackgroundResource(R.drawable.home_anim_walter_diet_1);
		AnimationDrawable animationDrawable = (AnimationDrawable) v
				.getBackground();
		animationDrawable.start();

		v = findViewById(R.id.v_yingshi_top_2);
		v.setBackgroundResource(R.drawable.home_anim_walter_diet);
		AnimationDrawable animationDrawable1 = (AnimationDrawable) v
				.getBackground();
		animationDrawable1.start();
	}

	public void setDateChangedListener(DateChangedListener listener) {
		this.listener = listener;
	}
}
