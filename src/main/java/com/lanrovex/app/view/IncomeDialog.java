/*
 * Shows a confirm/cancel dialog whose title comes from the constructor and reports the choice to a
 * listener supplied by the caller. onCreate inflates the layout and wires both buttons; each
 * button calls its listener method and then dismisses the dialog. Tapping outside cancels the
 * dialog without calling the listener.
 */
package com.lanrovex.app.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanrovex.app.R;

public class IncomeDialog extends Dialog{
	Context context;
	String title=null;
	private OnCustomDialogListener customDialogListener;
	
	/**
	 * The four-argument constructor is the one that supplies the theme, the title and the listener
	 * that the buttons rely on.
	 */
	public IncomeDialog(Context context) {
		super(context);
		this.context=context;
	}
	
	public IncomeDialog(Context context, int theme, String title,OnCustomDialogListener customDialogListener) {
		super(context, theme);
		this.context=context;
		this.title=title;
		this.customDialogListener=customDialogListener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_income);
		setCanceledOnTouchOutside(true);
		TextView mTitle = (TextView)this.findViewById(R.id.title);
		mTitle.setText(title);
		TextView positiveBtn = (TextView)this.findViewById(R.id.positive);
		positiveBtn.setOnClickListener(positiveClickListener);
		TextView negativeBtn = (TextView)this.findViewById(R.id.negative);
		negativeBtn.setOnClickListener(negativeClickListener);
	}

	private android.view.View.OnClickListener positiveClickListener = new android.view.View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// The listener is called before dismissal, so it runs while the dialog is still
			// showing.
			customDialogListener.setPositiveButton();
			dismiss();
		}
	};
	
	private android.view.View.OnClickListener negativeClickListener = new android.view.View.OnClickListener(){

		@Override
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
