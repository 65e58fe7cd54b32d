/*
 * Shows a grid of entries fetched from the server, each with a link and a title, and sizes a
 * divider line beside the grid to match it. onCreateView inflates the layout, and findView binds
 * the views, starts the list request and sends a usage record. When the list request succeeds,
 * mFoundHandler fills infos, attaches a FoundAdapter and calls setLineViewHeight.
 * setLineViewHeight measures every item to set the line's height, using the totalHeight and
 * listItemHeight fields that onResume zeroes.
 */
package com.lanrovex.app.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Util.ReadPhoneInfo;
import com.lanrovex.app.R;
import com.lanrovex.app.adapter.FoundAdapter;
import com.model.FoundInfo;
import com.lanrovex.app.network.EyishengAPI;
import com.lanrovex.app.network.RecordHandler;
import com.wjq.lib.http.JsonHttpResponseHandler;
import com.wjq.lib.util.ValueStorage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FoundFragment extends Fragment{

	private View mBaseView;
	private TextView mTopText;
	private ImageView mTopBack;
	private LinearLayout ll_loading;
	private FoundAdapter mAdapter; 
	private GridView	mGridView;
	private TextView mLineView;
	/**
	 * Filled only by mFoundHandler, and created anew each time findView runs.
	 */
	private ArrayList<FoundInfo> infos;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		mBaseView = inflater.inflate(R.layout.fragment_found, null);
		
		findView();		
			
		return mBaseView;
	}
	
	private void findView(){
		ll_loading = (LinearLayout)mBaseView.findViewById(R.id.ll_loading_found);
		mTopText = (TextView)mBaseView.findViewById(R.id.text_title);
		mTopBack = (ImageView)mBaseView.findViewById(R.id.img_btback);
		mGridView = (GridView)mBaseView.findViewById(R.id.found_view);
		mLineView = (TextView)mBaseView.findViewById(R.id.line);
		
		mTopText.setText("发现");
		mTopBack.setVisibility(View.GONE);
		
		infos = new ArrayList<FoundInfo>();
		
		// The request is asynchronous, so the grid stays empty and ll_loading stays visible until
		// a response with code "0" arrives.
		EyishengAPI.getFoundList(mFoundHandler);

		// A logged-in user is recorded with flag 2, and anyone else with 1.
		boolean isLogin = ValueStorage.getBoolean("isLogin");
		int flag_islogin;
		if (isLogin) {
			flag_islogin = 2;
		}else {
			flag_islogin = 1;
		}
		EyishengAPI.record(
				ReadPhoneInfo.getInfo(),
				ReadPhoneInfo.getDeviceInfo(getActivity()),
				10,
				1,
				ValueStorage.getString("user_name"), 
				flag_islogin,
				1,
				"04", 
				"0014",
				ReadPhoneInfo.getTimeStemp(), 
				new RecordHandler(getActivity()));
	}
	
	JsonHttpResponseHandler mFoundHandler = new JsonHttpResponseHandler(){
		
		@Override
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			try {
				if(response.getString("code").equals("0")){//正确返回结果
					ll_loading.setVisibility(View.GONE);
					JSONArray array = response.getJSONArray("data");
					// Each element needs link and title strings. A missing key throws, the catch
					// below ends processing, and the adapter is never attached, though entries
					// added earlier stay in infos.
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						FoundInfo info = new FoundInfo();
						info.setLink(obj.getString("link"));
						info.setTitle(obj.getString("title"));
						infos.add(info);
					}
					mAdapter = new FoundAdapter(getActivity(), infos); 
					mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
					mGridView.setAdapter(mAdapter);
					setLineViewHeight();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Both failure callbacks are empty, so ll_loading stays visible after a failed request.
		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			
		}
		
		@Override
		public void onFailure(Throwable error, String content) {
			
		}

	};
	
	/**
	 * These accumulate in setLineViewHeight and are reset to zero only in onResume.
	 */
	int totalHeight = 0;
	int listItemHeight = 0;
	public void setLineViewHeight(){
		int len = mAdapter.getCount();
		for (int i = 0; i < len; i++) {
			View listItem = mAdapter.getView(i, null, mGridView);
			// Passing 0 for both specs measures the item unconstrained, at its natural height.
			listItem.measure(0, 0);
			listItemHeight = listItem.getMeasuredHeight();
			totalHeight += listItemHeight;
		}
		
		ViewGroup.LayoutParams params = mLineView.getLayoutParams();
		// Halving the total matches two items per row. For three items of 100px, totalHeight is
		// 300; the count is odd, so the last item's 100 is added before halving, giving 200 minus
		// found_div_delete.
		if(mAdapter.getCount()%2 == 0) {
			params.height = totalHeight/2 - getResources().getDimensionPixelSize(R.dimen.found_div_delete);
		}else {
			params.height = (totalHeight + listItemHeight)/2 - getResources().getDimensionPixelSize(R.dimen.found_div_delete);
		}
		params.width = getResources().getDimensionPixelSize(R.dimen.found_div);
		mLineView.setLayoutParams(params);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		totalHeight = 0;
		listItemHeight = 0;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
}
