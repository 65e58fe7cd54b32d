/*
 * Shows the user's uploaded case photos for the current year, grouped by month, and lets the user
 * add new ones from the camera or the gallery. onCreateView reads the stored auth token and
 * requests the year's records. mGetHandler parses them into map_caselist, keyed by two-digit
 * month, and initData folds those into one MonthRec per month for ExpandAdapter. A chosen or
 * captured image is resolved to a file path, named through UploadPatientCaseDialog and sent by
 * uploadPatientCase. meHandler then closes the progress dialog and, unless the server returns a
 * non-200 code, requests the list again so the display refreshes.
 */
package com.lanrovex.app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrovex.app.InWatchApp;
import com.lanrovex.app.R;
import com.lanrovex.app.network.EyishengAPI;
import com.lanrovex.app.utils.Utils;
import com.lanrovex.app.view.CaseRec;
import com.lanrovex.app.view.MonthAdapter;
import com.lanrovex.app.view.MonthRec;
import com.lanrovex.app.view.MyListView;
import com.lanrovex.app.view.UploadPatientCaseDialog;
import com.wjq.lib.http.JsonHttpResponseHandler;
import com.wjq.lib.util.NetUtil;
import com.wjq.lib.util.ToastUtils;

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
 *
 * 动态
 */
@SuppressLint("UseSparseArrays")
public class DynamicFragment extends Fragment{
	private Context mContext;
	/** 根view */
	private View mBaseView;
	private Button btn_pictures;
	/** 上传 */
	private Button btn_upload;
	private ExpandableListView lv_year;
	private ExpandAdapter year_adapter;
	/**
	 * Records of the month being parsed; mGetHandler gives each month it finds a fresh list, so
	 * each map entry keeps its own list.
	 */
	private List<CaseRec> caselist;
	/**
	 * Case records keyed by two-digit month string such as "03", written by mGetHandler and read
	 * by initData; entries are added or replaced but never removed.
	 */
	private Map<String, List<CaseRec>> map_caselist;
	/**
	 * Adapter of the most recently built child view; its caller is flushed or cancelled on pause,
	 * on destroy and before an upload.
	 */
	private MonthAdapter monthAdapter;
	/**
	 * Years shown as groups in lv_year; initData puts only the current year in it.
	 */
	private List<Integer> year_list;
	/**
	 * Month summaries per year, looked up by ExpandAdapter through the values in year_list.
	 */
	private Map<Integer, List<MonthRec>> map_year;
	private List<MonthRec> monthRec_list;
	/** 获取当前年份 */
	private String currentYear;
	/**
	 * Opened on the "user" preferences file, which supplies the auth token.
	 */
	private SharedPreferences sp;
	/**
	 * Token read once in onCreateView and reused by the refresh in meHandler.
	 */
	private String mAuth;
	private TextView mTitle;
	private ImageView mBackButton;
	/**
	 * Progress dialog of the running upload, kept in a field so meHandler can close it whatever
	 * the outcome.
	 */
	private Dialog dialog = null;
	/** 拍照路径 */
	Uri photoUri = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		mBaseView = inflater.inflate(R.layout.fragment_dynamic, null);
		// 读取本地缓存
		sp = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
		// 获取当前年份
		currentYear = Utils.getFormatYear(System.currentTimeMillis());
		initView();
		mAuth = sp.getString("auth", "");
		// The reply arrives asynchronously in mGetHandler; until initData runs, lv_year has no
		// adapter.
		EyishengAPI.getDesPhoto(mAuth, currentYear, mGetHandler);
		return mBaseView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		lv_year = null;
		year_adapter = null;
		btn_upload = null;
		btn_pictures = null;
		// monthAdapter exists only once a child view has been built, hence the null checks before
		// cancelling its caller's tasks.
		if (monthAdapter != null && monthAdapter.caller != null) {
			monthAdapter.caller.cancelAllTasks();
		}
	}

	private void initView() {
		caselist = new ArrayList<CaseRec>();
		map_caselist = new HashMap<String, List<CaseRec>>();
		btn_pictures = (Button) mBaseView.findViewById(R.id.btn_pictures);
		btn_upload = (Button) mBaseView.findViewById(R.id.btn_upload);
		lv_year = (ExpandableListView) mBaseView.findViewById(R.id.lv_year);
		
		mTitle = (TextView) mBaseView.findViewById(R.id.text_title);
		mBackButton = (ImageView) mBaseView.findViewById(R.id.img_btback);
		mTitle.setText("病历");
		mBackButton.setVisibility(View.GONE);
		
		btn_pictures.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startCamera();
			}
		});
		btn_upload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startPhoto();
			}
		});
	}

	/**
	 * 启动相机获取图片
	 */
	private void startCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The timestamp only titles the new MediaStore entry; the camera writes to photoUri, which
		// getPicOriginaPath falls back on when the result intent carries no data.
		SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		String filename = timeStampFormat.format(new Date());
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, filename);
		photoUri = getActivity().getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(intent, 800);
	}
	
	/**
	 * 获取相册图片
	 */
	public void startPhoto() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(intent, 900);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both request codes, 900 from the gallery and 800 from the camera, resolve the image the
		// same way; cancelled results are ignored.
		if (900 == requestCode && resultCode == Activity.RESULT_OK) {
			getPicOriginaPath(data);
		} else if (800 == requestCode && resultCode == Activity.RESULT_OK) {
			getPicOriginaPath(data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 获取图片的真实路径
	 */
	public void getPicOriginaPath(Intent data) {
		Uri originalUri = null;
		try {
			String filePath = null;
			// A URI returned in the result intent takes priority and is queried for its DATA
			// column to get a file path.
			if (data != null && data.getData() != null) {
				originalUri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = getActivity().managedQuery(originalUri, proj, null, null, null);
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				filePath = cursor.getString(column_index);
				uploadPic(filePath);
				return;
			} 
			// Without a result URI, the output URI created in startCamera is queried instead.
			if (originalUri == null && photoUri != null) {
				originalUri = photoUri;
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = getActivity().managedQuery(originalUri, proj, null, null,null);
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				filePath = cursor.getString(column_index);
				uploadPic(filePath);
			}
		} catch (Exception e) {
			// Any failure while querying, such as a null cursor or a missing column, ends here
			// with a not-found message.
			Toast.makeText(getActivity(), "本地无法找到该图片！", 2000).show();
			return;
		}
		// Reached after the photoUri branch or when neither URI was available; the message appears
		// only in the second case, since the first needs a non-null photoUri.
		if (photoUri == null) {
			Toast.makeText(getActivity(), "本地无法找到该图片！", 2000).show();
		}
	}
	
	/**上传图片*/
	public void uploadPic(final String picuri) {
		if (picuri == null) {
			Toast.makeText(getActivity(), "本地无法找到该图片！", 2000).show();
		} else {
			// Each of the dialog's five buttons uploads the same picture under the name it passes;
			// a null or empty name uploads nothing.
			final UploadPatientCaseDialog dialog = new UploadPatientCaseDialog(getActivity(), R.style.MyDialog, new UploadPatientCaseDialog.OnCustomDialogListener() {
				
				@Override
				public void setThirdButton(String name) {
					if ((name != null) && (!name.equals(""))) {
						uploadPatientCase(picuri, name);
					}
				}
				
				@Override
				public void setSecondButton(String name) {
					if ((name != null) && (!name.equals(""))) {
						uploadPatientCase(picuri, name);
					}
				}
				
				@Override
				public void setPositiveButton(String name) {
					if ((name != null) && (!name.equals(""))) {
						uploadPatientCase(picuri, name);
					}
				}
				
				@Override
				public void setFourButton(String name) {
					if ((name != null) && (!name.equals(""))) {
						uploadPatientCase(picuri, name);
					}
				}
				
				@Override
				public void setFirstButton(String name) {
					if ((name != null) && (!name.equals(""))) {
						uploadPatientCase(picuri, name);
					}
				}
			});
			dialog.show();
		}
	}
	
	/** 上传病例 */
	public void uploadPatientCase(String picuri, String name) {
		if (NetUtil.isNetworkAvailable(getActivity())) {
			String mAuth = sp.getString("auth", "");
			// Closes any earlier progress dialog before the field is replaced by a new one.
			if (dialog != null) {
				dialog.dismiss();
			}
			// Flushes and stops the month list's work before the upload starts.
			if (monthAdapter != null && monthAdapter.caller != null) {
				monthAdapter.caller.fluchCache();
				monthAdapter.caller.cancelAllTasks();
			}
			dialog = ToastUtils.showToastDialogNoClose(getActivity(), "正在上传", 1, true);
			// The server's reply is handled by meHandler.
			EyishengAPI.uploadDesPhoto(mAuth, picuri, name, meHandler);
		} else {
			Toast.makeText(getActivity(), getResources().getString(R.string.network_not_available), 2000).show();
		}
	}

	/**
	 * 上传完成后结果显示
	 * @param status 返回状态
	 */
	public void doUploadFinish(String status, String url) {
		Toast.makeText(getActivity(), status + url, Toast.LENGTH_LONG).show();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Rebuilt on each call, so the view shows only the current year and the months present in
		// map_caselist.
		year_list = new ArrayList<Integer>();
		map_year = new HashMap<Integer, List<MonthRec>>();
		int year = Integer.parseInt(currentYear);
		year_list.add(year);
		monthRec_list = new ArrayList<MonthRec>();
		// Months run 1 to 12 and are zero-padded to match the keys written by mGetHandler: 4
		// becomes "04", while 10 stays "10".
		for (int i = 1; i < 13; i++) {
			String currentMonth;
			if (i > 9) {
				currentMonth = String.valueOf(i);
			} else {
				currentMonth = "0" + String.valueOf(i);
			}
			if (map_caselist.containsKey(currentMonth)) {
				List<CaseRec> list = new ArrayList<CaseRec>();
				list = map_caselist.get(currentMonth);
				ArrayList<String> pic_list = new ArrayList<String>();
				ArrayList<String> pic_name = new ArrayList<String>();
				MonthRec monthRec = new MonthRec();
				// One MonthRec gathers every image URL and description of the month in record
				// order; month and upload time are reset for each record, so the last record
				// decides them. If the formatted input time is "05", month becomes 5 and
				// uploadTime becomes the year followed by "-05"; a non-numeric value would fail
				// the parse.
				for (int y = 0; y < list.size(); y++) {
					String uploadMonth = Utils.getFormatYearTimeString(list.get(y).getInputTime());
					pic_list.add(list.get(y).getImages());
					pic_name.add(list.get(y).getDescription());
					monthRec.setMonth(Integer.parseInt(uploadMonth));
					monthRec.setName(pic_name);
					monthRec.setUploadTime(year + "-" + uploadMonth);
					monthRec.setPic_list(pic_list);
				}
				monthRec_list.add(monthRec);
			}
		}
		map_year.put(year, monthRec_list);
		// The reply may arrive after the fragment has detached, in which case no adapter is set.
		if (getActivity() != null) {
			year_adapter = new ExpandAdapter(getActivity());
			try {
				lv_year.setAdapter(year_adapter);
				// Group 0 always exists because year_list holds the current year.
				lv_year.expandGroup(0);
				lv_year.setGroupIndicator(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Expects data.list to be an object keyed by two-digit month, each key holding an array of
	 * records with id, images.url, inputtime and description.
	 */
	JsonHttpResponseHandler mGetHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			try {
				// Code 200 parses and redraws; 202 means the token was rejected and logs the user
				// out; any other code or a parse error changes nothing.
				if (response.getInt("code") == 200) {
					JSONObject month = response.getJSONObject("data").getJSONObject("list");
					for (int i = 1; i < 13; i++) {
						String currentMonth;
						if (i > 9) {
							currentMonth = String.valueOf(i);
						} else {
							currentMonth = "0" + String.valueOf(i);
						}
						if (month.has(currentMonth)) {
							caselist = new ArrayList<CaseRec>();
							JSONArray monthArray = month.getJSONArray(currentMonth);
							for (int y = 0; y < monthArray.length(); y++) {
								JSONObject obj = monthArray.getJSONObject(y);
								CaseRec rec = new CaseRec();
								rec.setId(obj.getString("id"));
								rec.setImages(obj.getJSONObject("images").getString("url"));
								rec.setInputTime(obj.getString("inputtime"));
								rec.setDescription(obj.getString("description"));
								caselist.add(rec);
							}
							map_caselist.put(currentMonth, caselist);
						}
					}
					initData();
				} else if (response.getInt("code") == 202) {
					Toast.makeText(getActivity(), "用户验证失败，请重新登陆！", Toast.LENGTH_SHORT).show();
					InWatchApp.exitLogin(getActivity());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Network failures leave the current list as it is.
		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {

		}

		@Override
		public void onFailure(Throwable error, String content) {

		}
	};

	JsonHttpResponseHandler meHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			if (dialog != null) {
				dialog.dismiss();
			}
			try {
				// Here the code is compared as a string; a non-200 code shows the server's message
				// and skips the refresh.
				if (!response.getString("code").equals("200")) {
					Toast.makeText(getActivity(), response.getString("message"),Toast.LENGTH_SHORT).show();
					return;
				} else {
					JSONObject data = response.getJSONObject("data");
					String photo = data.getString("avatar");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A JSONException is only logged, after which control still reaches this refresh and
			// the success message.
			EyishengAPI.getDesPhoto(mAuth, currentYear, mGetHandler);
			doUploadFinish("上传成功", "");
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			// Both failure callbacks close the progress dialog and report failure without
			// refreshing.
			if (dialog != null) {
				dialog.dismiss();
			}
			doUploadFinish("上传失败", "");
		}

		@Override
		public void onFailure(Throwable error, String content) {
			if (dialog != null) {
				dialog.dismiss();
			}
			doUploadFinish("上传失败", "");
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		// The month adapter caller's cache is flushed each time the fragment pauses.
		if (monthAdapter != null && monthAdapter.caller != null) {
			monthAdapter.caller.fluchCache();
		}
	}

	/**
	 * 年月填充器
	 */
	public class ExpandAdapter extends BaseExpandableListAdapter {
		/**
		 * Shows each year of year_list as a group with exactly one child, whose view holds a
		 * MyListView of that year's MonthRec entries.
		 */
		private Context ctx;
		private LayoutInflater mInflater;
		public ExpandAdapter(Context context) {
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
		public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
			// A recycled group view only has its label reset, for example the year followed by 年.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.year_item, null);
			}
			TextView tv_year = (TextView) convertView
					.findViewById(R.id.tv_year_text);
			tv_year.setText(String.valueOf(year_list.get(groupPosition)) + "年");
			return convertView;
		}
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return map_year.get(year_list.get(groupPosition)).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// The month list is built only when no view is recycled, and each build replaces the
			// monthAdapter field.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.year_month_item, null);
				MyListView lv_month = (MyListView) convertView
						.findViewById(R.id.lv_month);
				monthAdapter = new MonthAdapter(map_year.get(year_list
						.get(groupPosition)), ctx, lv_month);
				lv_month.setAdapter(monthAdapter);
			}
			return convertView;
		}
		@Override
		public int getChildrenCount(int groupPosition) {
			// One child per year; months are rows inside that child's list, not separate children.
			return 1;
		}
		@Override
		public boolean hasStableIds() {
			return true;
		}
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}
}
