/*
 * Shows the height, weight and daily targets of the user's locally stored health plan. The start
 * button opens the main screen when is_first is true or absent, and only closes the screen
 * otherwise.
 */
package com.lanrovex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.Util.UIUtils;
import com.androidquery.AQuery;
import com.lanrovex.app.BaseActivity;
import com.lanrovex.app.R;
import com.lanrovex.app.data.model.UserInfo;
import com.lanrovex.app.data.user.HealthPlanDao;
import com.lanrovex.app.data.user.UserDaoMaster;
import com.lanrovex.app.data.user.model.HealthPlan;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 健康方案：显示本地保存的方案目标；"is_first"（默认 true）时由此进入首页
 */
public class HealthPlanActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_plan);
		AQuery aq = new AQuery(this);
		aq.id(R.id.text_title).text("健康方案");
		aq.id(R.id.img_btback).clicked(this, "onMyBackButtonClick");
		aq.id(R.id.btn_start).clicked(this, "onStartClick");

		String text = "暂无健康方案";
		// Matches plans by the logged-in userId.
		List<HealthPlan> list = UserDaoMaster.getDefaultDaoSessionForUser(this).getHealthPlanDao().queryBuilder()
				.where(HealthPlanDao.Properties.Uid.eq(UserInfo.loginUser.userId)).list();
		if (list.size() > 0) {
			// Uses the last row returned.
			HealthPlan plan = list.get(list.size() - 1);
			try {
				// A missing target key throws, leaving the placeholder text.
				JSONObject detail = new JSONObject(plan.getDetail());
				text = "身高 " + plan.getHeight() + " cm，体重 " + plan.getWeight() + " kg\n饮食目标 "
						+ detail.getDouble("food_target") + " 千卡\n运动目标 " + detail.getDouble("sport_target")
						+ " 千卡\n睡眠目标 " + detail.getDouble("sleep_target") + " 小时";
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		aq.id(R.id.tv_plan).text(text);
	}

	public void onStartClick(View v) {
		// Callers must pass is_first=false to return to the previous screen without opening
		// MainActivity.
		if (getIntent().getBooleanExtra("is_first", true)) {
			startActivity(new Intent(this, MainActivity.class));
		}
		finish();
	}

	public void onMyBackButtonClick(View v) {
		UIUtils.closeActivity(this);
	}
}
