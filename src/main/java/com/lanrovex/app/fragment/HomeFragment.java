package com.lanrovex.app.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Util.ReadPhoneInfo;
import com.Util.UIUtils;
import com.lanrovex.app.utils.RongIMUtils;
import com.lanrovex.app.utils.Utils;
import com.lanrovex.app.InWatchApp;
import com.lanrovex.app.R;
import com.lanrovex.app.RongCloudEvent;
import com.lanrovex.app.activity.ConversationListActivity;
import com.lanrovex.app.activity.DetailActivity;
import com.lanrovex.app.activity.SelectDoctorActivity;
import com.lanrovex.app.activity.UnloginActivity;
import com.lanrovex.app.activity.WebViewActivity;
import com.lanrovex.app.adapter.ViewFlowImageAdapter;
import com.aretha.slidemenu.SlideMenu;
import com.model.SlideImageInfo;
import com.lanrovex.app.network.EyishengAPI;
import com.lanrovex.app.network.HttpCaller;
import com.lanrovex.app.network.HttpManager;
import com.lanrovex.app.network.RecordHandler;
import com.wjq.lib.http.JsonHttpResponseHandler;
import com.wjq.lib.ui.view.ConfirmSelectDoctorDialog;
import com.wjq.lib.util.ValueStorage;

import io.rong.imkit.RongIM;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import com.jakewharton.disklrucache.DiskLruCache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

@SuppressLint("HandlerLeak")
public class HomeFragment extends Fragment {
	private static final String messageAction = "com.lanrovex.app.IM.message";
	private View mBaseView;
	private TextView mTopText;
	private ImageView mTopBack;
	private LinearLayout mSelectDoc, mSelectPlan;
	private TextView mDoctorNameText;
	private TextView mPlanNameText;
	private TextView mUnreadCountText;
	private TextView mPlanTitleText;
	private TextView mPlanDateText;
	private ImageView mDoctorImgView;
	private ImageView mAdvertisementFirstView;
	private ImageView mAdvertisementSecondView;
	private ImageView mAdvertisementThirdView;
	private TextView mAdvertisementFirstText;
	private TextView mAdvertisementSecondText;
	private TextView mAdvertisementThirdText;
	private RelativeLayout mPlanImgView;
	private String doctorId;
	private String doctorName;
	private String issuingtiem;
	private String nextissuingtime;
	private boolean isLogin = false;
	private String isBuy = "0";
	private ArrayList<SlideImageInfo> slideImageList;
	
	private MessageReceiver messageReceiver;
	private ViewFlow viewFlow;
	private CircleFlowIndicator indicator;
	private TextView tv_adv1,tv_adv2,tv_adv3;
	private ProgressBar pb1,pb2,pb3;
	private RelativeLayout rl_load;

	private int totalUnreadCount;
	/** 连接融云失败后的重连，连接成功时重新计数 */
	private final RongIMUtils.ConnectRetry connectRetry = new RongIMUtils.ConnectRetry();

	public HomeFragment() {
	}

	public HomeFragment(SlideMenu slideMenu) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mBaseView = inflater.inflate(R.layout.fragment_home, null);
		findView();
		initViewFlowView();
		return mBaseView;
	}

	private void findView() {
		rl_load = (RelativeLayout)mBaseView.findViewById(R.id.rl_load);
		pb1 = (ProgressBar)mBaseView.findViewById(R.id.pb_adv1);
		pb2 = (ProgressBar)mBaseView.findViewById(R.id.pb_adv2);
		pb3 = (ProgressBar)mBaseView.findViewById(R.id.pb_adv3);
		tv_adv1 = (TextView)mBaseView.findViewById(R.id.tv_adv1);
		tv_adv2 = (TextView)mBaseView.findViewById(R.id.tv_adv2);
		tv_adv3 = (TextView)mBaseView.findViewById(R.id.tv_adv3);
		mTopText = (TextView) mBaseView.findViewById(R.id.text_title);
		mTopBack = (ImageView)mBaseView.findViewById(R.id.img_btback);
		mSelectDoc = (LinearLayout) mBaseView.findViewById(R.id.select_doc);
		mSelectPlan = (LinearLayout) mBaseView.findViewById(R.id.select_plan);

		mDoctorNameText = (TextView) mBaseView.findViewById(R.id.doc_name);
		mPlanNameText = (TextView) mBaseView.findViewById(R.id.plan_name);
		mPlanTitleText = (TextView) mBaseView.findViewById(R.id.plan_title);
		mPlanDateText = (TextView) mBaseView.findViewById(R.id.plan_date);
		mUnreadCountText = (TextView) mBaseView.findViewById(R.id.unread_count);
		
		mDoctorImgView = (ImageView) mBaseView.findViewById(R.id.doc_img);
		mAdvertisementFirstView = (ImageView) mBaseView.findViewById(R.id.advertisement_first);
		mAdvertisementSecondView = (ImageView) mBaseView.findViewById(R.id.advertisement_second);
		mAdvertisementThirdView = (ImageView) mBaseView.findViewById(R.id.advertisement_third);
		mAdvertisementFirstText = (TextView)mBaseView.findViewById(R.id.advertisement_first_title);
		mAdvertisementSecondText = (TextView)mBaseView.findViewById(R.id.advertisement_second_title);
		mAdvertisementThirdText = (TextView)mBaseView.findViewById(R.id.advertisement_third_title);
		mPlanImgView = (RelativeLayout) mBaseView.findViewById(R.id.plan_img);
		mSelectDoc.setOnClickListener(new SelectDocClickListener());
		mSelectPlan.setOnClickListener(new SelectPlanClickListener());
		mAdvertisementFirstView.setOnClickListener(new advertisementFirstClickListener());
		mAdvertisementSecondView.setOnClickListener(new advertisementSecondClickListener());
		mAdvertisementThirdView.setOnClickListener(new advertisementThirdClickListener());

		mTopText.setText("爱肝一生");
		mTopBack.setVisibility(View.GONE);
		
		slideImageList = new ArrayList<SlideImageInfo>();
		//注册一个广播接受者
		IntentFilter filter = new IntentFilter();
		filter.addAction(messageAction);
		messageReceiver = new MessageReceiver();
		getActivity().registerReceiver(messageReceiver, filter);
		
		EyishengAPI.getAdvertisement(meMessageHandler);
	}
	
	private void showSelectDocDialog() {
		ConfirmSelectDoctorDialog dialog = new ConfirmSelectDoctorDialog(
				getActivity(),R.style.MyDialog,
				"您还未选择医生",new ConfirmSelectDoctorDialog.OnCustomDialogListener() {
					@Override
					public void setPositiveButton() {
						UIUtils.startActivity(getActivity(),
								SelectDoctorActivity.class);
					}

					@Override
					public void setNegativeButton() {

					}
				});
		dialog.show();
	}
	
	public void initViewFlowView(){
		Bitmap[] resultMap = InWatchApp.knowledge_Bitmaps;
		String[] resultIds = InWatchApp.knowledge_ids;
		viewFlow = (ViewFlow) mBaseView.findViewById(R.id.viewflow);
        indicator = (CircleFlowIndicator) mBaseView.findViewById(R.id.viewflowindic);
    	viewFlow.setFlowIndicator(indicator);
    	viewFlow.setTimeSpan(4500);
    	viewFlow.setSelection(1000); //设置初始位置
    	if(resultIds != null && resultIds.length > 0){
    		viewFlow.setmSideBuffer(resultIds.length); //设置数据长度
    	}
    	
    	if(resultMap !=null && resultMap.length > 0){
    		setViewFlowView(resultMap,resultIds);
    	}
	}
	
	public void setViewFlowView(Bitmap[] resultMap,String[] resultIds)
	{
		indicator.setVisibility(View.VISIBLE);
    	rl_load.setVisibility(View.GONE);
		viewFlow.startAutoFlowTimer(); // 启动自动播放
    	viewFlow.setAdapter(new ViewFlowImageAdapter(getActivity(), resultMap,resultIds));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		doctorId = ValueStorage.getString("doctor_id");
		doctorName = ValueStorage.getString("doctor_name");
		nextissuingtime =  ValueStorage.getString("issuing_time");
		isLogin = ValueStorage.getBoolean("isLogin", false);
		isBuy = ValueStorage.getString("is_buy");

		if(ValueStorage.getBoolean("isLogin")){
			if(ValueStorage.getBoolean("throwLogin", false)){
				Log.e("2222", "-------------------------throwLogin");
				connectRongIM();
			}
		}
		
		if(isLogin && doctorId != null && doctorName != null && !doctorId.equals("") && !doctorName.equals("")){
			if(isBuy.equals("1")){
				mPlanNameText.setText("我的方案");
			}else {
				mPlanNameText.setText("选择方案");
			}
			
			if(nextissuingtime != null && !nextissuingtime.equals("")){
				issuingtiem = Utils.getFormatTimeString(nextissuingtime);
			}
			
			if(issuingtiem != null && !issuingtiem.equals("")){
				String mon = issuingtiem.substring(5, issuingtiem.lastIndexOf("-"));
				mPlanTitleText.setText((mon.startsWith("0") && mon.length()>1 ? mon.substring(1) : mon) + "月·" + Utils.getFormatTimeE(nextissuingtime));
				mPlanDateText.setText(issuingtiem.substring(issuingtiem.lastIndexOf("-")+1));
				mPlanImgView.setBackgroundResource(R.drawable.home_plan_bg);
			}
			mDoctorNameText.setText(doctorName);

			mDoctorImgView.setTag("settings_head_view");
			if(InWatchApp.caller != null){
				InWatchApp.caller.loadBitmaps(mDoctorImgView, InWatchApp.info.get(doctorId).getIcon(), mDoctorImgView,null, "1", "0", "0");
			}else{
				InWatchApp.caller = new HttpCaller(getActivity().getApplicationContext());
				InWatchApp.caller.loadBitmaps(mDoctorImgView, InWatchApp.info.get(doctorId).getIcon(), mDoctorImgView,null, "1", "0", "0");
			}
			getUnreadCount();
		}
	}
	
	private void getUnreadCount(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					totalUnreadCount = RongIM.getInstance().getRongIMClient().getTotalUnreadCount();
					Message message = new Message();
					message.what = 1;
					myHandler.sendMessage(message);
				} catch (Exception e) { 
					e.printStackTrace();
				}
			}
		}).start();
		
	}
	
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if(totalUnreadCount > 0){
					mUnreadCountText.setVisibility(View.VISIBLE);
				}else{
					mUnreadCountText.setVisibility(View.INVISIBLE);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(messageReceiver);
	}

	class SelectDocClickListener implements android.view.View.OnClickListener {
		public void onClick(View v) {
			if (isLogin
					&& (doctorId == null || doctorName == null
							|| doctorId.equals("") || doctorName.equals("")))
				showSelectDocDialog();
			else
				UIUtils.startActivity(getActivity(),
						ConversationListActivity.class);
		}
	}

	class SelectPlanClickListener implements android.view.View.OnClickListener {
		public void onClick(View v) {
			if (isLogin
					&& (doctorId == null || doctorName == null
					|| doctorId.equals("") || doctorName.equals("")))
				showSelectDocDialog();
			else if(!isLogin){
				UIUtils.startActivity(getActivity(),
						UnloginActivity.class);
			}
			else{
				if(isBuy != null){
					Bundle bundle = new Bundle();
					if(isBuy.equals("1")){
						bundle.putInt("index", 243);
					}else {
						bundle.putInt("index", 244);
					}
					UIUtils.startActivity(getActivity(), WebViewActivity.class, bundle);
				}
			}
		}
	}
	
	class advertisementFirstClickListener implements android.view.View.OnClickListener {
		public void onClick(View v) {
			if(slideImageList != null && slideImageList.size() > 0){
				isLogin = ValueStorage.getBoolean("isLogin");
				int loginFlag = 1;
				if(isLogin){
					loginFlag = 2;
				}
				
				EyishengAPI.record(ReadPhoneInfo.getInfo(), ReadPhoneInfo.getDeviceInfo(getActivity()),10, 1, ValueStorage.getString("user_name"), loginFlag, 1, "03", "0011", ReadPhoneInfo.getTimeStemp(), new RecordHandler(getActivity()));
				
				Bundle bundle = new Bundle();
				bundle.putString("id", slideImageList.get(0).getId());
				UIUtils.startActivity(getActivity(), DetailActivity.class,bundle);
			}
		}
	}
	
	class advertisementSecondClickListener implements android.view.View.OnClickListener {
		public void onClick(View v) {
			if(slideImageList != null && slideImageList.size() > 1){
				isLogin = ValueStorage.getBoolean("isLogin");
				int loginFlag = 1;
				if(isLogin){
					loginFlag = 2;
				}
				
				EyishengAPI.record(ReadPhoneInfo.getInfo(), ReadPhoneInfo.getDeviceInfo(getActivity()),10, 1, ValueStorage.getString("user_name"), loginFlag, 1, "03", "0012", ReadPhoneInfo.getTimeStemp(), new RecordHandler(getActivity()));
				
				Bundle bundle = new Bundle();
				bundle.putString("id", slideImageList.get(1).getId());
				UIUtils.startActivity(getActivity(), DetailActivity.class,bundle);
			}
		}
	}
	
	class advertisementThirdClickListener implements android.view.View.OnClickListener {
		public void onClick(View v) {
			if(slideImageList != null && slideImageList.size() > 2){
				isLogin = ValueStorage.getBoolean("isLogin");
				int loginFlag = 1;
				if(isLogin){
					loginFlag = 2;
				}
				
				EyishengAPI.record(ReadPhoneInfo.getInfo(), ReadPhoneInfo.getDeviceInfo(getActivity()),10, 1, ValueStorage.getString("user_name"), loginFlag, 1, "03", "0013", ReadPhoneInfo.getTimeStemp(), new RecordHandler(getActivity()));
				
				Bundle bundle = new Bundle();
				bundle.putString("id", slideImageList.get(2).getId());
				UIUtils.startActivity(getActivity(), DetailActivity.class,bundle);
			}
		}
	}
	
	JsonHttpResponseHandler meMessageHandler = new JsonHttpResponseHandler() {
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			try {
				if (response.has("code")) {
					if (response.getString("code").equals("0")) {
						try {
							JSONArray array = response.getJSONArray("data");
							
							for (int i = 0; i < 3 ;i++) {
							SlideImageInfo slideImageInfo = new SlideImageInfo();
							if(array.getJSONObject(i).has("cropImageUrl")){
								slideImageInfo.setCropImageUrl(HttpManager.mTestHostApi + array.getJSONObject(i).getString("cropImageUrl"));
							}
							if(array.getJSONObject(i).has("detailImageUrl")){
								slideImageInfo.setDetailImageUrl(HttpManager.mTestHostApi + array.getJSONObject(i).getString("detailImageUrl"));
							}
							slideImageInfo.setId(array.getJSONObject(i).getString("id"));
							slideImageInfo.setTitle(array.getJSONObject(i).getString("title"));
							slideImageInfo.setSlideType(array.getJSONObject(i).getString("slideType"));
							slideImageList.add(slideImageInfo);
						}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if(slideImageList != null){
				new AsyncGetKnowlegeInfo().execute(slideImageList);
			}
		}

		public void onFailure(Throwable arg0, JSONObject arg1) {
			Toast.makeText(getActivity(), "获取广告信息失败", Toast.LENGTH_SHORT).show();
		}

		public void onFailure(Throwable e, String s) {
			Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
		};

	};
	
	private class AsyncGetKnowlegeInfo extends AsyncTask<ArrayList<SlideImageInfo>,Integer,Bitmap[]>{

		Bitmap[] bits = null;
		FileDescriptor fileDescriptor = null;
		FileInputStream fileInputStream = null;
		Bitmap bitmap = null ;
		
		@Override
		protected Bitmap[] doInBackground(ArrayList<SlideImageInfo>... arg0) {
			bits = new Bitmap[arg0[0].size()];
			for(int i=0;i<bits.length;i++){
				bitmap = null;
				fileDescriptor = null;
				try{
					String imageUrl = arg0[0].get(i).getCropImageUrl();
					String key = InWatchApp.caller.hashKeyForDisk(imageUrl);
					DiskLruCache.Snapshot snapShot = InWatchApp.caller.getmDiskLruCache().get(key);
					//没有该Key的缓存，重新获取
					if (snapShot == null) {
						DiskLruCache.Editor editor = InWatchApp.caller.getmDiskLruCache().edit(key);
						if(editor != null){
							OutputStream outputStream = editor.newOutputStream(0);
							if(imageUrl.startsWith("file://")){ // 从文件中加载
								boolean isDownload =  InWatchApp.caller.downloadUrlToStreamFromFile(imageUrl.substring(7), outputStream);
								if(isDownload){
									editor.commit();
								}else{
									editor.abort();
								}
							}else{ // 从网络中加载
								boolean isDownload =  InWatchApp.caller.downloadUrlToStream(imageUrl, outputStream);
								if(isDownload){
									editor.commit();
								}else{
									editor.abort();
								}
							}
						}
						snapShot = InWatchApp.caller.getmDiskLruCache().get(key);
					}
					if (snapShot != null) {
						fileInputStream = (FileInputStream) snapShot.getInputStream(0);
						fileDescriptor = fileInputStream.getFD();
					}
					if (fileDescriptor != null) {
						final BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
						options.inSampleSize = InWatchApp.caller.computeSampleSize(options, -1, 800 * 1024);
						options.inJustDecodeBounds = false;
						options.inInputShareable = true;
						options.inPurgeable = true;
						options.inTempStorage = new byte[16*1024];
						bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
						fileInputStream.close();
					}
					if(bitmap == null){
						bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.fail_image_icon);
					}
					bits[i] = bitmap;
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			return bits;
		}

		@Override
		protected void onPostExecute(Bitmap[] bitmaps) {
			super.onPostExecute(bitmaps);
			try{
				pb1.setVisibility(View.GONE);
				pb2.setVisibility(View.GONE);
				pb3.setVisibility(View.GONE);
				tv_adv1.setVisibility(View.GONE);
				tv_adv2.setVisibility(View.GONE);
				tv_adv3.setVisibility(View.GONE);
				mAdvertisementFirstView.setImageBitmap(bitmaps[0]);
				mAdvertisementSecondView.setImageBitmap(bitmaps[1]);
				mAdvertisementThirdView.setImageBitmap(bitmaps[2]);
				mAdvertisementFirstText.setText(slideImageList.get(0).getTitle());
				mAdvertisementSecondText.setText(slideImageList.get(1).getTitle());
				mAdvertisementThirdText.setText(slideImageList.get(2).getTitle());
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
	
	public void connectRongIM()
	{
		try{
			String mToken = ValueStorage.getString("token","");
			io.rong.imkit.RongIM.connect(mToken,
					new io.rong.imlib.RongIMClient.ConnectCallback() {

						@Override
						public void onTokenIncorrect() {
							Log.e("Connect:", "Login tokenIncorrect.>>>>>>>>>>");
							EyishengAPI.getToken(ValueStorage.getString("auth"),mHandler);
						}

						@Override
						public void onSuccess(String userId) {
							Log.e("Connect:", "Login successfully.>>>>>>>>>>"
									+ userId);
							RongCloudEvent.getInstance().setOtherListener();
							ValueStorage.put("throwLogin", false);
							connectRetry.reset();
						}

						@Override
						public void onError(
								io.rong.imlib.RongIMClient.ErrorCode errorCode) {
							Log.e("Connect:", "Login error.>>>>>>>>>>");
							connectRetry.retry(new Runnable() {
								@Override
								public void run() {
									connectRongIM();
								}
							});
						}
					});
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	JsonHttpResponseHandler mHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(org.json.JSONObject response) {
			super.onSuccess(response);
			try {
				if (response.getInt("code") == 200) {
					ValueStorage.put("token",response.getString("token"));
					connectRongIM();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	
	class MessageReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			if(arg1.getAction().equals(messageAction)){
				getUnreadCount();
			}
		}
		
	}
}
