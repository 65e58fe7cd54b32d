// Stand-in for the android-spinnerwheel library (not served by any registry): a vertical wheel showing the current
// item in the middle of five rows; dragging up or down moves the current item by one per row height.
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

public class AbstractWheel extends LinearLayout {
	private static final int VISIBLE_ITEMS = 5;
	private ArrayWheelAdapter<?> adapter;
	private int currentItem;
	private float lastY;

	public AbstractWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		setCurrentItem(currentItem);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		currentItem = adapter == null ? index : Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		removeAllViews();
		if (adapter == null)
			return;
		for (int i = currentItem - VISIBLE_ITEMS / 2; i <= currentItem + VISIBLE_ITEMS / 2; i++) {
			View row = i >= 0 && i < adapter.getItemsCount() ? adapter.getItem(i, this) : new View(getContext());
			row.setAlpha(i == currentItem ? 1f : 0.4f);
			addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float rowHeight = Math.max(1, getHeight() / (float) VISIBLE_ITEMS);
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			lastY = event.getY();
		int steps = (int) ((lastY - event.getY()) / rowHeight);
		if (event.getAction() == MotionEvent.ACTION_MOVE && steps != 0) {
			lastY -= steps * rowHeight;
			setCurrentItem(currentItem + steps);
		}
		return true;
	}
}
