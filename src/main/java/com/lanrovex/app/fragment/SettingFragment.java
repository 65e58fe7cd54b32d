/*
 * Builds the "me" tab: depending on the stored isLogin flag it either shows the profile ScrollView
 * with name, level and gold, or inflates the ViewStub with a login button. Tapping the avatar
 * opens a camera/gallery chooser; the chosen image is resolved to a file path and uploaded, and a
 * successful reply replaces the stored avatar URL and evicts the old one from the shared disk
 * cache. Logging out clears app-wide session state and switches to the stub. It also refetches
 * slide data, and an AsyncTask turns that data into bitmaps aligned by index with
 * InWatchApp.slideImageList and InWatchApp.knowledge_ids.
 */
package com.lanrovex.app.fragment;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.Util.ReadPhoneInfo;
import com.Util.UIUtils;
import com.lanrovex.app.utils.Utils;
import com.lanrovex.app.InWatchApp;
import com.lanrovex.app.R;
import com.lanrovex.app.activity.AboutActivity;
import com.lanrovex.app.activity.LoginInWatchActivity;
import com.lanrovex.app.activity.SettingActivity;
import com.lanrovex.app.activity.WebViewActivity;
import com.model.SlideImageInfo;
import com.lanrovex.app.network.EyishengAPI;
import com.lanrovex.app.network.HttpManager;
import com.lanrovex.app.network.RecordHandler;
import com.wjq.lib.http.JsonHttpResponseHandler;
import com.wjq.lib.ui.view.SelectPicPopupWindow;
import com.wjq.lib.util.NetUtil;
import com.wjq.lib.util.ToastUtils;
import com.wjq.lib.util.ValueStorage;

import io.rong.imkit.RongIM;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import com.jakewharton.disklrucache.DiskLruCache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingFragment extends Fragment implements View.OnClickListener{
	
	/**
	 * Holds the single upload progress dialog; any earlier one is dismissed before a new one is
	 * shown, and every upload reply path dismisses it again.
	 */
	private  Dialog dialog=null;
	private LinearLayout mAboutView;
	private Button mExitButton,mLoginButton;
	private LinearLayout mSettingView;
	private LinearLayout mServiceView;
	private LinearLayout mWalletView;
	private LinearLayout mInfoView;
	private LinearLayout mAppointmentView,mMyPlanView,mMyDoctorView,mMyAssisView,mMyQusView,mMyTucaoView;
	/**
	 * Filled only in onResume when logged in, then used as the credential for both the gold
	 * request and the avatar upload.
	 */
	private String mAuth;
	private ImageView mHeadView;
	private ImageView mTopBack;
	private TextView mTopText;
	private ViewStub mViewStub;
	private View mBaseView;
	private ScrollView mScrollView;
	private TextView mUser_name,mUser_lever,mUser_gold;
	private SelectPicPopupWindow popupWindow;
	
	/**
	 * Kept as a field because the camera result may carry no data Intent, in which case
	 * getPicOriginaPath falls back to this URI created in startCamera.
	 */
	private Uri photoUri=null;//拍照文件的uri
	/**
	 * The same cache object the app singleton owns; the upload handler removes the old avatar's
	 * entry from it.
	 */
	private DiskLruCache mDiskLruCache;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){
		
		mBaseView=inflater.inflate(R.layout.fragment_setting, null);  			//加载我的页面
		
		findView();
		
		return mBaseView;
	}

	
	/**查找视图及其点击事件*/
	private void findView(){
		mDiskLruCache = InWatchApp.caller.getmDiskLruCache();
		mTopText=(TextView)mBaseView.findViewById(R.id.text_title);							//标题
		mTopBack=(ImageView)mBaseView.findViewById(R.id.img_btback);//返回按钮
		mViewStub=(ViewStub)mBaseView.findViewById(R.id.viewStub);  							//logout界面
		mScrollView=(ScrollView)mBaseView.findViewById(R.id.scrollView); 			//setting界面
		mAboutView=(LinearLayout)mBaseView.findViewById(R.id.ll_about);		//关于
		mSettingView=(LinearLayout)mBaseView.findViewById(R.id.ll_setting);//设置
		mServiceView=(LinearLayout)mBaseView.findViewById(R.id.ll_service);//客服
		mWalletView=(LinearLayout)mBaseView.findViewById(R.id.ll_wallet);//钱包
		mInfoView=(LinearLayout)mBaseView.findViewById(R.id.ll_info);//我的档案
		mAppointmentView=(LinearLayout)mBaseView.findViewById(R.id.ll_appointment);//预约管理
		mMyPlanView=(LinearLayout)mBaseView.findViewById(R.id.ll_myplan);//我的预案
		mMyDoctorView=(LinearLayout)mBaseView.findViewById(R.id.ll_mydoctor);//我的医生
		mMyAssisView=(LinearLayout)mBaseView.findViewById(R.id.ll_myassis);//我的助理
		mMyQusView=(LinearLayout)mBaseView.findViewById(R.id.ll_qus);//问答
		mMyTucaoView=(LinearLayout)mBaseView.findViewById(R.id.ll_tucao);//吐槽
		mExitButton=(Button)mBaseView.findViewById(R.id.btn_exit);			//退出
		mHeadView=(ImageView)mBaseView.findViewById(R.id.msg_head);//用户头像
		mUser_name=(TextView)mBaseView.findViewById(R.id.username);//用户名
		mUser_lever=(TextView)mBaseView.findViewById(R.id.userlevel);//用户级别
		mUser_gold=(TextView)mBaseView.findViewById(R.id.usergold);//用户金币
		
		mAboutView.setOnClickListener(this);
		mSettingView.setOnClickListener(this);
		mServiceView.setOnClickListener(this);
		mWalletView.setOnClickListener(this);
		mInfoView.setOnClickListener(this);
		mAppointmentView.setOnClickListener(this);
		mMyPlanView.setOnClickListener(this);
		mMyDoctorView.setOnClickListener(this);
		mMyAssisView.setOnClickListener(this);
		mMyQusView.setOnClickListener(this);
		mMyTucaoView.setOnClickListener(this);
		mExitButton.setOnClickListener(this);
		mHeadView.setOnClickListener(this);
		
		mTopText.setText("我");
		mTopBack.setVisibility(View.GONE);
		
		// The visit record sends 2 when logged in and 1 otherwise; the other arguments are passed
		// as fixed values.
		boolean isLogin=ValueStorage.getBoolean("isLogin",false);
		int flag_islogin;
		if(isLogin){
			//已登录
			flag_islogin=2;
		}else{
			flag_islogin=1;
		}
		//访问记录
		EyishengAPI.record(ReadPhoneInfo.getInfo(), ReadPhoneInfo.getDeviceInfo(getActivity()), 10, 1, ValueStorage.getString("user_name"), flag_islogin, 1, "06", "0028", ReadPhoneInfo.getTimeStemp(), new RecordHandler(getActivity()));
	}
	
	
	@Override
	public void onClick(View v) {
		// Rows that open web pages all go through startActivity(int), each with its own index;
		// settings and about open their own activities.
		switch(v.getId()){
		case R.id.msg_head:
			// The popup reports its button taps to itemsOnClick, which starts either the camera or
			// the gallery flow.
			popupWindow=new SelectPicPopupWindow(getActivity(), itemsOnClick, "设置");
			popupWindow.showAtLocation((View) getActivity().findViewById(R.id.btn_exit), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.ll_appointment://预约管理
			startActivity(4);
			break;
		// This listener is only attached once the ViewStub has been shown by onResume or exit,
		// because the login button lives in the stub's layout.
		case R.id.login://登录
			UIUtils.startActivity(getActivity(), LoginInWatchActivity.class);
			break;
		case R.id.ll_service://客服
			startActivity(0);
			break;
		case R.id.ll_mydoctor://我的医生
			startActivity(6);
			break;
		case R.id.ll_myassis://我的助理
			startActivity(7);
			break;
		case R.id.ll_myplan://我的预案
			startActivity(5);
			break;
		case R.id.ll_wallet://钱包
			startActivity(1);
			break;
		case R.id.ll_info://我的档案
			startActivity(2);
			break;
		case R.id.ll_qus://问答
			startActivity(8);
			break;
		case R.id.ll_tucao://吐槽
			// Same login-flag rule as in findView, but this record uses its own code before
			// opening index 11.
			boolean isLogin=ValueStorage.getBoolean("isLogin",false);
			int flag_islogin;
			if(isLogin){
				//已登录
				flag_islogin=2;
			}else{
				flag_islogin=1;
			}
			//访问记录
			EyishengAPI.record(ReadPhoneInfo.getInfo(), ReadPhoneInfo.getDeviceInfo(getActivity()), 10, 1, ValueStorage.getString("user_name"), flag_islogin, 1, "06", "0046", ReadPhoneInfo.getTimeStemp(), new RecordHandler(getActivity()));
			
			startActivity(11);
			break;
		case R.id.ll_setting://设置
			UIUtils.startActivity(getActivity(), SettingActivity.class);
			break;
		case R.id.ll_about://关于
			UIUtils.startActivity(getActivity(), AboutActivity.class);
			break; 
		case R.id.btn_exit://退出
			exit();
			break;
		}
		
	}
	
	/**拍照头像*/
	private View.OnClickListener itemsOnClick=new View.OnClickListener() {
		public void onClick(View v) {
			// The popup is closed before either flow starts, so it is not left showing behind the
			// camera or picker screen.
			popupWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				startCamera();// 拍照
				break;
			case R.id.btn_pick_photo:
				startPhoto();// 图库
				break;
			default:
				break;
			}
		}
	};
	
	
	/**打开照相机*/
	private void startCamera(){
		// Request code 800 marks a camera result in onActivityResult.
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		
		/**文件名用时间*/
		SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");

		String filename = timeStampFormat.format(new Date());   	
		
        ContentValues values = new ContentValues();      	             
        values.put(MediaStore.Images.Media.TITLE, filename);         //名字
        // An empty MediaStore row is inserted first so the camera has a content URI to write the
        // full-size photo into via EXTRA_OUTPUT.
        photoUri=getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,photoUri); 
        startActivityForResult(intent, 800);    //用startActivityForResult是为了拿到拍摄后的结果
        
	}
	
	/**打开相册*/
    private void startPhoto(){
    	// Request code 900 marks a gallery result; only openable image content is offered.
    	Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
	    intent.addCategory(Intent.CATEGORY_OPENABLE);
	    intent.setType("image/*");
	    startActivityForResult(intent, 900);
    }

    /**拍摄的照片或相册的图片回调*/
	public void onActivityResult(int requestCode,int resultCode,Intent data){
		
		// Both request codes share one handler; a cancelled result or any other code is simply
		// passed on to super.
		if((800==requestCode)&&(resultCode == getActivity().RESULT_OK)){   //拍照onActivityResult
			getPicOriginaPath(data);
		}else if((900==requestCode)&&( resultCode == getActivity().RESULT_OK)){   //相册onActivityResult
			getPicOriginaPath(data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**获取拍摄的照片或相册的图片的路径*/
	public void getPicOriginaPath(Intent data){
		try {
			boolean noPic=true;
			Uri originalUri;
			// A gallery pick, and some camera apps, return the image URI in data; its file path is
			// read from the MediaStore DATA column.
			if (data != null&&data.getData() != null ) {
				noPic=false;
				originalUri = data.getData();
				String[] pro_j = {MediaStore.Images.Media.DATA};
				Cursor cursor = getActivity().managedQuery(originalUri,pro_j,null,null,null);
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String path = cursor.getString(column_index); 
				uploadPic(path);
				
			}
			// Only when data had no URI is the photoUri saved by startCamera used, queried the
			// same way.
			if(noPic){   //如果相册没加载得到图,我们用拍摄的照
				if(photoUri!=null){
					originalUri = photoUri;
					String[] pro_j = {MediaStore.Images.Media.DATA};
					Cursor cursor = getActivity().managedQuery(originalUri,pro_j,null,null,null);
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String path = cursor.getString(column_index); 
					uploadPic(path);
				}
			}
		} catch (Exception e) {
			// Any failure, such as a null cursor or a missing DATA column, ends here with a toast
			// and no upload.
			Toast.makeText(getActivity(), "本地无法找到该图片！", Toast.LENGTH_SHORT).show();
		}
		
	}

	public void uploadPic(String pic_uri){
		// A null path means the DATA column had no value for the image.
		if(pic_uri==null){
			Toast.makeText(getActivity(), "本地无法找到该图片！", Toast.LENGTH_SHORT).show();
		}else{
			if(NetUtil.isNetworkAvailable(getActivity())){
				// Dismissing first avoids leaving an orphaned dialog when uploads overlap.
				if(dialog!=null)dialog.dismiss();
				dialog= ToastUtils.showToastDialogNoClose(getActivity(), "正在上传", 1, true); 
				// The reply goes to meHandler, which closes the dialog and reports the result.
				EyishengAPI.uploadHeadImage(mAuth, pic_uri, pic_uri, pic_uri, pic_uri, meHandler);
			}else{
				Toast.makeText(getActivity(), "网络不可用", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	完成图片上传后，提示结果
	*/
	public void doUploadFinish(String status,String url){
		// Every caller here passes an empty url, so the toast shows only the status text.
		Toast.makeText(getActivity(), status+url, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Handles the avatar upload reply: code 200 means success, 202 logs the user out, and anything
	 * else reports failure.
	 */
	JsonHttpResponseHandler meHandler=new JsonHttpResponseHandler(){
		@Override
		public void onSuccess(JSONObject response) {
			//请求成功
			super.onSuccess(response);
			if(dialog!=null)dialog.dismiss();
			String avatar = "";
			try {
				if (response.getInt("code") == 200) {
					avatar = response.getString("avatar");
					try{
						if(mDiskLruCache.get(InWatchApp.caller.hashKeyForDisk(ValueStorage.getString("avatar", "")))!=null){
							mDiskLruCache.remove(InWatchApp.caller.hashKeyForDisk(ValueStorage
									.getString("avatar", "")));
						}
					}catch (Exception e){
						e.printStackTrace();
					}

					ValueStorage.put("avatar", avatar);

				} else if (response.getInt("code") == 202) {
					// exit() switches the view to logged-out before the toast is shown.
					exit();
					Toast.makeText(getActivity(), "用户验证失败，请重新登陆！", Toast.LENGTH_SHORT).show();
					return;
				} else {
					// Any other code, like an unreadable reply below, keeps the old avatar.
					doUploadFinish("上传失败","");
					return;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
				doUploadFinish("上传失败","");
				return;
			}
			// Only the success path reaches here, since every other branch returns; it loads the
			// new avatar URL into the header image.
			InWatchApp.caller.loadBitmaps(mHeadView, avatar, mHeadView, null, "0", "0", "0");
			doUploadFinish("上传成功","");  //上传完成
		}
		
		// Both failure overloads do the same thing: close the dialog and report failure.
		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			//请求失败
			if(dialog!=null)dialog.dismiss();	
			doUploadFinish("上传失败","");
		}
		
		@Override
		public void onFailure(Throwable error, String content) {
			//请求失败
			if(dialog!=null)dialog.dismiss();
			doUploadFinish("上传失败","");
		}
	};
	
	public void exit(){
		//访问记录
		EyishengAPI.record(ReadPhoneInfo.getInfo(), ReadPhoneInfo.getDeviceInfo(getActivity()), 10, 1, ValueStorage.getString("user_name"), 2, 1, "09", "0079", ReadPhoneInfo.getTimeStemp(), new RecordHandler(getActivity()));
		
		// Clears shared session data held in static fields on InWatchApp, so other screens see the
		// logged-out state.
		InWatchApp.unuse_info.clear();
		//退出
        ValueStorage.put("isLogin", false);//保存登录状态
        
        //根据是否登录，判断是新闻还是健康百科
    	if(ValueStorage.getBoolean("isLogin")){  
    		EyishengAPI.getKnowledge("08", meMessageHandler);
		}else{
			EyishengAPI.getKnowledge("09", meMessageHandler);
		}
    		
        //会话聊天记录定位为空
        InWatchApp.chats=null;
        // An empty map is written to patient.txt; a write error is only logged so logout
        // continues.
        try{
			Utils.writeContactInfo(getActivity(), "patient.txt", new HashMap<>());
			}catch(Exception e){
				e.printStackTrace();
			}
        /** 把客服标志为退出增加状态*/
        ValueStorage.put("changeDoctor","0");
    	
    	// Setting the ViewStub to VISIBLE inflates its layout the first time, which is why the
    	// login button can be found only after this call.
    	mScrollView.setVisibility(View.GONE);
		mViewStub.setVisibility(View.VISIBLE);
		
		mLoginButton=(Button)mBaseView.findViewById(R.id.login);
		mLoginButton.setOnClickListener(this);
		
        //退出融云  false
		if(RongIM.getInstance()!=null) {
			RongIM.getInstance().disconnect(false);
		}
	}
	
	public void startActivity(int index){
		// The chosen row number travels to WebViewActivity under the key "index"; onClick picks
		// the number for each row.
		Bundle bundle=new Bundle();
		bundle.putInt("index", index);
		UIUtils.startActivity(getActivity(), WebViewActivity.class, bundle);
	}


	
	
	/**
	 * Fills the profile header from the gold request; failures leave the previous texts unchanged.
	 */
	JsonHttpResponseHandler mHandler=new JsonHttpResponseHandler(){
		@Override
		public void onSuccess(JSONObject response) {
			//请求成功
			super.onSuccess(response);
			try {
				// Nickname is optional and only set when present; balance and header are read
				// directly, so a missing one throws and stops the remaining updates.
				if(response.has("nickname")&&(response.getString("nickname")!=null)){
					mUser_name.setText(response.getString("nickname"));
				}
				String gold;
				// The fractional part is cut off by text, not rounded: "12.50" becomes "12", and
				// "7" stays "7".
				if(response.getString("balance").contains(".")){
					gold=response.getString("balance").substring(0,response.getString("balance").indexOf("."));
				}else{
					gold=response.getString("balance");
				}		
				mUser_gold.setText(gold);//当前金币
				mUser_lever.setText(response.getString("header"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			//请求失败
				
		}
		
		@Override
		public void onFailure(Throwable error, String content) {
			//请求失败
			
		}
	};	
	
	@Override
	public void onResume() {
		super.onResume();
		// Login state is checked on every resume, so returning from the login screen switches the
		// view without recreating the fragment.
		Boolean isLogin=ValueStorage.getBoolean("isLogin", false);
		if(isLogin){
			mAuth=ValueStorage.getString("auth","");
			EyishengAPI.getUserGold(mAuth, mHandler);
			/**头像*/
			String img_head=ValueStorage.getString("avatar","");
			mHeadView.setTag("settings_head_view");
			InWatchApp.caller.loadBitmaps(mHeadView, img_head, mHeadView, null, "0", "0", "0");
			
			// Logged in: the profile list is shown and the stub is hidden.
			mScrollView.setVisibility(View.VISIBLE);
			mViewStub.setVisibility(View.GONE);
			
		}else{
			
			mScrollView.setVisibility(View.GONE);
			mViewStub.setVisibility(View.VISIBLE);
			
			// The listener is attached again on each logged-out resume; setting the same listener
			// again has no extra effect.
			mLoginButton=(Button)mBaseView.findViewById(R.id.login);
			mLoginButton.setOnClickListener(this);
		}
		
		
	}

	
	@Override
	public void onPause() {
		super.onPause();
		// Flushing on pause writes pending disk-cache entries, guarded because the app singleton
		// may be null.
		if (InWatchApp.caller!=null){
			InWatchApp.caller.fluchCache();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the singleton's outstanding image tasks when this fragment is destroyed.
		if (InWatchApp.caller!=null){
			InWatchApp.caller.cancelAllTasks();
		}

	}
	
	/**
	 * 缓存图片
	 */
	JsonHttpResponseHandler meMessageHandler=new JsonHttpResponseHandler() {
		// Rebuilds the shared slide list and id array from a reply whose code is "0", then starts
		// the bitmap task.
		@Override
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			try{

				String status;
		        String knowledge_id;
		        
		        // Any other or missing code sets status "1", which leaves the shared lists as they
		        // were.
		        if(response.has("code")&&(response.getString("code").equals("0"))){
					status="0";
				}else{
					status = "1";
				}
		        if("0".equals(status)){
		        	JSONArray list;
			        list = new JSONArray(response.getJSONArray("data").toString());
			        
			        // The id array is sized to the reply and filled by index, so knowledge_ids[i]
			        // matches slideImageList.get(i).
			        InWatchApp.knowledge_ids=new String[list.length()];
			        
			        // Cleared before refilling so old slides do not stay ahead of the new ones.
			        InWatchApp.slideImageList.clear();
			        for(int i=0; i<list.length();i++){
			        	
			        	SlideImageInfo sInfo =new SlideImageInfo();  
			        	if(list.getJSONObject(i).has("cropImageUrl"))
			        		sInfo.setCropImageUrl(HttpManager.mTestHostApi+list.getJSONObject(i).getString("cropImageUrl"));
			        	if(list.getJSONObject(i).has("detailImageUrl"))
			        		sInfo.setDetailImageUrl(HttpManager.mTestHostApi+list.getJSONObject(i).getString("detailImageUrl"));
			        	if(list.getJSONObject(i).has("id"))
			        		sInfo.setId(list.getJSONObject(i).getString("id"));
			        	if(list.getJSONObject(i).has("slideType"))
			        		sInfo.setSlideType(list.getJSONObject(i).getString("slideType"));
			        	InWatchApp.slideImageList.add(sInfo);
			        	
						// Slide type "02" gets an id of "activity:" plus the full detail URL;
						// other types use the plain id. An entry without slideType throws here,
						// ending the loop and leaving later ids null.
						if(list.getJSONObject(i).getString("slideType").equals("02")){
							knowledge_id = "activity:" + HttpManager.mTestHostApi
									+ list.getJSONObject(i).getString("detailImageUrl");
						}else{
							knowledge_id = list.getJSONObject(i).getString("id");
						}
						InWatchApp.knowledge_ids[i]=knowledge_id;
					}
		        }
			}catch(JSONException e){
				e.printStackTrace();
			}
	    	 /**
	    	  * 缓存slide图片
	    	  */
			if(InWatchApp.slideImageList!=null){  
				// This runs even when parsing failed, so the task then decodes whatever the list
				// currently holds.
				new AsyncGetKnowlegeInfo().execute(InWatchApp.slideImageList);
	    	}
			
			
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			//请求失败
		}

		@Override
		public void onFailure(Throwable error, String content) {
			//请求失败
		}
	};
	
	/**
	 * 获取知识库对应图片
	 */
	private class  AsyncGetKnowlegeInfo extends AsyncTask<ArrayList<SlideImageInfo>, Integer, Bitmap[]>{
		Bitmap[] bits=null;
		FileDescriptor fileDescriptor = null;
		FileInputStream fileInputStream = null;

		@Override
		protected Bitmap[] doInBackground(ArrayList<SlideImageInfo>... params) {
			// The array length follows the list size, so bitmap i belongs to slide i.
			bits=new Bitmap[params[0].size()];
			Bitmap bitmap=null;
			
			for(int i = 0; i<bits.length; i++){
				// Each item starts clean, so a failed item never reuses the previous one's image.
				bitmap=null;
				fileDescriptor=null;
				try {
					String imageUrl =params[0].get(i).getCropImageUrl();
					String key = InWatchApp.caller.hashKeyForDisk(imageUrl);
					DiskLruCache.Snapshot snapShot = InWatchApp.caller.getmDiskLruCache().get(key);
					// On a cache miss the image is written into entry 0 under the hashed crop URL,
					// then looked up again.
					if (snapShot == null) {
						// 如果没有找到对应的缓存，则准备从网络上请求数据，并写入到本地。
						DiskLruCache.Editor editor = InWatchApp.caller.getmDiskLruCache().edit(key);
						// edit() returns null when another edit of the same key is open, in which
						// case nothing is written and the second lookup may still miss.
						if (editor != null) {
							OutputStream outputStream = editor.newOutputStream(0);
							if(imageUrl.startsWith("file://")){//本地文件，去掉"file://"前缀
								if (InWatchApp.caller.downloadUrlToStreamFromFile(imageUrl.substring(7), outputStream)) {
									editor.commit();
								} else {
									// Aborting discards a partial write, so a failed download
									// leaves no entry for the key.
									editor.abort();
								}
							}else{
								if (InWatchApp.caller.downloadUrlToStream(imageUrl, outputStream)) {
									editor.commit();
								} else {
									editor.abort();
								}
							}
						}
						// 缓存被写入后，再次查找key对应的缓存
						snapShot = InWatchApp.caller.getmDiskLruCache().get(key);
					}
					// The FileInputStream's descriptor lets BitmapFactory decode the cached file
					// twice without reopening it.
					if (snapShot != null) {
						fileInputStream = (FileInputStream) snapShot.getInputStream(0);
						fileDescriptor = fileInputStream.getFD();
					}
					// 将缓存数据解析成Bitmap对象
					if (fileDescriptor != null) {
					BitmapFactory.Options o2 = new BitmapFactory.Options();
					// This first pass reads only the image size into o2 and allocates no bitmap,
					// so the sample size can be chosen before the real decode.
					o2.inJustDecodeBounds = true;
					BitmapFactory.decodeFileDescriptor(fileDescriptor, null, o2);
						// 计算将图片按固定大小进行可不失真压缩后的大小,传入目标的大小
					o2.inSampleSize = InWatchApp.caller.computeSampleSize(o2, -1, 640*1280);
					o2.inJustDecodeBounds = false;
					o2.inInputShareable = true;
					o2.inPurgeable = true;
					o2.inTempStorage = new byte[16 * 1024];
						bitmap= BitmapFactory.decodeFileDescriptor(fileDescriptor, null, o2);
					}
					// When there is no cache entry or decoding gives null, the fail icon is used
					// so the slot still holds an image.
					if (bitmap==null)
						bitmap=BitmapFactory.decodeResource(getResources(), R.mipmap.fail_image_icon);

					bits[i]=bitmap;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			return bits;
		}
		
		@Override
		protected void onPostExecute(Bitmap[] result) {
			super.onPostExecute(result);
			// Runs on the UI thread and publishes the array to the app-wide field other screens
			// read.
			InWatchApp.knowledge_Bitmaps=result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

}
