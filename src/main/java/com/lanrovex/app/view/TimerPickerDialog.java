/*
 * Shows a bottom-anchored dialog holding a 24-hour TimePicker that writes each picked time, as
 * both text and tag, into a TextView supplied by the caller. The constructors that take a TextView
 * inflate the layout, size the window to full width and content height, apply a slide animation
 * style, and then wire the picker. One variant formats the time with hour and minute suffixes
 * given by the caller; the other formats it as HH:mm.
 */
package com.lanrovex.app.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lanrovex.app.R;

public class TimerPickerDialog extends Dialog {

	private TimePicker timePicker;
	private TextView textView;

    /**
     * Builds only the base dialog: it sets no layout, no window settings and no picker wiring.
     */
    public TimerPickerDialog(Context context) {
        super(context);
    }

    public TimerPickerDialog(Context context, int theme, TextView textView) {
       super(context, theme);

       this.setContentView(R.layout.dialog_timer_picker);
       Window window = this.getWindow();
       WindowManager.LayoutParams wl = window.getAttributes();
       wl.width = WindowManager.LayoutParams.FILL_PARENT;
       wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
       wl.gravity = Gravity.BOTTOM;
       window.setWindowAnimations(R.style.Dialog_B_T_ANIM);
       this.textView = textView;

       initView();
    }

    public TimerPickerDialog(Context context, int theme, TextView textView,
    		final String h, final String m) {
       super(context, theme);

       this.setContentView(R.layout.dialog_timer_picker);
       Window window = this.getWindow();
       WindowManager.LayoutParams wl = window.getAttributes();
       wl.width = WindowManager.LayoutParams.FILL_PARENT;
       wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
       wl.gravity = Gravity.BOTTOM;
       window.setWindowAnimations(R.style.Dialog_B_T_ANIM);
       this.textView = textView;

       initView(h, m);
    }

    private void initView(final String h, final String m) {

		timePicker = (TimePicker) findViewById(R.id.timePicker);
		timePicker.setIs24HourView(true);
		// The start time of 01:00 is set before the listener is attached, so it is not written to
		// the TextView; only later changes are.
		timePicker.setCurrentMinute(0);
		timePicker.setCurrentHour(1);
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				// The text and the tag receive the same string, so readers can use either one.
				if(textView != null) {
					textView.setText(formatTime(hourOfDay, minute, h, m));
					textView.setTag(formatTime(hourOfDay, minute, h, m));
				}
			}
		});
    }

    private void initView() {

		timePicker = (TimePicker) findViewById(R.id.timePicker);
		timePicker.setIs24HourView(true);
		// In this variant the picker keeps its default time, and nothing is written until the user
		// changes it.
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				if(textView != null) {
					textView.setText(formatTime(hourOfDay, minute));
					textView.setTag(formatTime(hourOfDay, minute));
				}
			}
		});
    }

    /**
     * Pads hour and minute to two digits and appends each suffix: hour 9 and minute 5 give "09" +
     * h + "05" + m.
     */
    private String formatTime(int hour, int minute, String h, String m) {

    	String timeStr;
		if(hour < 10) {
			timeStr = "0" + hour + h;
		} else {
			timeStr = hour + h;
		}

		if(minute < 10) {
			timeStr += "0" + minute + m;
		} else {
			timeStr += minute + m;
		}

		return timeStr;
    }

    /**
     * For example, hour 14 and minute 3 give "14:03", and hour 0 and minute 0 give "00:00".
     */
    private String formatTime(int hour, int minute) {

    	String timeStr;
		if(hour < 10) {
			timeStr = "0" + hour;
		} else {
			timeStr = "" + hour;
		}

		if(minute < 10) {
			timeStr += ":0" + minute;
		} else {
			timeStr += ":" +  minute;
		}

		return timeStr;
    }
}
