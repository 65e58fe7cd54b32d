/*
 * Shows a delete confirmation with an optional copy action and reports the tapped choice to a
 * listener supplied at construction. onCreate inflates the layout, sets the title and shows the
 * copy button and its divider only when isCopy is true; each button calls its listener method and
 * then closes the dialog.
 */
package com.lanrovex.app.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanrovex.app.R;

public class DeleteConfirmDialog extends Dialog {
	String title = null;
	Boolean isCopy = false;
	Context context;
	private OnCustomDialogListener customDialogListener;

	public DeleteConfirmDialog(Context context) {
		super(context);
		this.context = context;
	}

	public DeleteConfirmDialog(Context context, int theme, String title, boolean isCopy,
			OnCustomDialogListener listener) {
		super(context, theme);
		this.context = context;
		this.title = title;
		this.isCopy = isCopy;
		this.customDialogListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_confirm_delete);
		// Touching outside cancels the dialog without calling either listener method.
		setCanceledOnTouchOutside(true);
		TextView mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(title);
		TextView deleteBtn = (TextView) findViewById(R.id.delete);
		deleteBtn.setOnClickListener(deleteClickListener);
		TextView copyBtn = (TextView) findViewById(R.id.copy);
		copyBtn.setOnClickListener(copyClickListener);
		TextView div = (TextView) findViewById(R.id.div);
		if (isCopy) {
			copyBtn.setVisibility(View.VISIBLE);
			div.setVisibility(View.VISIBLE);
		} else {
			copyBtn.setVisibility(View.GONE);
			div.setVisibility(View.GONE);
		}
	}

	/**
	 * The listener is notified before dismiss, so its work runs while the dialog is still showing.
	 */
	private View.OnClickListener deleteClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			customDialogListener.setDeleteButton();
			dismiss();
		}
	};

	private View.OnClickListener copyClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			customDialogListener.setCopyButton();
			dismiss();
		}
	};

	/**
	 * Implemented by the caller; exactly one of these methods runs for each button tap.
	 */
	public interface OnCustomDialogListener {
		void setDeleteButton();

		void setCopyButton();
	}
}
