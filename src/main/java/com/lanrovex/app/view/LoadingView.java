package com.lanrovex.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** 加载提示，setText(int) 可改为“无数据”等提示 */
public class LoadingView extends TextView {

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setText("正在加载…");
	}
}
