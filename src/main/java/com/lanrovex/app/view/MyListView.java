/*
 * Lets a ListView take the full height of all its rows inside a scrolling parent by changing only
 * how its height is measured.
 */
package com.lanrovex.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** 在滚动视图中展开全部高度的 ListView */
public class MyListView extends ListView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The incoming height spec is replaced by AT_MOST with a very large size, so ListView
		// measures every row and sizes itself to their sum instead of to the parent's limit. The
		// shift keeps that size inside the spec's size bits, so the mode bits stay intact. The
		// width spec passes through unchanged.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
