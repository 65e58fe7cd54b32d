// Stand-in for the maker's com.wjq library: a title with a positive and a negative button, each calling the listener.
package com.wjq.lib.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ConfirmSelectDoctorDialog extends Dialog {
	private final String title;
	private final OnCustomDialogListener listener;

	public ConfirmSelectDoctorDialog(Context context, int theme, String title, OnCustomDialogListener listener) {
		super(context, theme);
		this.title = title;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		TextView titleView = new TextView(getContext());
		titleView.setText(title);
		root.addView(titleView);
		Button positive = new Button(getContext());
		positive.setText("去选择");
		positive.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.setPositiveButton();
				dismiss();
			}
		});
		root.addView(positive);
		Button negative = new Button(getContext());
		negative.setText("取消");
		negative.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.setNegativeButton();
				dismiss();
			}
		});
		root.addView(negative);
		setContentView(root);
	}

	public interface OnCustomDialogListener {
		void setPositiveButton();

		void setNegativeButton();
	}
}
