/*
 * Builds a bottom dialog in code with three stacked buttons: share, save and cancel. A tap calls
 * the listener method that matches the button's position, then closes the dialog. The listener
 * passed to the constructor is the one every button reports to.
 */
package com.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/** 底部弹出：分享 / 保存 / 取消，点击后通知监听并关闭 */
public class ShareDialog extends Dialog {

	private OnCustomDialogListener customDialogListener;

	/**
	 * Receives the three choices. Exactly one method runs per tap, and it runs before the dialog
	 * is dismissed.
	 */
	public interface OnCustomDialogListener {
		void setShareButton();

		void setSaveButton();

		void setCancelButton();
	}

	public ShareDialog(Activity activity, int theme, OnCustomDialogListener customDialogListener) {
		super(activity, theme);
		this.customDialogListener = customDialogListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		// The order of the labels sets each button's index: 0 calls setShareButton, 1 calls
		// setSaveButton, and any other index calls setCancelButton.
		String[] labels = { "分享", "保存", "取消" };
		for (int i = 0; i < labels.length; i++) {
			// A final copy of the loop index, so each anonymous listener keeps its own button's
			// position.
			final int which = i;
			Button button = new Button(getContext());
			button.setText(labels[i]);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (which == 0) {
						customDialogListener.setShareButton();
					} else if (which == 1) {
						customDialogListener.setSaveButton();
					} else {
						customDialogListener.setCancelButton();
					}
					// Dismisses after whichever callback ran, so every button closes the dialog.
					dismiss();
				}
			});
			layout.addView(button);
		}
		setContentView(layout);
	}
}
