/*
 * Shows the food record layout and nothing more; it holds no state or listeners.
 */
package com.lanrovex.app.activity;

import android.os.Bundle;

import com.lanrovex.app.BaseActivity;
import com.lanrovex.app.R;

public class RecordFoodActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recordfood_layout);
	}
}
