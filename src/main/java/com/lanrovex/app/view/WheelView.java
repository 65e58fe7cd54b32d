/*
 * Draws a vertical picker of adapter strings centred on currentItem and changes that item as the
 * finger drags. setCurrentItem is the one path that changes the selection: it wraps or clamps the
 * index, notifies every listener with the old and new values, then redraws. onTouchEvent turns
 * drag distance into calls to setCurrentItem. setCurrentItem reads the item count, so an adapter
 * must be set first.
 */
package com.lanrovex.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** 竖直滚轮：中间一行为当前项，上下拖动切换 */
public class WheelView extends View {

	private WheelAdapter adapter;
	/**
	 * Rows are drawn for i from -visibleItems/2 to +visibleItems/2. A value of 5 gives 5 rows,
	 * each getHeight()/5 tall; an even 4 still draws 5 rows, each height/4 tall.
	 */
	private int visibleItems = 5;
	private int itemColor = Color.GRAY;
	private int selectItemColor = Color.BLACK;
	private boolean cyclic;
	private int currentItem;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float lastY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		invalidate();
	}

	public void setItemColor(int color) {
		itemColor = color;
		invalidate();
	}

	public void setSelectItemColor(int color) {
		selectItemColor = color;
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		cyclic = isCyclic;
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = adapter.getItemsCount();
		if (cyclic) {
			// This wrap also handles negatives: an index of -1 with a count of 10 gives (-1 + 10)
			// % 10 = 9. A count of 0 throws ArithmeticException here.
			index = (index % count + count) % count;
		} else {
			// Clamps the index to 0..count-1, so 12 with a count of 10 becomes 9.
			index = Math.max(0, Math.min(index, count - 1));
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	private float itemHeight() {
		return (float) getHeight() / visibleItems;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null) {
			return;
		}
		int count = adapter.getItemsCount();
		float h = itemHeight();
		paint.setTextSize(h * 0.6f);
		for (int i = -visibleItems / 2; i <= visibleItems / 2; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			paint.setColor(i == 0 ? selectItemColor : itemColor);
			// The centre of row i sits at height/2 + i*h. Ascent is negative, so subtracting half
			// of ascent+descent moves the baseline down far enough to centre the glyphs on that
			// point.
			float baseline = getHeight() / 2f + i * h - (paint.ascent() + paint.descent()) / 2;
			canvas.drawText(adapter.getItem(index), getWidth() / 2f, baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// The cast truncates toward zero. A 250 px drag downward with 100 px rows gives 2,
			// which moves the selection back two items.
			int steps = (int) ((event.getY() - lastY) / itemHeight());
			if (steps != 0) {
				setCurrentItem(currentItem - steps);
				// Only the 200 px actually used is added to lastY, so the leftover 50 px counts
				// toward the next step.
				lastY += steps * itemHeight();
			}
			break;
		}
		return true;
	}
}
