/*
 * Shows the signed-in user's case photos for the current year, grouped by month, and uploads new
 * photos from the camera or the gallery. Each onResume reads the stored login flag. When signed
 * in, it requests the year's records; mGetHandler parses them by two-digit month into
 * map_caselist, and initData turns those into one year group whose single child row lists the
 * months through MonthAdapter. An upload starts from a button via startActivityForResult;
 * onActivityResult resolves a file path, uploadPic asks for a description, and uploadPatientCase
 * posts it to meHandler, which refetches the list on success. The progress dialog, the upload path
 * and the auth token are fields shared by these callbacks.
 */
package com.lanrovex.app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrovex.app.view.UploadPatientCaseDialog;
import com.Util.ReadPhoneInfo;
import com.Util.UIUtils;
import com.lanrovex.app.utils.Utils;
import com.lanrovex.app.InWatchApp;
import com.lanrovex.app.R;
import com.lanrovex.app.activity.LoginInWatchActivity;
import com.lanrovex.app.activity.SelectDoctorActivity;
import com.lanrovex.app.adapter.MonthAdapter;
import com.lanrovex.app.view.MyListView;
import com.lanrovex.app.view.CaseRec;
import com.lanrovex.app.view.MonthRec;
import com.lanrovex.app.network.EyishengAPI;
import com.lanrovex.app.network.RecordHandler;
import com.wjq.lib.http.JsonHttpResponseHandler;
import com.wjq.lib.ui.view.ConfirmSelectDoctorDialog;
import com.wjq.lib.util.L;
import com.wjq.lib.util.NetUtil;
import com.wjq.lib.util.ToastUtils;
import com.wjq.lib.util.ValueStorage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login state and doctor choice are read from ValueStorage in onResume, not once, so coming back
 * from the login or doctor screens refreshes what is shown.
 */
@SuppressLint("UseSparseArrays")
public class MedicalFragment extends Fragment implements View.OnClickListener{
	
	private Context mContext;
	private View mBaseView;
	private Button btn_upload;
	private Button btn_pictures;
	private TextView mTitle;
	private MonthAdapter monthAdapter;
	private ExpandAdapter year_adapter;
	private ExpandableListView lv_year;
	private ImageView mBackButton;
	private ViewStub mViewStub;
	private Button mLoginButton;
	private LinearLayout mContentView;
	/**
	 * Years shown as list groups; initData only ever adds the current year, so this list holds one
	 * entry.
	 */
	private List<Integer> year_list;
	private List<MonthRec> monthRec_list;
	private List<CaseRec> caselist;
	/**
	 * Month records per year, keyed by the year number stored in year_list, not by group position.
	 */
	private Map<Integer, List<MonthRec>> map_year;
	/**
	 * Parsed records keyed by the two-digit month text, "01" to "12", as used in the server
	 * response.
	 */
	private Map<String, List<CaseRec>> map_caselist;
	private ImageView img_nocontent;
	private LinearLayout ll_loading;
	/**
	 * Year text of the current time; initData parses it with Integer.parseInt, so it must be
	 * numeric.
	 */
	private String currentYear;
	private String doctorId;
	private String doctorName;
	/**
	 * Progress dialog shown while an upload runs; uploadPatientCase replaces it and meHandler
	 * dismisses it.
	 */
	private Dialog dialog= null;
	/**
	 * Set only in onResume; the refetch that meHandler starts after an upload reuses this value,
	 * while uploadPatientCase reads its own local copy.
	 */
	private String mAuth;
	/**
	 * Absolute path of the file the camera was told to write in startCamera2; onActivityResult
	 * uploads this path for request code 800 because that result carries no path.
	 */
	private String theLarge;
	/**
	 * Uri of a MediaStore row made by startCamera; getPicOriginaPath queries it when a result
	 * intent has no data.
	 */
	private Uri photoUri = null;
	/**
	 * Path of the picture being uploaded, kept so meHandler can delete a camera copy once the
	 * upload succeeds.
	 */
	private String uploadingPic;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		mBaseView = inflater.inflate(R.layout.fragment_medical, null);
		currentYear = Utils.getFormatYear(System.currentTimeMillis());
		initView();
		
		// The launch record sends 2 when signed in and 1 otherwise; the two button handlers below
		// always send 2.
		int flag_islogin;
		if(ValueStorage.getBoolean("isLogin", false)){
			flag_islogin = 2;
		}else{
			flag_islogin = 1;
		}
		//初始化应用调用日志
		EyishengAPI.record(ReadPhoneInfo.getInfo(), ReadPhoneInfo.getDeviceInfo(getActivity()), 10, 
				1, ValueStorage.getString("user_name"), flag_islogin, 1, "05", "0024",
				ReadPhoneInfo.getTimeStemp(),
				new RecordHandler(getActivity()));
		
		return mBaseView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling the shared caller's tasks stops outstanding requests whose handlers would
		// otherwise reach this fragment after it is destroyed.
		lv_year = null;
		year_adapter = null;
		btn_upload = null;
		btn_pictures = null;
		if(InWatchApp.caller != null){
			InWatchApp.caller.cancelAllTasks();
		} 
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Boolean isLogin = ValueStorage.getBoolean("isLogin", false);
		doctorId = ValueStorage.getString("doctor_id");
		doctorName = ValueStorage.getString("doctor_name");
		// Signed in: the content is shown and the year is fetched again on every resume. If no
		// doctor is stored, the empty image and a prompt to pick a doctor appear, but the fetch
		// still runs.
		if(isLogin){
			mContentView.setVisibility(View.VISIBLE);
			mViewStub.setVisibility(View.GONE);
			if(doctorId == null || doctorName == null || doctorId.equals("") || doctorName.equals("")) {
				img_nocontent.setVisibility(View.VISIBLE);
				showSelectDocDialog();
			}
			ll_loading.setVisibility(View.VISIBLE);
			// Kept in the field so the post-upload refetch in meHandler sends the same token.
			mAuth = ValueStorage.getString("auth", "");
			EyishengAPI.getDesPhoto(mAuth, currentYear, mGetHandler);
			
		}else{
			// Signed out: making the stub visible inflates its layout, which is why the login
			// button can be found only after this call.
			ll_loading.setVisibility(View.GONE);
			mContentView.setVisibility(View.GONE);
			mViewStub.setVisibility(View.VISIBLE);
			mLoginButton = (Button)mBaseView.findViewById(R.id.login);
			mLoginButton.setOnClickListener(this);
		}
	}
	
	/**
	 * The positive choice hides the empty image and opens the doctor picker; the negative one only
	 * closes. This local dialog is separate from the upload progress field of the same name.
	 */
	private void showSelectDocDialog() {
		ConfirmSelectDoctorDialog dialog = new ConfirmSelectDoctorDialog(getActivity(), R.style.MyDialog, "您还未选择医生", new ConfirmSelectDoctorDialog.OnCustomDialogListener() {
			
			@Override
			public void setPositiveButton() {
				img_nocontent.setVisibility(View.GONE);
				UIUtils.startActivity(getActivity(), SelectDoctorActivity.class);
			}

			@Override
			public void setNegativeButton() {}
		});
		dialog.show();
		
	}

	/**
	 * Looks views up in mBaseView, so it must run after inflation in onCreateView. Each of the two
	 * buttons first sends a usage record, then opens the camera or the gallery.
	 */
	private void initView() {
		caselist = new ArrayList<CaseRec>();
		map_caselist = new HashMap<String, List<CaseRec>>();
		btn_pictures = (Button) mBaseView.findViewById(R.id.btn_pictures);
		btn_upload = (Button) mBaseView.findViewById(R.id.btn_upload);
		mViewStub = (ViewStub)mBaseView.findViewById(R.id.viewStub);
		mContentView = (LinearLayout)mBaseView.findViewById(R.id.content_ll);
		lv_year = (ExpandableListView) mBaseView.findViewById(R.id.lv_year);
		mTitle = (TextView) mBaseView.findViewById(R.id.text_title);
		mBackButton = (ImageView) mBaseView.findViewById(R.id.img_btback);
		img_nocontent = (ImageView) mBaseView.findViewById(R.id.img_nocontent);
		ll_loading = (LinearLayout) mBaseView.findViewById(R.id.ll_loading);
		mTitle.setText("病历");
		mBackButton.setVisibility(View.GONE);
		btn_pictures.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EyishengAPI.record(ReadPhoneInfo.getInfo(), ReadPhoneInfo.getDeviceInfo(getActivity()), 10, 
						1, ValueStorage.getString("user_name"), 2, 1, "05", "0026",
						ReadPhoneInfo.getTimeStemp(),
						new RecordHandler(getActivity()));
				startCamera2();
			}
		});
		btn_upload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EyishengAPI.record(ReadPhoneInfo.getInfo(), ReadPhoneInfo.getDeviceInfo(getActivity()), 10, 
						1, ValueStorage.getString("user_name"), 2, 1, "05", "0025",
						ReadPhoneInfo.getTimeStemp(),
						new RecordHandler(getActivity()));
				startPhoto();
			}
		});
		
	}

	/**
	 * Flushes the shared caller's cache each time the fragment leaves the foreground.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if(InWatchApp.caller != null){
			InWatchApp.caller.fluchCache();
		} 
	}

	/**
	 * Two-level list: each year is a group, and each group has exactly one child row that embeds a
	 * MonthAdapter list of that year's months.
	 */
	public class ExpandAdapter extends BaseExpandableListAdapter {
		private LayoutInflater mInflater;
		private Context ctx;

		public ExpandAdapter(Context context) {
			// With a null context mInflater stays null and the first inflation would throw;
			// initData passes getActivity() only after checking it.
			if (context != null) {
				ctx = context;
				mInflater = LayoutInflater.from(ctx);
			}
		}

		@Override
		public Object getGroup(int groupPosition) {
			return year_list.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return year_list.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.year_item, null);
			}

			TextView tv_year = (TextView) convertView
					.findViewById(R.id.tv_year_text);

			// The group label is the year number followed by the 年 character.
			tv_year.setText(String.valueOf(year_list.get(groupPosition)) + "年");
			return convertView;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return map_year.get(groupPosition).get(childPosition);

		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// The month list and its MonthAdapter are built only for a new row view; a recycled
			// row keeps the adapter it was made with. Rendering a row also hides the empty image.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.year_month_item, null);
				MyListView lv_month = (MyListView) convertView
						.findViewById(R.id.lv_month);

				monthAdapter = new MonthAdapter(
						map_year.get(year_list.get(groupPosition)), ctx,
						lv_month);
				lv_month.setAdapter(monthAdapter);
				img_nocontent.setVisibility(View.GONE);
			}

			return convertView;

		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// One child per group: all months of a year sit in one nested list rather than one
			// child each.
			return 1;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are positions; initData installs a new adapter on each fetch, so positions do
			// not shift under one adapter.
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}
	
	/**
	 * 跳转到相机
	 */
	private void startCamera() {
		// Inserts a MediaStore row titled with a timestamp and points the camera at it, keeping
		// the Uri in photoUri.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		SimpleDateFormat timeStampFormat = new SimpleDateFormat(
				"yyyy_MM_dd_HH_mm_ss");
		String filename = timeStampFormat.format(new Date());
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, filename);
		photoUri = getActivity().getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri); // action is capture
		startActivityForResult(intent, 800);
	}
	
	/**
	 * Writes the capture under lanrovex/Camera on mounted external storage, otherwise in the app's
	 * files directory; meHandler's delete rule matches only the first location.
	 */
	private void startCamera2(){
		String savePath = "";
		// 判断SD卡是否可用
		String sDStateString = android.os.Environment.getExternalStorageState();
		if (sDStateString.equals(android.os.Environment.MEDIA_MOUNTED)) {
			savePath = android.os.Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/lanrovex/Camera/";
			File savedir = new File(savePath);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			// 没有SD卡时使用内部存储
			savePath = getActivity().getFilesDir().getPath() + "/";
		}
		if (savePath.trim() == null) {
			Toast.makeText(getActivity(), "无法保存照片，请检查SD卡是否挂载",
					Toast.LENGTH_SHORT).show();
		} else {
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy_MM_dd_HH_mm_ss");
			// Names are timestamps to the second, so two captures within one second would get the
			// same file name.
			String fileName = format.format(new Date()) + ".jpg";
			File out = new File(savePath, fileName);
			Uri uri = Uri.fromFile(out);
			theLarge = savePath + fileName;// 该照片的绝对路径
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, 800);
		}
		
	}
	
	public void startPhoto() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");// 相片类型
		startActivityForResult(intent, 900);
	}

	/**
	 * 回调方法
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled; a cancelled pick or capture does nothing. Code 900
		// (gallery) resolves a path through the content resolver, and code 800 (camera) uses the
		// path chosen before launch.
		if (900 == requestCode
				&& resultCode == Activity.RESULT_OK) {
			getPicOriginaPath(data);
		}else if(800 == requestCode && resultCode == Activity.RESULT_OK){
			uploadPic(theLarge);
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 获取原图路径
	 */
	public void getPicOriginaPath(Intent data) {
		// Resolves the picked image to a file path through the MediaStore DATA column, preferring
		// the intent's Uri and falling back to photoUri. A null cursor, a missing column or any
		// other exception ends in the not-found toast.
		Uri originalUri = null; //获得图片的uri 
		String uploadPic_path = "";
		try {
			// 如果数据或者拍照返回的数据 有
			if (null != data && (null != data.getData())) {
				originalUri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				// managedQuery leaves closing the cursor to the activity.
				Cursor cursor = getActivity().managedQuery(originalUri, proj, null, null, null); 
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA); 
				//将光标移至开头 ，这个很重要，不小心很容易引起越界 
				cursor.moveToFirst(); 
				//最后根据索引值获取图片路径  
				uploadPic_path = cursor.getString(column_index); 
				uploadPic(uploadPic_path);
				return;
			} else if (photoUri != null) {
				//获得图片的uri 
				originalUri = photoUri;
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = getActivity().managedQuery(originalUri, proj, null, null, null); 
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA); 
				//将光标移至开头 ，这个很重要，不小心很容易引起越界 
				cursor.moveToFirst(); 
				//最后根据索引值获取图片路径  
				uploadPic_path = cursor.getString(column_index); 
				uploadPic(uploadPic_path);
				return;
			}
		} catch (Exception e) {
			Toast.makeText(getActivity(), "本地无法找到该图片！", Toast.LENGTH_SHORT).show();
			return;
		}
		// Reached only when the intent carries no Uri and photoUri is null.
		if (photoUri == null) {
			Toast.makeText(getActivity(), "本地无法找到该图片！", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * A null path only shows the not-found toast. Otherwise a description dialog offers five
	 * buttons; each uploads the same picture with the text it receives, and null or empty text
	 * sends nothing.
	 */
	public void uploadPic(final String picuri){
		if(picuri == null){
			Toast.makeText(getActivity(), "本地无法找到该图片！", Toast.LENGTH_SHORT).show();
		}else{
			UploadPatientCaseDialog dialog = new UploadPatientCaseDialog(getActivity(), R.style.MyDialog, new UploadPatientCaseDialog.OnCustomDialogListener() {

				@Override
				public void setPositiveButton(String content) {
					if(content != null && !content.equals("")){
						uploadPatientCase(picuri,content);
					}
				}

				@Override
				public void setFirstButton(String content) {
					if(content != null && !content.equals("")){
						uploadPatientCase(picuri,content);
					}
				}

				@Override
				public void setSecondButton(String content) {
					if(content != null && !content.equals("")){
						uploadPatientCase(picuri,content);
					}
				}

				@Override
				public void setThirdButton(String content) {
					if(content != null && !content.equals("")){
						uploadPatientCase(picuri,content);
					}
				}

				@Override
				public void setFourButton(String content) {
					if(content != null && !content.equals("")){
						uploadPatientCase(picuri,content);
					}
				}
			});
			dialog.show();
		}
	}
	
	/**
	 * Without a network only a toast appears. Otherwise any earlier progress dialog is closed and
	 * the shared caller's cache is flushed and its tasks cancelled before the upload is sent.
	 * uploadingPic is recorded for meHandler.
	 */
	public void uploadPatientCase(String picuri, String content){
		Boolean isNetWork = NetUtil.isNetworkAvailable(getActivity());
		if (isNetWork) {
			String mAuth = ValueStorage.getString("auth","");
			
			if(dialog != null){
				dialog.dismiss();
			}
			if(InWatchApp.caller != null){
				InWatchApp.caller.fluchCache();
				InWatchApp.caller.cancelAllTasks();
			} 
			dialog = ToastUtils.showToastDialogNoClose(getActivity(), "正在上传", 1, true);
			uploadingPic = picuri;
			EyishengAPI.uploadDesPhoto(mAuth,picuri,content,meHandler);
			
		} else {
			Toast.makeText(getActivity(), "网络不可用", Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	/**
	 * 上传完毕后的状态提示
	 */
	public void doUploadFinish(String status,String url) {
		Toast.makeText(getActivity(), status + url, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Handles the year listing. Code 200 parses the list, and 202 means the token was rejected, so
	 * the user is logged out. Any other code or a failure hides the spinner and shows the empty
	 * image.
	 */
	JsonHttpResponseHandler mGetHandler = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(JSONObject response) {
			L.et("response", response.toString());
			super.onSuccess(response);
			try {
				int code = response.getInt("code");
				if (code == 200) {
					// A count of zero shows the empty state first; parsing then carries on with
					// whatever "list" holds.
					if(response.getInt("count") == 0){
						ll_loading.setVisibility(View.GONE);
						img_nocontent.setVisibility(View.VISIBLE);
					}
					JSONObject month = response.getJSONObject("list");
					L.et("month", month.toString());
					String currentMonth;
					// Months are probed as text: i=3 gives "03" and i=11 gives "11".
					for(int i = 1;i<13;i++){
						if(i>9){
							currentMonth = i+"";
						}else{
							currentMonth = "0"+i;
						}
						if(month.has(currentMonth)){
							// A new list per month, so on a refetch each month present in the
							// response replaces its entry rather than adding to it.
							caselist = new ArrayList<CaseRec>();
							JSONArray month_list = month.getJSONArray(currentMonth);
							for(int y = 0; y<month_list.length(); y++){
								JSONObject special_month = month_list.getJSONObject(y);
								CaseRec caserec = new CaseRec();
								caserec.setId(special_month.getString("id"));
								// Each record needs id, images.url, small.url, inputtime and
								// description. A missing key throws JSONException, which stops
								// parsing and skips initData.
								caserec.setImages(special_month.getJSONObject("images").getString("url"));
								caserec.setThumbImages(special_month.getJSONObject("small").getString("url"));
								caserec.setInputTime(special_month.getString("inputtime"));
								caserec.setDescription(special_month.getString("description"));
								caselist.add(caserec);
								Log.e("222222", "-----------------id == "+special_month.getString("id"));
							}
							map_caselist.put(currentMonth, caselist);
						}
					}
					initData();
					
				}else if(code == 202){
					Toast.makeText(getActivity(), "用户验证失败，请重新登陆！", Toast.LENGTH_SHORT).show();
					InWatchApp.exitLogin(getActivity());
				}else{
					Toast.makeText(getActivity(), "获取病历失败！", Toast.LENGTH_SHORT).show();
					ll_loading.setVisibility(View.GONE);
					img_nocontent.setVisibility(View.VISIBLE);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onFailure(Throwable error, JSONObject response) {
			Toast.makeText(getActivity(), "获取病历失败！", Toast.LENGTH_SHORT).show();
			ll_loading.setVisibility(View.GONE);
			img_nocontent.setVisibility(View.VISIBLE);
		}

		@Override
		public void onFailure(Throwable error, String response) {
			// The text variant shows the raw response body as the toast.
			Toast.makeText(getActivity(), response, Toast.LENGTH_SHORT).show();
			ll_loading.setVisibility(View.GONE);
			img_nocontent.setVisibility(View.VISIBLE);
		}
	};
	
	JsonHttpResponseHandler meHandler = new JsonHttpResponseHandler() {
		
		@Override
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			if(dialog != null){
				dialog.dismiss();
			}
			try {
				// getString also returns numeric codes as text, so 200 and "200" both pass. A
				// missing "code", or a failure without "message", is reported as a failed upload.
				String code = response.getString("code");
				if(!code.equals("200")){
					Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_SHORT).show();
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				doUploadFinish("上传失败","");
				return;
			}
			// Only photos written by startCamera2 live under this folder, and one is deleted only
			// once its upload has succeeded. Images picked from the gallery are never deleted here.
			if(uploadingPic != null && uploadingPic.contains("/lanrovex/Camera/")){
				File file = new File(uploadingPic);
				file.delete();
			}
			// Fetches the year again so the new picture appears, using the mAuth field set in
			// onResume.
			EyishengAPI.getDesPhoto(mAuth,currentYear,mGetHandler);
			doUploadFinish("上传成功","");
		}

		@Override
		public void onFailure(Throwable error, JSONObject response) {
			if(dialog != null){
				dialog.dismiss();
			}
			doUploadFinish("上传失败","");
		}

		@Override
		public void onFailure(Throwable error, String result) {
			if(dialog != null){
				dialog.dismiss();
			}
			doUploadFinish("上传失败","");
		}
	};
	
	/**
	 * Rebuilds year_list and map_year for the current year only, folding each month's records into
	 * one MonthRec. Months are walked in order, so monthRec_list is in ascending month order.
	 */
	private void initData(){
		year_list = new ArrayList<Integer>();
		map_year = new HashMap<Integer, List<MonthRec>>();
		int year = Integer.parseInt(currentYear);
		year_list.add(year);
		monthRec_list = new ArrayList<MonthRec>();
		String currentMonth;
		for(int i = 1;i<13;i++){
			if(i>9){
				currentMonth = i+"";
			}else{
				currentMonth = "0"+i;
			}
			if(map_caselist.containsKey(currentMonth)){
				List<CaseRec> list = new ArrayList<CaseRec>();
				list = map_caselist.get(currentMonth);
				ArrayList<String> pic_list = new ArrayList<String>();
				ArrayList<String> thumb_pic_list = new ArrayList<String>();
				ArrayList<String> pic_name = new ArrayList<String>();
				MonthRec monthRec = new MonthRec();
				for(int y =0;y<list.size();y++){
					// Month and upload time are set again for every record, so the last record's
					// value is what remains; the text from Utils.getFormatYearTimeString must
					// parse as an int.
					String uploadMonth = Utils.getFormatYearTimeString(list.get(y).getInputTime());
					pic_list.add(list.get(y).getImages());
					pic_name.add(list.get(y).getDescription());
					thumb_pic_list.add(list.get(y).getThumbImages());
					monthRec.setMonth(Integer.parseInt(uploadMonth));
					monthRec.setName(pic_name);
					monthRec.setUploadTime(year+"-"+uploadMonth);
					monthRec.setPic_list(pic_list);
					monthRec.setThumb_pic_list(thumb_pic_list);
				}
				// A month whose array is empty still adds a MonthRec with none of its fields set.
				monthRec_list.add(monthRec);
			}
		}
		map_year.put(year, monthRec_list);
		
		// A response can arrive after the fragment is detached; the data is then built but no
		// adapter is attached.
		if(getActivity() != null){
			year_adapter = new ExpandAdapter(getActivity());
			lv_year.setAdapter(year_adapter);
			// Group 0, the only group, is opened at once and its expand indicator is removed.
			lv_year.expandGroup(0);
			lv_year.setGroupIndicator(null);
			ll_loading.setVisibility(View.GONE);
			img_nocontent.setVisibility(View.GONE);
		}
	}

	/**
	 * Only the login button, wired in onResume, is routed here.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		case R.id.login:
			UIUtils.startActivity(getActivity(), LoginInWatchActivity.class);
			break;
		}
		
	}
}
