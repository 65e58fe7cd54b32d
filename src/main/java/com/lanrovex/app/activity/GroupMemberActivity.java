/*
 * Shows the members of a chat group in a grid. init reads the "gid" extra and the stored "auth"
 * value, then requests EyishengAPI.getGroupMemberList. mGetGroupMemberHandler collects the user
 * ids and asks RongCloudEvent for any user not yet cached in InWatchApp.info. It then shows only
 * the members already in that cache, through WorkBenchAdapter. The report row opens ReportActivity
 * with the group id. The clear row sets InWatchApp.isCleanMessage and clears the group's messages
 * through the RongIM client.
 */
package com.lanrovex.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.lanrovex.app.InWatchApp;
import com.lanrovex.app.R;
import com.lanrovex.app.RongCloudEvent;
import com.lanrovex.app.adapter.WorkBenchAdapter;
import com.lanrovex.app.utils.UserIMInfo;
import com.lanrovex.app.network.EyishengAPI;
import com.umeng.analytics.MobclickAgent;
import com.wjq.lib.http.JsonHttpResponseHandler;
import com.wjq.lib.util.ValueStorage;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成员列表
 */
public class GroupMemberActivity extends Activity implements View.OnClickListener{
	private AQuery aq;
	/**
	 * Assigned in init rather than directly in onCreate. getInstance falls back to a plain new
	 * instance when no screen has been created.
	 */
	private static GroupMemberActivity mInstance;
	private WorkBenchAdapter mAdapter;
	private GridView content;
	private LinearLayout mReportView;
	private LinearLayout mClearView;
	/**
	 * Kept from the "gid" extra so that the report and clear actions in onClick can use the same
	 * group id as the member request.
	 */
	private String gid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_member);
		init();
	}
	
	public static GroupMemberActivity getInstance(){
		if(mInstance == null)
			synchronized(GroupMemberActivity.class){
				if(mInstance == null)
					mInstance = new GroupMemberActivity();
			}
		return mInstance;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	public void init(){
		aq = new AQuery(this);
		aq.id(R.id.text_title).text("群成员");
		aq.id(R.id.img_btback).clicked(this, "onMyBackButtonClick");
		
		mInstance = this;
		content = (GridView) findViewById(R.id.content);
		mReportView = (LinearLayout) findViewById(R.id.ll_myreport);
		mClearView = (LinearLayout) findViewById(R.id.ll_clear);
		
		mReportView.setOnClickListener(this);
		mClearView.setOnClickListener(this);
		
		// The auth value defaults to "" when none is stored, and it is sent as is.
		String auth = ValueStorage.getString("auth", "");
		gid = getIntent().getStringExtra("gid");
		EyishengAPI.getGroupMemberList(auth, gid, mGetGroupMemberHandler);
		
	}
	
	JsonHttpResponseHandler mGetGroupMemberHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			try {
				// Only code 200 fills the grid. Other codes show the server "message" as a toast
				// when that key exists; otherwise the screen stays unchanged.
				if (response.getInt("code") == 200) {
					JSONArray jsonArray = response.getJSONArray("data");
					ArrayList<String> idlist = new ArrayList<String>();
					for(int i = 0; i < jsonArray.length(); i++){
						idlist.add(jsonArray.getJSONObject(i).getString("userid"));
					}
					
					//创建成员实体类返回给adapter
					//判断此用户详情信息是否已在本地获取
					ArrayList<UserIMInfo> infoList = new ArrayList<UserIMInfo>();
					// The ids are handled in two passes. The first pass requests profiles for
					// uncached ids, and the second reads the cache. A member appears only if its
					// profile is already in InWatchApp.info when the second pass runs, so the grid
					// can hold fewer members than the ids returned.
					for(String id : idlist){
						if(!InWatchApp.info.containsKey(id)){
							RongCloudEvent.getInstance().getUserInfo(id);
						}
					}
					for(String id : idlist){
						if(InWatchApp.info.containsKey(id)){
							infoList.add(InWatchApp.info.get(id));
						}
					}
					// The count in the title is infoList.size(), not the number of ids returned.
					// For example, 5 ids with 3 cached gives "群成员(3人)".
					aq.id(R.id.text_title).text("群成员" + "(" + infoList.size() + "人)");
					mAdapter = new WorkBenchAdapter(GroupMemberActivity.this, content, infoList);
					// A transparent selector hides the grid's press highlight.
					content.setSelector(new ColorDrawable(Color.TRANSPARENT));
					content.setAdapter(mAdapter);
					
				} else if (response.has("message")) {
					Toast.makeText(GroupMemberActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
		}

		@Override
		public void onFailure(Throwable error, String content) {
		}
	};
	public void onMyBackButtonClick(View v){
		finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_myreport:
			Intent intent = new Intent();
			intent.setClass(GroupMemberActivity.this, ReportActivity.class);
			// ReportActivity receives the group id under the key "id".
			intent.putExtra("id", gid);
			startActivity(intent);
			break;
		case R.id.ll_clear:
			// The flag is set before the clear call. clearMessages targets the GROUP conversation
			// whose id is gid, and the toast is shown right after the call.
			InWatchApp.isCleanMessage = true;
			RongIM.getInstance().getRongIMClient().clearMessages(Conversation.ConversationType.GROUP, gid);
			Toast.makeText(GroupMemberActivity.this, "已清空聊天记录", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
		
	}

}
