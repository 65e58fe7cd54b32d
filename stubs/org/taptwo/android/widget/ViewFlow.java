// Stand-in for the ViewFlow widget library (not served by any registry): shows one adapter item at a time, moved by
// a horizontal swipe or, once startAutoFlowTimer is called, to the next item every time span.
package org.taptwo.android.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class ViewFlow extends FrameLayout {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final int touchSlop;
	private Adapter adapter;
	private FlowIndicator indicator;
	private int selection;
	private long timeSpan = 3000;
	/** The number of distinct items, which the indicator shows. */
	int sideBuffer = 1;
	private float downX;
	private final Runnable autoFlow = new Runnable() {
		@Override
		public void run() {
			if (adapter != null)
				setSelection(selection + 1);
			handler.postDelayed(this, timeSpan);
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		setSelection(selection);
	}

	public void setSelection(int position) {
		selection = position;
		if (adapter == null || position < 0 || position >= adapter.getCount())
			return;
		View old = getChildCount() > 0 ? getChildAt(0) : null;
		View view = adapter.getView(position, old, this);
		if (view != old) {
			removeAllViews();
			addView(view);
		}
		if (indicator != null)
			indicator.onSwitched(view, position);
	}

	public void setFlowIndicator(FlowIndicator indicator) {
		this.indicator = indicator;
		indicator.setViewFlow(this);
	}

	public void setTimeSpan(long timeSpan) {
		this.timeSpan = timeSpan;
	}

	public void setmSideBuffer(int sideBuffer) {
		this.sideBuffer = sideBuffer;
	}

	public void startAutoFlowTimer() {
		handler.removeCallbacks(autoFlow);
		handler.postDelayed(autoFlow, timeSpan);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(autoFlow);
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			downX = event.getX();
		return event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > touchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The library's ViewFlow scrolls with the finger and snaps by velocity; this stub only
		// switches on release, to the next item after a leftward move beyond touch slop and the
		// previous one after a rightward move.
		if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(event.getX() - downX) > touchSlop)
			setSelection(selection + (event.getX() < downX ? 1 : -1));
		return true;
	}
}
