/*
 * Shows calories, steps, sleep hours and diet calories from the most recent day's locally stored
 * indicators, or a no-data message.
 */
package com.lanrovex.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.Util.UIUtils;
import com.lanrovex.app.BaseActivity;
import com.lanrovex.app.R;
import com.lanrovex.app.data.user.DayIndicatorsDao;
import com.lanrovex.app.data.user.UserDaoMaster;
import com.lanrovex.app.data.user.model.DayIndicators;

import java.util.List;

/** 当天详细信息：最近一天的运动、睡眠、饮食数据 */
public class DayIndexsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_day_indexs);
		((TextView) findViewById(R.id.text_title)).setText("当天详细信息");
		findViewById(R.id.img_btback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIUtils.closeActivity(DayIndexsActivity.this);
			}
		});
		TextView content = (TextView) findViewById(R.id.tv_indexs);
		// Sorts by Date_time, newest first, and keeps one row.
		List<DayIndicators> days = UserDaoMaster.getDefaultDaoSessionForUser(this).getDayIndicatorsDao().queryBuilder()
				.orderDesc(DayIndicatorsDao.Properties.Date_time).limit(1).list();
		if (days.isEmpty()) {
			content.setText("暂无数据");
			return;
		}
		DayIndicators day = days.get(0);
		// Sport is stored as calories:steps. "320:4500" shows 320 kcal and 4500 steps; "320" alone
		// shows 0 steps.
		String[] sport = String.valueOf(day.getSport()).split(":");
		// Sleep is morning plus night sleep. For example, 1 and 7 show as 8 hours.
		content.setText("运动：" + sport[0] + " 千卡，" + (sport.length > 1 ? sport[1] : "0") + " 步\n睡眠："
				+ (num(day.getMorning_sleep()) + num(day.getNight_sleep())) + " 小时\n饮食：" + num(day.getDiet()) + " 千卡");
	}

	/**
	 * Null counts as 0, so a missing value does not break the sum.
	 */
	private static int num(Integer value) {
		return value == null ? 0 : value;
	}
}
