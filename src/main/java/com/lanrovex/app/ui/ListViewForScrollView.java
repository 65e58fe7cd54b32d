package com.lanrovex.app.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.lanrovex.app.view.MyListView;

/** 放在 ScrollView 中时展开全部条目的 ListView（即 MyListView） */
public class ListViewForScrollView extends MyListView {

	public ListViewForScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
