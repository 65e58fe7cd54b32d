/*
 * Loads the newest locally stored trend with Period 1 and hands its sport, sleep and diet reports
 * to the three chart views.
 */
package com.lanrovex.app.activity;

import android.os.Bundle;
import android.view.View;

import com.Util.UIUtils;
import com.androidquery.AQuery;
import com.lanrovex.app.BaseActivity;
import com.lanrovex.app.R;
import com.lanrovex.app.data.user.TrendDao;
import com.lanrovex.app.data.user.UserDaoMaster;
import com.lanrovex.app.data.user.model.Trend;
import com.lanrovex.app.view.TrendDietView;
import com.lanrovex.app.view.TrendSleepView;
import com.lanrovex.app.view.TrendSportView;

import java.util.List;

/** 我的方案：本地保存的最近一周运动、睡眠、饮食趋势 */
public class MySchemeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_scheme);
		AQuery aq = new AQuery(this);
		aq.id(R.id.text_title).text("我的方案");
		aq.id(R.id.img_btback).clicked(this, "onMyBackButtonClick");
		// Keeps only the most recent by Create_time.
		List<Trend> list = UserDaoMaster.getDefaultDaoSessionForUser(this).getTrendDao().queryBuilder()
				.where(TrendDao.Properties.Period.eq(1)).orderDesc(TrendDao.Properties.Create_time).limit(1).list();
		// With no rows, the three views are never set up.
		if (list.size() > 0) {
			((TrendSportView) findViewById(R.id.trend_sport)).setupView(list.get(0).getSport_report());
			((TrendSleepView) findViewById(R.id.trend_sleep)).setupView(list.get(0).getSleep_report());
			((TrendDietView) findViewById(R.id.trend_diet)).setupView(list.get(0).getDiet_report());
		}
	}

	public void onMyBackButtonClick(View v) {
		UIUtils.closeActivity(this);
	}
}
