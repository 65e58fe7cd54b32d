/*
 * Lists doctors page by page, either for the hospital passed in the "info" extra or by a search on
 * the typed text, and adds pages as the list scrolls. page (the next page to fetch) and infolist
 * (everything fetched so far) are shared by onResume, the load-more listener, the search button
 * and meHandler. meHandler appends each page of up to 20 entries, advances page, and turns
 * load-more on only after a full page. Logged-out users see the inflated ViewStub with a login
 * button instead. The two check boxes act as a pair and pick the getDoctorList argument that
 * carries the text.
 */
package com.lanrovex.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Util.UIUtils;
import com.androidquery.AQuery;
import com.lanrovex.app.R;
import com.lanrovex.app.adapter.SelectDoctorAdapter;
import com.lanrovex.app.data.user.model.DoctorListInfo;
import com.model.HospitalInfo;
import com.lanrovex.app.network.EyishengAPI;
import com.umeng.analytics.MobclickAgent;
import com.wjq.lib.http.JsonHttpResponseHandler;
import com.lanrovex.app.view.CustomListView;
import com.wjq.lib.util.CommonUtils;
import com.wjq.lib.util.L;
import com.wjq.lib.util.ValueStorage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectDoctorActivity extends Activity implements View.OnClickListener{
	private AQuery aq;
	/**
	 * onCreate sets this. If it is still null, getInstance returns an instance made with new,
	 * outside the normal activity launch.
	 */
	private static SelectDoctorActivity mInstance;
	private CustomListView mCustomListView;
	private ViewStub mViewStub;
	private LinearLayout mDisplayView;
	private Button mLoginButton;
	/**
	 * Next page number to request, starting at 1. meHandler increments it after each non-empty
	 * page, and the search button and either check box reset it to 1.
	 */
	private int page=1;
	private String mAuth="";
	private TextView mSearchView;
	private TextView mSearchDocView;
	private EditText mSearchInputView;
	private CheckBox mCheckName;
	private CheckBox mCheckHos;
	private TextView mLoadFailView;
	/**
	 * The hospital from the "info" extra, or null when there is none. A search clears it so that
	 * later pages follow the search.
	 */
	private HospitalInfo info=null;
	private ImageView img_nocontent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_doctor);
		SelectDoctorActivity.mInstance = this;
		init();
	}
	
	public static SelectDoctorActivity getInstance() {
		if (mInstance == null) {
			synchronized (SelectDoctorActivity.class) {
				if (mInstance == null) {
					mInstance = new SelectDoctorActivity();
				}
			}
		}
		return mInstance;
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// A resume requests the first page only while nothing is listed. Later pages come from
		// load-more, and a new list from a submitted search.
		Boolean isLogin = ValueStorage.getBoolean("isLogin", false);
		if (isLogin) {
			mDisplayView.setVisibility(View.VISIBLE);
			mViewStub.setVisibility(View.GONE);
			mAuth = ValueStorage.getString("auth");
			// A hospital passed in loads that hospital's doctors. Without one, the typed text is
			// searched, and with an empty field that sends empty text.
			if(infolist.isEmpty()&&info!=null){
				EyishengAPI.getDoctorList("", info.getHospital_id(), "", "20",String.valueOf(page), mAuth, meHandler);
			}else if(infolist.isEmpty()){
				searchDoctorList();
			}
			
		} else {
			mDisplayView.setVisibility(View.GONE);
			mViewStub.setVisibility(View.VISIBLE);
			// Setting the ViewStub visible inflates its layout, so the login button can only be
			// found after that line.
			mLoginButton = (Button) findViewById(R.id.login);
			mLoginButton.setOnClickListener(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void init() {
		aq = new AQuery(this);
		aq.id(R.id.text_title).text("医生列表");
		aq.id(R.id.img_btback).clicked(this, "onMyBackButtonClick");
		infolist=new ArrayList<DoctorListInfo>();
		mCustomListView = (CustomListView) findViewById(R.id.lv_news);
		mViewStub =(ViewStub)findViewById(R.id.viewStub); 
		mDisplayView =(LinearLayout)findViewById(R.id.display_view);
		mSearchView =(TextView)findViewById(R.id.search_view_tv);
		mSearchDocView=(TextView)findViewById(R.id.search_doc);
		mSearchInputView=(EditText)findViewById(R.id.serch_input);
		mCheckName=(CheckBox)findViewById(R.id.expense_doc);
		mCheckHos=(CheckBox)findViewById(R.id.expense_hos);
		mLoadFailView=(TextView)findViewById(R.id.load_fail);
		img_nocontent=(ImageView)findViewById(R.id.img_nocontent);	
		mSearchView.setOnClickListener(new onSerchListener());
		mSearchDocView.setOnClickListener(new onSerchDocListener());
		mCheckName.setOnCheckedChangeListener(new docCheckChangeListener());
		mCheckHos.setOnCheckedChangeListener(new hosCheckChangeListener());
		// Load-more stays off until meHandler sees a full page.
		mCustomListView.setCanLoadMore(false);
    	mCustomListView.setCanRefresh(false);
    	mCustomListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				// Loading more continues in the current mode: the hospital list while info is set,
				// otherwise the search.
				if(info!=null){
					EyishengAPI.getDoctorList("", info.getHospital_id(), "", "20",String.valueOf(page), mAuth, meHandler);
				}else{
					searchDoctorList();
				}
				
			}
		});
    	// getExtras() returns null when the intent carries no extras. The resulting exception, or
    	// a failed cast, lands in the catch, which leaves info null.
    	try {
			info=(HospitalInfo)getIntent().getExtras().getSerializable("info");
		} catch (Exception e) {
			info=null;
		}
    	// Checking this runs docCheckChangeListener, so name mode is active before the first
    	// onResume request.
    	mCheckName.setChecked(true);
	}
	
	private ArrayList<DoctorListInfo> infolist;			
	private SelectDoctorAdapter adapter;	
	JsonHttpResponseHandler meHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject response) {
			L.et("person",response.toString());
			super.onSuccess(response);
			try {
			  JSONArray list=response.getJSONArray("list");
			  // A full page of 20 turns load-more on. A page of 7 turns it off, because no further
			  // page is expected.
			  if(list.length()>0)
			  {
				  mCustomListView.setVisibility(View.VISIBLE);
				  mLoadFailView.setVisibility(View.GONE);
				  page=page+1;
				  if(list.length()<20)
				  {
					  mCustomListView.setCanLoadMore(false);
				  }else
				  {
					  mCustomListView.setCanLoadMore(true);
				  }
			  }else
			  {
				  // An empty first page swaps the list for the failure text. An empty later page
				  // keeps the entries already shown.
				  if(page==1) {
					  mCustomListView.setVisibility(View.GONE);
					  mLoadFailView.setVisibility(View.VISIBLE);
				  }else
				  {
					  mCustomListView.setVisibility(View.VISIBLE);
					  mLoadFailView.setVisibility(View.GONE);
				  }
				  mCustomListView.setCanLoadMore(false);				
			  }
			  // A missing key throws and skips the rest of the page. Entries parsed before it stay
			  // appended.
			  for(int i=0;i<list.length();i++){
					DoctorListInfo info=new DoctorListInfo();
					JSONObject data=list.getJSONObject(i);
					info.setAvatar(data.getString("icon"));					
					info.setNickname(data.getString("realname"));	
					info.setHospital(data.getString("hospital"));	
					info.setProfession(data.getString("profession"));
					info.setUserid(data.getString("userid"));
					infolist.add(info);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Once more than 20 entries are held, the existing adapter is notified. Otherwise a
			// new one is set. For example, a first page of 20 builds an adapter, and a second page
			// bringing 40 just refreshes it.
			if(infolist!=null&&infolist.size()>20){
				img_nocontent.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
			}else{
				adapter=new SelectDoctorAdapter(SelectDoctorActivity.this,infolist,mCustomListView);
				mCustomListView.setAdapter(adapter);	
				L.et("list", infolist.size()+"");				
			}			
			// This runs on every path, so the list never stays in its loading state.
			mCustomListView.onLoadMoreComplete();
		}
		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			// Both failure callbacks hide the list, show "加载失败" and stop load-more.
			mCustomListView.setVisibility(View.GONE);
			mLoadFailView.setVisibility(View.VISIBLE);
			mLoadFailView.setText("加载失败");
			mCustomListView.setCanLoadMore(false);
			mCustomListView.onLoadMoreComplete();
		}
		@Override
		public void onFailure(Throwable error, String content) {
			mCustomListView.setVisibility(View.GONE);
			mLoadFailView.setVisibility(View.VISIBLE);
			mLoadFailView.setText("加载失败");
			mCustomListView.setCanLoadMore(false);
			mCustomListView.onLoadMoreComplete();
		}
	};	

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.login:
			UIUtils.startActivity(this, LoginInWatchActivity.class);
			break;
		default:
			break;
		}
	}
	
	public void searchDoctorList(){
		if(mCheckName.isChecked())
		{
			// Name mode sends the text as the third argument, hospital mode as the first. Both
			// leave the hospital id empty.
			EyishengAPI.getDoctorList("", "", mSearchInputView.getText().toString().trim(), "20", String.valueOf(page), mAuth, meHandler);	
		}else
		{
			EyishengAPI.getDoctorList(mSearchInputView.getText().toString().trim(), "", "", "20", String.valueOf(page), mAuth, meHandler);	
		}
	}

	public void onMyBackButtonClick(View v) {
		UIUtils.closeActivity(this);
	}
	 
	
	class  onSerchListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// A fast second tap only shows a toast and sends no request.
			if(CommonUtils.isFastDoubleClick())
			{
				Toast.makeText(SelectDoctorActivity.this, "正在为您搜索，请勿重复点击", Toast.LENGTH_SHORT).show();
			}else
			{ page=1;
				info=null;
				infolist.clear();
				searchDoctorList();
			}
		}
	}
	 
	class onSerchDocListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			UIUtils.startActivity(SelectDoctorActivity.this, FindProvinceActivity.class);
		}
	}
	
	class 	docCheckChangeListener implements CompoundButton.OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {

			if (isChecked) {
				page=1;
				// The checked box is made unclickable, so the user can only switch modes by
				// checking the other box, and one box always stays checked.
				mCheckName.setClickable(false);
				mCheckHos.setClickable(true);
				mCheckHos.setChecked(false);
			}
		}	 
	 }
	class 	hosCheckChangeListener implements CompoundButton.OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
				page=1;
				mCheckHos.setClickable(false);
				mCheckName.setClickable(true);
				mCheckName.setChecked(false);
			}
		}	 
	 }
}
