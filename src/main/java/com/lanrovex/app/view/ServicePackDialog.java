/*
 * Shows layout_service_pack as a dialog whose title view gets the constructor's title and which
 * ignores touches outside it. Callers pass an OnCustomDialogListener to the themed constructor.
 * The two click listeners read it only at click time and then dismiss the dialog.
 */
package com.lanrovex.app.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanrovex.app.R;

/**
 * Two-button dialog. Each button calls its listener method, if there is a listener, and then
 * dismisses the dialog.
 */
public class ServicePackDialog extends Dialog {

	/**
	 * Stays null unless the four-argument constructor sets it.
	 */
	String title = null;
	Context context = null;

	/**
	 * This constructor sets no title and no listener; the buttons then only dismiss the dialog.
	 */
	public ServicePackDialog(Context context) {
		super(context);
		this.context = context;
	}

	public ServicePackDialog(Context context, int theme, String title,
			OnCustomDialogListener customDialogListener) {
		super(context, theme);
		this.context = context;
		this.title = title;
		this.customDialogListener = customDialogListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_service_pack);
		// Only outside touches are blocked. The dialog can still be cancelled with the back key,
		// and a cancel that way calls neither listener method.
		setCanceledOnTouchOutside(false);
		TextView mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(title);

		TextView positiveBtn = (TextView) findViewById(R.id.positive);
		positiveBtn.setOnClickListener(positiveClickListener);

		TextView negativeBtn = (TextView) findViewById(R.id.negative);
		negativeBtn.setOnClickListener(negativeClickListener);

	}

	/** 自定义dialog交互回调接口 */
	private OnCustomDialogListener customDialogListener;

	/**
	 * Both methods are click callbacks, not setters: each runs when its button is tapped, just
	 * before dismiss().
	 */
	public static interface OnCustomDialogListener {
		public abstract void setPositiveButton();

		public abstract void setNegativeButton();
	}

	/** 确定按钮回调 */
	private View.OnClickListener positiveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (customDialogListener != null)
				customDialogListener.setPositiveButton();
			dismiss();
		}

	};

	/** 取消按钮回调 */
	private View.OnClickListener negativeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (customDialogListener != null)
				customDialogListener.setNegativeButton();
			dismiss();
		}
	};
}
