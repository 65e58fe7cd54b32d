/*
 * Hosts two inflated child buttons and sends their clicks to other screens. onFinishInflate makes
 * this view the click listener of the plan and trend children, so both children must exist in the
 * inflated layout. A plan click chooses its next screen from the logged-in user's stored weight; a
 * trend click always opens the scheme screen.
 */
package com.lanrovex.app.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lanrovex.app.R;
import com.lanrovex.app.activity.HealthPlanActivity;
import com.lanrovex.app.activity.MySchemeActivity;
import com.lanrovex.app.activity.SelectSexActivity;
import com.lanrovex.app.data.common.model.FoodSuggestion;
import com.lanrovex.app.data.model.UserInfo;

public class HomeButtonView extends LinearLayout implements View.OnClickListener {

	public HomeButtonView(Context context) {
		super(context);
	}

	public HomeButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("NewApi")
	public HomeButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		// Listeners are attached here rather than in the constructors because the children exist
		// only once inflation has finished.
		findViewById(R.id.plan).setOnClickListener(this);
		findViewById(R.id.trend).setOnClickListener(this);
		super.onFinishInflate();
	}

	public void setupView(FoodSuggestion suggestion) {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.plan: {
			// users without a recorded weight have to complete their profile first
			if (UserInfo.loginUser.userWeight == -1) {
				// The profile flow replaces this screen: the hosting Activity is finished right
				// after the start, so this view must sit in an Activity context for that cast to
				// work.
				Intent intent = new Intent(getContext(),SelectSexActivity.class);
				getContext().startActivity(intent);
				((Activity) getContext()).finish();
			} else {

				Intent intent = new Intent(getContext(),HealthPlanActivity.class);
				intent.putExtra("is_first", false);
				getContext().startActivity(intent);
			}

			break;
		}
		case R.id.trend: {
			Intent intent = new Intent(getContext(), MySchemeActivity.class);
			getContext().startActivity(intent);
			break;
		}
		default:
			break;
		}
	}
}
