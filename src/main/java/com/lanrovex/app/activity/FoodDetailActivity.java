/*
 * Lists each meal of the current food plan held in InWatchApp.foodCombody, with every dish title
 * and its materials.
 */
package com.lanrovex.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.Util.UIUtils;
import com.lanrovex.app.BaseActivity;
import com.lanrovex.app.InWatchApp;
import com.lanrovex.app.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/** 菜谱详情：当前套餐每餐的菜品与用料 */
public class FoodDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_food_detail);
		((TextView) findViewById(R.id.text_title)).setText("菜谱详情");
		findViewById(R.id.img_btback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIUtils.closeActivity(FoodDetailActivity.this);
			}
		});
		StringBuilder sb = new StringBuilder();
		try {
			JSONObject foods = InWatchApp.foodCombody.getJSONObject("foods");
			// Each key in "foods" is one meal, and its value is an array of dishes.
			for (Iterator<?> it = foods.keys(); it.hasNext();) {
				String meal = (String) it.next();
				// The heading depends on a substring of the key. "breakfast" becomes 早餐, and a key
				// without break, lunch or dinner becomes 加餐.
				sb.append(meal.contains("break") ? "早餐" : meal.contains("lunch") ? "午餐" : meal.contains("dinner") ? "晚餐" : "加餐")
						.append('\n');
				JSONArray list = foods.getJSONArray(meal);
				for (int i = 0; i < list.length(); i++)
					sb.append(list.getJSONObject(i).getString("title")).append("：").append(list.getJSONObject(i).getString("materials"))
							.append('\n');
			}
		} catch (JSONException e) {
			// On bad JSON, the text built so far is still shown.
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.tv_food_detail)).setText(sb.toString());
	}
}
