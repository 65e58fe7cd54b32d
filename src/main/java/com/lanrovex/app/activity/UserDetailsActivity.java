/*
 * Shows the profile of one chat contact, found by the "id" intent extra in the app-wide
 * InWatchApp.info map, and offers two actions on that contact: opening ReportActivity for the id,
 * and clearing the private RongIM conversation with it. onCreate inflates the layout and calls
 * init, which binds the views, stores this instance in the static mInstance and fills the profile
 * only when a record is found. The id read in init is reused by onClick, so init must run before
 * any click is handled.
 */
package com.lanrovex.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.lanrovex.app.InWatchApp;
import com.lanrovex.app.R;
import com.lanrovex.app.utils.UserIMInfo;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

public class UserDetailsActivity extends Activity implements View.OnClickListener {
	private AQuery aq;
	private LinearLayout mReportView;
	private LinearLayout mClearView;
	/**
	 * Set to the running activity in init; getInstance returns it and creates an instance only
	 * while none has been stored.
	 */
	private static UserDetailsActivity mInstance = null;
	private TextView mNameView;
	private TextView mLevelView;
	private TextView mSexView;
	private ImageView mHeaderView;
	/**
	 * Replaced in init by the "id" extra, which is null when the intent does not carry it.
	 */
	private String id = "";
	private UserIMInfo userIMInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_details);
		init();
	}

	public static UserDetailsActivity getInstance() {
		if (null == mInstance) {
			synchronized (UserDetailsActivity.class) {
				if (null == mInstance) {
					mInstance = new UserDetailsActivity();
				}
			}
		}
		return mInstance;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void init() {
		aq = new AQuery(this);
		aq.id(R.id.text_title).text("群成员");
		aq.id(R.id.img_btback).clicked(this, "onMyBackButtonClick");
		mInstance = this;
		mReportView = (LinearLayout) findViewById(R.id.ll_myreport);
		mClearView = (LinearLayout) findViewById(R.id.ll_clear);
		mNameView = (TextView) findViewById(R.id.name);
		mLevelView = (TextView) findViewById(R.id.level);
		mSexView = (TextView) findViewById(R.id.sex);
		mHeaderView = (ImageView) findViewById(R.id.msg_head);

		mReportView.setOnClickListener(this);
		mClearView.setOnClickListener(this);

		id = getIntent().getStringExtra("id");
		// Any exception from the lookup, including a null info map, leaves userIMInfo null, so the
		// views keep their layout defaults and the title stays as set above.
		try {
			userIMInfo = InWatchApp.info.get(id);
		} catch (Exception e) {
			userIMInfo = null;
		}
		if (null != userIMInfo) {
			mNameView.setText(userIMInfo.getNickname());
			mSexView.setText(userIMInfo.getSex());
			// Once a record exists, the fixed title set earlier in init is replaced by the
			// contact's nickname.
			aq.id(R.id.text_title).text(userIMInfo.getNickname());
			// A non-empty header value always wins; when it is empty, the remark is shown only if
			// it equals one of the two fixed values, otherwise the level view keeps its default
			// text.
			if (userIMInfo.getHeard().equals("")) {
				if (userIMInfo.getRemark().equals("医生") || userIMInfo.getRemark().equals("个管师"))
					mLevelView.setText(userIMInfo.getRemark());
			} else {
				mLevelView.setText(userIMInfo.getHeard());
			}
			mHeaderView.setTag("settings_head_view");
			InWatchApp.caller.loadBitmaps(mHeaderView, userIMInfo.getIcon(), mHeaderView, null, "0", "0", "0");
		}
	}

	public void onMyBackButtonClick(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_myreport:
			Intent intent = new Intent();
			intent.setClass(this, ReportActivity.class);
			intent.putExtra("id", id);
			startActivity(intent);
			break;
		case R.id.ll_clear:
			// 清空聊天记录
			InWatchApp.isCleanMessage = true;
			RongIM.getInstance().getRongIMClient()
					.clearMessages(Conversation.ConversationType.PRIVATE, id);
			Toast.makeText(UserDetailsActivity.this, "已清空聊天记录", Toast.LENGTH_SHORT)
					.show();
			break;
		}

	}
}
