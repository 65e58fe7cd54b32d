package com.lanrovex.app.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/** 日期选择对话框，日期格式 yyyy-MM-dd */
public class DateTimePickDialogUtil {

	public interface onDateTimePickListener {
		void onDateTimePick(String time);
	}

	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	private Activity activity;
	private Calendar calendar = Calendar.getInstance();

	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		try {
			calendar.setTime(format.parse(initDateTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public void dateTimePicKDialog(final TextView inputDate, final onDateTimePickListener listener) {
		new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				calendar.set(year, month, day);
				String time = format.format(calendar.getTime());
				inputDate.setText(time);
				listener.onDateTimePick(time);
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}
}
