/*
 * Presents a dialog with four preset choices and a free-text field. Whichever one is used, its
 * trimmed text goes to the listener's setPositiveButton and the dialog closes. Views are found and
 * wired in onCreate, so none of this works before the dialog is shown. A TextWatcher on the field
 * switches the submit button between an active look and a disabled, unclickable look, depending on
 * whether the trimmed text is empty. Of the listener interface, this class calls only
 * setPositiveButton.
 */
package com.lanrovex.app.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrovex.app.R;

public class UploadPatientCaseDialog extends Dialog {
    Context context;
    /**
     * Set only by the three-argument constructor, and every click handler calls it without a null
     * check, so a listener must be given before any button is pressed.
     */
    private OnCustomDialogListener customDialogListener;
    
    private TextView firstBtn, secondBtn, thirdBtn, fourBtn, positiveBtn;
    
    private EditText content;
    
    private View.OnClickListener firstClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// The value reported is the preset's current label text, trimmed; changing the label
			// in the layout changes what the listener receives.
			customDialogListener.setPositiveButton(firstBtn.getText().toString().trim());
			UploadPatientCaseDialog.this.dismiss();
		}
	};
	
	private View.OnClickListener secondClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			customDialogListener.setPositiveButton(secondBtn.getText().toString().trim());
			UploadPatientCaseDialog.this.dismiss();
		}
	};
	
	private View.OnClickListener thirdClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			customDialogListener.setPositiveButton(thirdBtn.getText().toString().trim());
			UploadPatientCaseDialog.this.dismiss();
		}
	};
	
	private View.OnClickListener fourClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			customDialogListener.setPositiveButton(fourBtn.getText().toString().trim());
			UploadPatientCaseDialog.this.dismiss();
		}
	};
	
	private View.OnClickListener positiveClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Reports the typed text with surrounding whitespace trimmed.
			customDialogListener.setPositiveButton(content.getText().toString().trim());
			UploadPatientCaseDialog.this.dismiss();
		}
	};

	public UploadPatientCaseDialog(Context context) {
		super(context);
		this.context = context;
	}

	public UploadPatientCaseDialog(Context context, int theme,
			OnCustomDialogListener listener) {
		super(context, theme);
		this.context = context;
		this.customDialogListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_upload_patient_case);
		// Touching outside the dialog closes it without calling the listener.
		this.setCanceledOnTouchOutside(true);
		
		firstBtn = (TextView) this.findViewById(R.id.first);
		secondBtn = (TextView) this.findViewById(R.id.second);
		thirdBtn = (TextView) this.findViewById(R.id.third);
		fourBtn = (TextView) this.findViewById(R.id.four);
		positiveBtn = (TextView) this.findViewById(R.id.positive);
		content = (EditText)this.findViewById(R.id.content);
		
		firstBtn.setOnClickListener(firstClickListener);
		secondBtn.setOnClickListener(secondClickListener);
		thirdBtn.setOnClickListener(thirdClickListener);
		fourBtn.setOnClickListener(fourClickListener);
		// setOnClickListener makes the button clickable, so it accepts clicks until the first edit
		// applies the watcher's state.
		positiveBtn.setOnClickListener(positiveClickListener);
		
		content.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Whitespace-only input counts as empty and disables the button.
				if(!content.getText().toString().trim().equals("")) {
					positiveBtn.setClickable(true);
					positiveBtn.setTextColor(Color.parseColor("#00a0e9"));
					positiveBtn.setBackgroundResource(R.drawable.pic_type_round_bg);
				} else {
					positiveBtn.setClickable(false);
					positiveBtn.setTextColor(Color.parseColor("#ebebeb"));
					positiveBtn.setBackgroundResource(R.drawable.pic_type_round_unclick_bg);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/* 自定义监听器 */
    public interface OnCustomDialogListener{
        public void setFirstButton(String string);
        public void setSecondButton(String string);
        public void setThirdButton(String string);
        public void setFourButton(String string);
        /**
         * Receives the chosen text from every button of this dialog, the presets included.
         */
        public void setPositiveButton(String string);
    }
}
