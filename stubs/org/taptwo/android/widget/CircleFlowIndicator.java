// Stand-in for the ViewFlow widget library (not served by any registry): one dot per item, the current one filled.
package org.taptwo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleFlowIndicator extends View implements FlowIndicator {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private ViewFlow viewFlow;
	private int position;

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Unlike the library's indicator, this stub ignores colour and radius attributes: dots are
		// fixed white or gray with a 4dp radius.
		radius = 4 * getResources().getDisplayMetrics().density;
	}

	@Override
	public void setViewFlow(ViewFlow viewFlow) {
		this.viewFlow = viewFlow;
		invalidate();
	}

	@Override
	public void onSwitched(View view, int position) {
		this.position = position;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = viewFlow == null ? 0 : Math.max(1, viewFlow.sideBuffer);
		float step = 3 * radius;
		float left = (getWidth() - step * count + radius) / 2;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == position % count ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(left + i * step + radius, getHeight() / 2f, radius, paint);
		}
	}
}
