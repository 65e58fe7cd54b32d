/*
 * Behaves exactly like a plain ImageView. Each of its three constructors passes its arguments
 * straight to the matching ImageView constructor and adds no drawing or state.
 */
package com.lanrovex.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** 头像视图 */
public class MyCircleImageView extends ImageView {

	public MyCircleImageView(Context context) {
		super(context);
	}

	public MyCircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyCircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
