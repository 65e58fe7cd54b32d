/*
 * Asks for a code in a text field and reports it to a listener supplied by the caller. onCreate
 * inflates the layout, keeps the field and wires both buttons. Confirm passes the field's current
 * text, cancel passes nothing, and both then dismiss the dialog. Touching outside does not close
 * it.
 */
package com.lanrovex.app.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrovex.app.R;

public class SafeCodeDialog extends Dialog{
	Context context;
	private OnCustomDialogListener customDialogListener;
	EditText mSafeCode;
	public SafeCodeDialog(Context context) {
		super(context);
		this.context=context;
	}
	
	/**
	 * This constructor supplies the listener that both buttons call.
	 */
	public SafeCodeDialog(Context context, int theme, OnCustomDialogListener customDialogListener) {
		super(context, theme);
		this.context=context;
		this.customDialogListener=customDialogListener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_safe_code);
		setCanceledOnTouchOutside(false);
		mSafeCode = (EditText)this.findViewById(R.id.safe_code);
		TextView positiveBtn = (TextView)this.findViewById(R.id.positive);
		positiveBtn.setOnClickListener(positiveClickListener);
		TextView negativeBtn = (TextView)this.findViewById(R.id.negative);
		negativeBtn.setOnClickListener(negativeClickListener);
	}

	private android.view.View.OnClickListener positiveClickListener = new android.view.View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// The text is read at tap time, so an empty field passes an empty string and the
			// listener must handle that.
			customDialogListener.setPositiveButton(mSafeCode.getEditableText().toString());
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
		public void setPositiveButton(String string);
		public void setNegativeButton();
	}
}
