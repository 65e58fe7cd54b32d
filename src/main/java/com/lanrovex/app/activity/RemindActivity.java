/*
 * Turns the "it" extra into a single reminder dialog and finishes the activity when that dialog is
 * dismissed, so the screen lasts only while the reminder shows. A missing extra ends the activity
 * at once.
 */
package com.lanrovex.app.activity;

import android.content.DialogInterface;
import android.os.Bundle;

import com.lanrovex.app.BaseActivity;
import com.lanrovex.app.view.RemindDialog;

/**
 * 提醒：按 "it"（整点饮水 8..22、sleep、wakeup、sit、defined+"text"）弹出提醒框，关闭即结束
 */
public class RemindActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String it = getIntent().getStringExtra("it");
		RemindDialog dialog;
		if (it == null) {
			finish();
			return;
		} else if (it.equals("sleep")) {
			// Sleep and wakeup share the sleep reminder type and differ only in text.
			dialog = new RemindDialog(this, RemindDialog.sleep_remind, "夜深了，该睡觉了");
		} else if (it.equals("wakeup")) {
			dialog = new RemindDialog(this, RemindDialog.sleep_remind, "早上好，该起床了");
		} else if (it.equals("sit")) {
			dialog = new RemindDialog(this, RemindDialog.sit_remind, "您已久坐，起来活动一下吧");
		} else if (it.equals("defined")) {
			dialog = new RemindDialog(this, RemindDialog.defined_remind, getIntent().getStringExtra("text"));
		} else {
			// Any value not matched above is treated as an hour and put into the drinking text, so
			// "8" gives the 8 o'clock water reminder with the 250 icon.
			dialog = new RemindDialog(this, RemindDialog.drink_remind, "现在" + it + "点，该喝水了", RemindDialog.icon250);
		}
		// Finishing on dismiss ends the activity however the dialog is closed.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				finish();
			}
		});
		dialog.show();
	}
}
