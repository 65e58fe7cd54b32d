/*
 * Shows a confirmation dialog built from layout_delete whose title comes from the constructor, and
 * reports the choice to an OnCustomDialogListener. onCreate sets the title and binds the positive
 * and negative views to handlers that call the matching callback and then dismiss the dialog.
 * Touching outside also dismisses it, without calling either callback. The one-argument
 * constructor leaves the title and listener unset.
 */
package com.lanrovex.app.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanrovex.app.R;

public class ConfirmDeleteDialog extends Dialog {
	Context context;
	String title = null;
	private OnCustomDialogListener customDialogListener;

	public ConfirmDeleteDialog(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * The theme goes to Dialog; title and listener are kept for onCreate and the click handlers.
	 */
	public ConfirmDeleteDialog(Context context, int theme, String title, OnCustomDialogListener customDialogListener) {
		super(context, theme);
		this.context = context;
		this.title = title;
		this.customDialogListener = customDialogListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_delete);
		setCanceledOnTouchOutside(true);
		TextView mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(title);

		TextView positiveBtn = (TextView) findViewById(R.id.positive);
		positiveBtn.setOnClickListener(positiveClickListener);
		TextView negativeBtn = (TextView) findViewById(R.id.negative);
		negativeBtn.setOnClickListener(negativeClickListener);
	}

	private android.view.View.OnClickListener positiveClickListener = new android.view.View.OnClickListener() {
		public void onClick(View v) {
			// The listener runs before dismiss is called.
			customDialogListener.setPositiveButton();
			dismiss();
		}
	};

	private android.view.View.OnClickListener negativeClickListener = new android.view.View.OnClickListener() {
		public void onClick(View v) {
			customDialogListener.setNegativeButton();
			dismiss();
		}
	};

	public interface OnCustomDialogListener {
		public void setPositiveButton();

		public void setNegativeButton();
	}
}
