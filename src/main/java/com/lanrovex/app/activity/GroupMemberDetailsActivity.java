/*
 * Shows one member's details, passed in through the intent: name, sex, title, level label and
 * avatar, plus a send button that reopens the chat screen with that member. The send button is
 * hidden when the member is the logged-in user or when no member was passed.
 */
package com.lanrovex.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.Util.UIUtils;
import com.androidquery.AQuery;
import com.lanrovex.app.InWatchApp;
import com.lanrovex.app.R;
import com.lanrovex.app.utils.UserIMInfo;
import com.umeng.analytics.MobclickAgent;
import com.wjq.lib.util.ValueStorage;

public class GroupMemberDetailsActivity extends Activity{

	private AQuery aq;
	private TextView mNameView,mLevelView,mSexView;
	private Button mSendView;
	private ImageView mHeaderView;
	private UserIMInfo userIMInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_member_details);
		init();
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
		aq.id(R.id.img_btback).clicked(this, "onMyBackButtonClick");
		// The member arrives as a serializable extra under "details". When it is absent this is
		// null, and the only effect is that the send button is hidden.
		userIMInfo = (UserIMInfo) getIntent().getSerializableExtra("details");
		mNameView = (TextView) findViewById(R.id.name);
		mLevelView = (TextView) findViewById(R.id.level);
		mSexView = (TextView) findViewById(R.id.sex);
		mHeaderView = (ImageView) findViewById(R.id.msg_head);
		mSendView = (Button) findViewById(R.id.send);
		if (userIMInfo!=null) {
			// Compares against the user id that LoginInWatchActivity saved at login, so the user
			// gets no send button on their own entry.
			if (userIMInfo.getUserid().equals(ValueStorage.getString("user_id", ""))) {
				mSendView.setVisibility(View.GONE);
			}else {
				mSendView.setVisibility(View.VISIBLE);
			}
			mNameView.setText(userIMInfo.getNickname());
			mSexView.setText(userIMInfo.getSex());
			aq.id(R.id.text_title).text(userIMInfo.getNickname());
			// An empty header falls back to the remark, but only when the remark is one of the two
			// role labels. Otherwise the level view keeps whatever text the layout gives it.
			if (userIMInfo.getHeard().equals("")) {
				if (userIMInfo.getRemark().equals("医生")|| userIMInfo.getRemark().equals("个管师")) {
					mLevelView.setText(userIMInfo.getRemark());
				}
			}else {
				mLevelView.setText(userIMInfo.getHeard());
			}
			mHeaderView.setTag("settings_head_view");
			InWatchApp.caller.loadBitmaps(mHeaderView, userIMInfo.getIcon(), mHeaderView, null, "0", "0", "0");
		}else {
			mSendView.setVisibility(View.GONE);
		}
	}
	
	public void onMyBackButtonClick(View v) {
		UIUtils.closeActivity(GroupMemberDetailsActivity.this);
	}

	public void onMySendButtonClick(View v) {
		// Finishes the member list and the current chat screen before starting a new chat with
		// this member. This relies on both getInstance() calls returning an instance.
		GroupMemberActivity.getInstance().finish();
		ChatMessageActivity.getInstance().finish();
		Bundle bundle = new Bundle();
		bundle.putSerializable("info",userIMInfo);
		// is_irrelevant is true when the member's id is not a key in the default contact map that
		// login builds from the server's list.
		bundle.putBoolean("is_irrelevant",!InWatchApp.default_info.containsKey(userIMInfo.getUserid())); //判断默认通讯录里是否包含
		UIUtils.startActivity(GroupMemberDetailsActivity.this,ChatMessageActivity.class,bundle);
		finish();
	}
}
