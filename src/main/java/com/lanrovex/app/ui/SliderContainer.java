package com.lanrovex.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** 日期滑块：显示当前日期，左右滑动切换前一天/后一天，限定在 minTime 与 maxTime 之间 */
public class SliderContainer extends TextView {

	public interface OnTimeChangeListener {
		void onTimeChange(Calendar time);
	}

	private Calendar time = Calendar.getInstance();
	private Calendar minTime;
	private Calendar maxTime;
	private OnTimeChangeListener listener;
	private float downX;

	public SliderContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTimeChangeListener(OnTimeChangeListener l) {
		listener = l;
	}

	/** 按天切换，分钟间隔不起作用 */
	public void setMinuteInterval(int minInterval) {
	}

	public void setMinTime(Calendar c) {
		minTime = c;
	}

	public void setMaxTime(Calendar c) {
		maxTime = c;
	}

	public Calendar getTime() {
		return (Calendar) time.clone();
	}

	public void setTime(Calendar c) {
		time = (Calendar) c.clone();
		if (minTime != null && time.before(minTime))
			time = (Calendar) minTime.clone();
		if (maxTime != null && time.after(maxTime))
			time = (Calendar) maxTime.clone();
		setText(new SimpleDateFormat("yyyy-MM-dd").format(time.getTime()));
		if (listener != null)
			listener.onTimeChange(getTime());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
		} else if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(event.getX() - downX) > getWidth() / 4) {
			Calendar c = getTime();
			c.add(Calendar.DATE, event.getX() > downX ? -1 : 1);
			setTime(c);
		}
		return true;
	}
}
