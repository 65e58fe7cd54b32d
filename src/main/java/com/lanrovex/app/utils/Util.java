package com.lanrovex.app.utils;

import com.lanrovex.app.R;

public class Util {

	public static int getFoundDisplayDrawable(String title) {
		if ("活动".equals(title))
			return R.drawable.found_activity;
		else if ("药品".equals(title))
			return R.drawable.found_drug;
		else if ("游戏".equals(title))
			return R.drawable.found_game;
		else if ("医院".equals(title))
			return R.drawable.found_hospital;
		else if ("知识".equals(title))
			return R.drawable.found_knowledge;
		else if ("患友故事".equals(title))
			return R.drawable.found_story;
		return R.drawable.found_default;
	}
}
