// Stand-in for the aretha SlideMenu widget (not served by any registry): its children are, in the order added, the
// content, the primary (left) menu and the secondary (right) menu. Opening a menu shows it at its side and slides the
// content by the menu's width; while isScroll is true a horizontal swipe opens or closes a menu too.
package com.aretha.slidemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlideMenu extends FrameLayout {
	public boolean isScroll = true;
	private final int touchSlop;
	private boolean open;
	private float downX;

	public SlideMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		int index = indexOfChild(child);
		if (index > 0) {
			((LayoutParams) child.getLayoutParams()).gravity = index == 1 ? Gravity.START : Gravity.END;
			child.setVisibility(INVISIBLE);
		}
	}

	public boolean isOpen() {
		return open;
	}

	/** isSlideLeft: the content slides left to show the secondary (right) menu; otherwise the primary (left) one. */
	public void open(boolean isSlideLeft, boolean isAnimated) {
		View menu = getChildAt(isSlideLeft ? 2 : 1);
		menu.setVisibility(VISIBLE);
		open = true;
		slide(isSlideLeft ? -menu.getWidth() : menu.getWidth(), isAnimated, null);
	}

	public void close(boolean isAnimated) {
		open = false;
		slide(0, isAnimated, () -> {
			for (int i = 1; i < getChildCount(); i++)
				getChildAt(i).setVisibility(INVISIBLE);
		});
	}

	private void slide(float x, boolean isAnimated, Runnable end) {
		View content = getChildAt(0);
		if (isAnimated) {
			content.animate().translationX(x).withEndAction(end);
		} else {
			content.setTranslationX(x);
			if (end != null)
				end.run();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			downX = event.getX();
		return isScroll && event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > touchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isScroll)
			return false;
		float dx = event.getX() - downX;
		if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(dx) > touchSlop) {
			if (open)
				close(true);
			else
				open(dx < 0, true);
		}
		return true;
	}
}
