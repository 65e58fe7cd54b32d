/*
 * Shows the diet, sport and sleep targets in one TextView built on each onCreateView.
 * getTargetValue queries the current user's health plans and takes the JSON detail of the last row
 * returned. Any targets found there replace the built-in defaults.
 */
package com.lanrovex.app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aretha.slidemenu.SlideMenu;
import com.lanrovex.app.data.model.UserInfo;
import com.lanrovex.app.data.user.HealthPlanDao;
import com.lanrovex.app.data.user.UserDaoMaster;
import com.lanrovex.app.data.user.model.HealthPlan;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/** 今日目标页：饮食、运动、睡眠目标 */
@SuppressLint("ValidFragment")
public class MainFragment extends BaseFragment {

	public MainFragment() {
	}

	public MainFragment(SlideMenu slideMenu) {
		super(slideMenu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int[] target = getTargetValue(getActivity());
		TextView view = new TextView(getActivity());
		view.setText("饮食目标 " + target[0] + " 千卡\n运动目标 " + target[1] + " 步\n睡眠目标 " + target[2] + " 小时");
		return view;
	}

	/** 当前用户最新健康方案中的目标 {饮食, 运动, 睡眠(小时)}，无方案时取默认值 */
	public static int[] getTargetValue(Context context) {
		// Defaults, used when there is no plan, the detail is empty, a key is missing or the JSON
		// fails to parse: 2000 kcal, 8000 steps, 8 hours.
		int[] target = {2000, 8000, 8};
		List<HealthPlan> plans = UserDaoMaster.getDefaultDaoSessionForUser(context).getHealthPlanDao().queryBuilder()
				.where(HealthPlanDao.Properties.Uid.eq(UserInfo.loginUser.userId)).list();
		// The query sets no ordering, so the plan used is whichever comes last in the returned
		// list.
		if (plans.size() > 0 && !TextUtils.isEmpty(plans.get(plans.size() - 1).getDetail())) {
			try {
				JSONObject detail = new JSONObject(plans.get(plans.size() - 1).getDetail());
				// optInt returns the fallback for a missing or non-numeric key, so a detail of
				// {"sport_target":10000} yields {2000, 10000, 8}.
				target[0] = detail.optInt("food_target", target[0]);
				target[1] = detail.optInt("sport_target", target[1]);
				target[2] = detail.optInt("sleep_target", target[2]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return target;
	}
}
