/*
 * Shows the members of the group named by the "gid" extra, lets the user filter them by nickname,
 * and hands the tapped member's nickname back to the caller. init wires the views and requests the
 * member list. mGetGroupMemberHandler fills infoList from the shared InWatchApp.info cache and
 * installs the first adapter. Each query change rebuilds searchList through searchItem, and
 * updateLayout then swaps in a new adapter and click listener over that list. Both click listeners
 * return the nickname under "name" with RESULT_OK and close the screen.
 */
package com.lanrovex.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.lanrovex.app.InWatchApp;
import com.lanrovex.app.R;
import com.lanrovex.app.RongCloudEvent;
import com.lanrovex.app.adapter.SearchFriendAdapter;
import com.lanrovex.app.utils.UserIMInfo;
import com.lanrovex.app.network.EyishengAPI;
import com.umeng.analytics.MobclickAgent;
import com.wjq.lib.http.JsonHttpResponseHandler;
import com.wjq.lib.util.ValueStorage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFriendActivity extends Activity implements View.OnClickListener,SearchView.OnQueryTextListener{
	/**
	 * All members listed by the latest successful response. It starts empty, so a search typed
	 * before the response arrives finds nothing.
	 */
	private ArrayList<UserIMInfo> infoList = new ArrayList<UserIMInfo>();
	/**
	 * Holds the latest searchItem result. It stays null until the first query change.
	 */
	private ArrayList<UserIMInfo> searchList;
	private AQuery aq;
	private ListView listView;
	private SearchFriendAdapter adapter;
	private SearchView searchView;
	private String gid;
	private TextView tv_nocontent;
	private LinearLayout ll_search;
	String userName=null;
	/**
	 * init points this at the running activity. If it is still null, getInstance creates one with
	 * new, outside the normal activity launch.
	 */
	private static SearchFriendActivity mInstance;
	JsonHttpResponseHandler mGetGroupMemberHandler=new JsonHttpResponseHandler(){
		@Override
		public void onSuccess(JSONObject response) {
			Log.e("json", response.toString());
			super.onSuccess(response);
			try {
				// Only code 200 rebuilds the list. Other codes show the "message" text if there is
				// one. A missing "data" or "userid" key lands in the catch, and the current list
				// stays.
				if(response.getInt("code")==200)
				{
					JSONArray jsonArray=response.getJSONArray("data");
					ArrayList<String> idlist=new ArrayList<String>();
					for(int i=0;i<jsonArray.length();i++)
					{
						idlist.add(jsonArray.getJSONObject(i).getString("userid"));
					}
					// Each successful response replaces the list instead of appending to it.
					infoList=new ArrayList<UserIMInfo>();
					for(String id:idlist)
					{
						if(!InWatchApp.info.containsKey(id)){
							RongCloudEvent.getInstance().getUserInfo(id);
						}
					}
					for(String id:idlist)
					{
						if(InWatchApp.info.containsKey(id)){
							infoList.add(InWatchApp.info.get(id));
						}
					}
					// For example, 5 ids of which 4 are cached set the title to "群成员(4人)".
					aq.id(R.id.text_title).text("群成员("+infoList.size()+"人)");			
					adapter=new SearchFriendAdapter(SearchFriendActivity.this, listView,infoList);				
					// A transparent selector, so rows show no highlight when pressed.
					listView.setSelector(new ColorDrawable(Color.TRANSPARENT));					
					listView.setAdapter(adapter);
				}
				else if (response.has("message")) {
					Toast.makeText(SearchFriendActivity.this, response.getString("message"), Toast.LENGTH_SHORT)
							.show();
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
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_friend);
		init();
	}
	public static SearchFriendActivity getInstance() {
		if (mInstance == null) {
			synchronized (SearchFriendActivity.class) {
				if (mInstance == null) {
					mInstance = new SearchFriendActivity();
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
		 SearchFriendActivity.mInstance = this;
		 ll_search=(LinearLayout) findViewById(R.id.ll_search);
		 // Tapping the placeholder bar hides it and reveals the SearchView in its place.
		 ll_search.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				ll_search.setVisibility(View.GONE);
				searchView.setVisibility(View.VISIBLE);
			}
		});
		 searchView=(SearchView)findViewById(R.id.sv);
		 tv_nocontent=(TextView)findViewById(R.id.tv);
		 listView=(ListView)findViewById(R.id.lv_search_friend);	
		 String auth=ValueStorage.getString("auth", "");
		 gid=getIntent().getStringExtra("gid");
		 // The request is asynchronous, and the list stays empty until the handler runs. auth
		 // falls back to "" when nothing is stored.
		 EyishengAPI.getGroupMemberList(auth, gid, mGetGroupMemberHandler);
		 listView.setTextFilterEnabled(true);
		 listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {  
				 // position indexes infoList. This listener is used only until the first query
				 // change, when updateLayout replaces it.
				 userName=infoList.get(position).getNickname();
				 Intent intent=new Intent();
				 intent.putExtra("name", userName);
				 // The caller reads the nickname from the "name" extra.
				 setResult(RESULT_OK,intent);
				 finish();
			}
		 });
		 searchView.setOnQueryTextListener(this);
		 searchView.setSubmitButtonEnabled(false);
	}
	public void onMyBackButtonClick(View v) {
		this.finish();
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		}
	}
	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves submit to SearchView's default handling. The submit button is
		// turned off in init.
		return false;
	}
	@Override
	public boolean onQueryTextChange(String newText) {
		// matches is the same object as searchList. The click listener set in updateLayout indexes
		// searchList, so the adapter and the listener must keep seeing one list.
		ArrayList<UserIMInfo> matches = searchItem(newText); // 获取指定的item
		// An empty result shows the no-content text, and the list is still replaced by the empty
		// one.
		if (matches.size() == 0) {
			tv_nocontent.setVisibility(View.VISIBLE);
		} else {
			tv_nocontent.setVisibility(View.GONE);
		}
		updateLayout(matches); // 刷新layout界面
		return false;
	}
	/**
	 * Case-sensitive substring match on nickname. An empty query matches every entry, because
	 * indexOf("") is 0. infoList stays empty until a code 200 response fills it, and every nickname
	 * is dereferenced. Each call replaces searchList.
	 */
	public ArrayList<UserIMInfo> searchItem(String name) {
		searchList = new ArrayList<UserIMInfo>(); // 保存搜索结果
		for (int i = 0; i < infoList.size(); i++) {
			if (infoList.get(i).getNickname().indexOf(name) != -1) {
				searchList.add(infoList.get(i)); // 搜索数据的下标并将其存入搜索结果中
			}
		}
		return searchList; // 返回含有指定项的list
	}
	public void updateLayout(ArrayList<UserIMInfo> matches) {
		// Each keystroke builds a new adapter over the matches instead of filtering the old one.
		SearchFriendAdapter adapter = new SearchFriendAdapter(this,listView, matches); // 创建一个适配器对象
		listView.setAdapter(adapter); // 使用适配器
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes searchList, the same list the adapter shows.
				userName=searchList.get(position).getNickname();
				Intent intent=new Intent();
				intent.putExtra("name", userName);
				setResult(RESULT_OK,intent);
				finish();
			}
		});
	}
}
