package com.lanrovex.app.ui;

public interface DateChangedListener {
	void onDateChanged(long time);
}
