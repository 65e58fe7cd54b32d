// Stand-in for the maker's com.wjq library: a bottom popup offering camera or gallery, its buttons handing clicks to the caller.
package com.wjq.lib.ui.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanrovex.app.R;

public class SelectPicPopupWindow extends PopupWindow {
	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick, String title) {
		super(context);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView titleView = new TextView(context);
		titleView.setText(title);
		root.addView(titleView);
		Button takePhoto = new Button(context);
		takePhoto.setId(R.id.btn_take_photo);
		takePhoto.setText("拍照");
		takePhoto.setOnClickListener(itemsOnClick);
		root.addView(takePhoto);
		Button pickPhoto = new Button(context);
		pickPhoto.setId(R.id.btn_pick_photo);
		pickPhoto.setText("从相册选择");
		pickPhoto.setOnClickListener(itemsOnClick);
		root.addView(pickPhoto);
		setContentView(root);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0xffffffff));
	}
}
