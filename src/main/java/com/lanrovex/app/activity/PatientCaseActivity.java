/*
 * Shows the signed-in user's uploaded medical-record photos for the current year and lets them add
 * more from the camera or the gallery. On create it requests the year's photos; mGetHandler parses
 * them per month into map_caselist, and initData turns that map into one year group for the
 * ExpandAdapter. An upload goes from startCamera or startPhoto through onActivityResult and
 * getPicOriginaPath to the name dialog in uploadPic, then to uploadPatientCase. After a successful
 * upload, meHandler fetches the year again so the list refreshes. The fields dialog, photoUri,
 * currentYear and mAuth are shared across these steps.
 */
package com.lanrovex.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrovex.app.view.UploadPatientCaseDialog;
import com.Util.UIUtils;
import com.lanrovex.app.utils.Utils;
import com.lanrovex.app.InWatchApp;
import com.lanrovex.app.R;
import com.lanrovex.app.adapter.MonthAdapter;
import com.lanrovex.app.view.MyListView;
import com.lanrovex.app.view.CaseRec;
import com.lanrovex.app.view.MonthRec;
import com.lanrovex.app.network.EyishengAPI;
import com.umeng.analytics.MobclickAgent;
import com.wjq.lib.http.JsonHttpResponseHandler;
import com.wjq.lib.util.NetUtil;
import com.wjq.lib.util.ToastUtils;
import com.wjq.lib.util.ValueStorage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class PatientCaseActivity extends Activity {
	private TextView mTitle;
	private ImageView mBackButton;
	private ExpandableListView lv_year;// 年份数据列表
	private ExpandAdapter year_adapter;// 数据适配器
	private List<Integer> year_list;// 年份数据
	/**
	 * Year to month records for that year. initData only ever puts one key, the current year.
	 */
	private Map<Integer, List<MonthRec>> map_year;
	private List<MonthRec> monthRec_list;// 月份数据
	private Button btn_upload;// 上传数据按钮
	private Button btn_pictures;// 拍照上传按钮
	private List<CaseRec> caselist;
	/**
	 * Two-digit month key, such as "03" or "11", to that month's records. It is filled by
	 * mGetHandler and never cleared, so a month missing from a later reply keeps its earlier
	 * records.
	 */
	private Map<String, List<CaseRec>> map_caselist;
	private Dialog dialog = null;// 上传对话框
	/**
	 * Target of the last camera capture. It is read back in getPicOriginaPath when the result
	 * carries no data URI.
	 */
	Uri photoUri = null;
	private String currentYear;
	private String mAuth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_medical);
		// Year string that initData later parses with Integer.parseInt, so it must be all digits.
		currentYear = Utils.getFormatYear(System.currentTimeMillis());
		initView();
		mAuth = ValueStorage.getString("auth", "");
		EyishengAPI.getDesPhoto(mAuth, currentYear, mGetHandler);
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
		// InWatchApp.caller is shared app-wide and may be null, so it is checked before its cache
		// is flushed.
		if (InWatchApp.caller != null) {
			InWatchApp.caller.fluchCache();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		lv_year = null;
		year_adapter = null;
		btn_upload = null;
		btn_pictures = null;
		if (InWatchApp.caller != null) {
			// Cancels tasks queued on the shared caller when this screen is destroyed.
			InWatchApp.caller.cancelAllTasks();
		}
	}

	private void initView() {
		if (caselist == null) {
			caselist = new ArrayList<CaseRec>();
		}
		if (map_caselist == null) {
			map_caselist = new HashMap<String, List<CaseRec>>();
		}
		lv_year = (ExpandableListView) findViewById(R.id.lv_year);
		mTitle = (TextView) findViewById(R.id.text_title);
		mBackButton = (ImageView) findViewById(R.id.img_btback);
		btn_pictures = (Button) findViewById(R.id.btn_pictures);
		btn_upload = (Button) findViewById(R.id.btn_upload);
		mTitle.setText("病历");
		mBackButton.setOnClickListener(new onMyBackButtonClick());
		btn_pictures.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startCamera();
			}
		});
		btn_upload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startPhoto();
			}
		});
	}

	/**
	 * 启动摄像头
	 */
	private void startCamera() {
		// Adds an empty MediaStore image row named with the current time, and asks the camera to
		// write into it. That row's URI is kept in photoUri for the result.
		Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		SimpleDateFormat timeStampFormat = new SimpleDateFormat(
				"yyyy_MM_dd_HH_mm_ss");
		String filename = timeStampFormat.format(new Date());
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, filename);
		photoUri = this.getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(intent, 800);

	}

	/**
	 * 启动相册，获取图片
	 */
	public void startPhoto() {
		// Opens any app that can return an openable image. The result comes back under request
		// code 900.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(intent, 900);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera (800) and gallery (900) results take the same path. Cancelled or other results
		// are ignored.
		if (900 == requestCode && resultCode == RESULT_OK) {
			getPicOriginaPath(data);
		} else if (800 == requestCode && resultCode == RESULT_OK) {
			getPicOriginaPath(data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Resolves the chosen image to a file path through the MediaStore DATA column. It tries the
	 * result's own URI first and falls back to photoUri, which covers camera results that arrive
	 * without data.
	 */
	public void getPicOriginaPath(Intent data) {
		Uri originalUri;
		try {
			if (data != null && data.getData() != null) {
				originalUri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				// A null cursor, an absent column or an empty row throws here. The catch turns any
				// of these into the "not found" toast.
				Cursor cursor = managedQuery(originalUri, proj, null, null, null);
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String picuri = cursor.getString(column_index);
				// 得到图片绝对路径
				uploadPic(picuri);
				return;
			} else if (photoUri != null) {
				originalUri = photoUri;
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = managedQuery(originalUri, proj, null, null, null);
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String picuri = cursor.getString(column_index);
				// 得到图片绝对路径
				uploadPic(picuri);
				return;
			}
		} catch (Exception e) {
			Toast.makeText(this, "本地无法找到该图片！", Toast.LENGTH_SHORT).show();
			return;
		}

		// Reached only when there is no data URI and no photoUri, so there is nothing to upload.
		if (photoUri == null) {
			Toast.makeText(this, "本地无法找到该图片！", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * A null path stops here with a toast. Otherwise a dialog asks for a name.
	 */
	public void uploadPic(final String picuri) {
		if (picuri == null) {
			Toast.makeText(this, "本地无法找到该图片！", Toast.LENGTH_SHORT).show();
		} else {
			// This local dialog hides the field of the same name. The progress dialog kept in the
			// field is a separate object.
			UploadPatientCaseDialog dialog = new UploadPatientCaseDialog(this,
					R.style.MyDialog,
					new UploadPatientCaseDialog.OnCustomDialogListener() {

						@Override
						public void setPositiveButton(String name) {
							if (name != null && !name.equals("")) {
								uploadPatientCase(picuri, name);
							}
						}

						@Override
						public void setFirstButton(String name) {
							if (name != null && !name.equals("")) {
								uploadPatientCase(picuri, name);
							}
						}

						@Override
						public void setSecondButton(String name) {
							if (name != null && !name.equals("")) {
								uploadPatientCase(picuri, name);
							}
						}

						@Override
						public void setThirdButton(String name) {
							if (name != null && !name.equals("")) {
								uploadPatientCase(picuri, name);
							}
						}

						@Override
						public void setFourButton(String name) {
							if (name != null && !name.equals("")) {
								uploadPatientCase(picuri, name);
							}
						}
					});
			dialog.show();
		}
	}

	/**
	 * Checks the network first. It then dismisses any earlier progress dialog and flushes and
	 * cancels caller tasks before opening a new one, so only the upload's dialog stays on screen.
	 */
	public void uploadPatientCase(final String picuri, final String name) {
		if (NetUtil.isNetworkAvailable(this)) {
			// Read fresh from storage, hiding the field mAuth. The refresh in meHandler still uses
			// the field.
			String mAuth = ValueStorage.getString("auth",
					"");
			if (dialog != null)
				dialog.dismiss();
			InWatchApp.caller.fluchCache();
			InWatchApp.caller.cancelAllTasks();
			dialog = ToastUtils.showToastDialogNoClose(this, "正在上传", 1, true);
			EyishengAPI.uploadDesPhoto(mAuth, picuri, name, meHandler);
		} else {
			Toast.makeText(this, "网络不可用", Toast.LENGTH_SHORT).show();
		}

	}

	public void doUploadFinish(String status, String url) {
		Toast.makeText(this, status + url, Toast.LENGTH_LONG).show();
	}

	JsonHttpResponseHandler meHandler = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			if (dialog != null)
				dialog.dismiss();

			try {
				// Unlike mGetHandler, this handler reads "code" as a string. A non-"200" code
				// shows the server message and skips the refresh.
				if (!response.getString("code").equals("200")) {
					Toast.makeText(PatientCaseActivity.this,
							response.getString("message"), Toast.LENGTH_SHORT)
							.show();
					return;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			// Fetches the year again so that the new photo shows up once mGetHandler rebuilds the
			// list.
			EyishengAPI.getDesPhoto(mAuth, currentYear, mGetHandler);
			doUploadFinish("上传成功", "");
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			if (dialog != null)
				dialog.dismiss();
			doUploadFinish("上传失败", "");
		}

		@Override
		public void onFailure(Throwable error, String content) {
			if (dialog != null)
				dialog.dismiss();
			doUploadFinish("上传失败", "");
		}
	};
	
	JsonHttpResponseHandler mGetHandler = new JsonHttpResponseHandler() {
		
		@Override
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);

			try {
				// 200 rebuilds the list, 202 means the stored auth was rejected and logs the user
				// out, and any other code only shows a toast.
				if (response.getInt("code") == 200) {
					JSONObject month = response.getJSONObject("list");
					// Months 1 to 12 map to keys "01" to "12". For example, i = 7 gives "07" and i
					// = 10 gives "10", which must match the server's keys in "list".
					for (int i = 1; i < 13; i++) {
						String currentMonth = "";
						if (i > 9) {
							currentMonth = String.valueOf(i);
						} else {
							currentMonth = ("0" + String.valueOf(i));
						}

						if (month.has(currentMonth)) {
							// A fresh list for each month found, so each map entry holds its own
							// list.
							caselist = new ArrayList<CaseRec>();
							JSONArray monthArray = month
									.getJSONArray(currentMonth);
							for (int y = 0; y < monthArray.length(); y++) {
								JSONObject obj = monthArray.getJSONObject(y);
								CaseRec rec = new CaseRec();
								rec.setId(obj.getString("id"));
								// Each entry needs "id", "images.url", "small.url", "inputtime"
								// and "description". If one is missing, the JSONException ends
								// parsing, keeps the months already stored and skips initData.
								rec.setImages(obj.getJSONObject("images")
										.getString("url"));
								rec.setThumbImages(obj.getJSONObject("small")
										.getString("url"));
								rec.setInputTime(obj.getString("inputtime"));
								rec.setDescription(obj.getString("description"));
								caselist.add(rec);
							}
							map_caselist.put(currentMonth, caselist);
						}
					}
					initData();
				} else if (response.getInt("code") == 202) {
					Toast.makeText(PatientCaseActivity.this, "用户验证失败，请重新登陆！",
							Toast.LENGTH_SHORT).show();
					InWatchApp.exitLogin(PatientCaseActivity.this);
				} else {
					Toast.makeText(PatientCaseActivity.this, "获取病历失败！",
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			Toast.makeText(PatientCaseActivity.this, "获取病历失败！",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFailure(Throwable error, String content) {
			Toast.makeText(PatientCaseActivity.this, "获取病历失败！",
					Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Rebuilds the adapter data from map_caselist. The result is one group for currentYear whose
	 * month records appear in month order, with empty months left out.
	 */
	private void initData() {
		year_list = new ArrayList<Integer>();
		map_year = new HashMap<Integer, List<MonthRec>>();
		int year = Integer.parseInt(currentYear);
		year_list.add(year);
		monthRec_list = new ArrayList<MonthRec>();
		for (int i = 1; i < 13; i++) {
			String currentMonth = "";
			if (i > 9) {
				currentMonth = String.valueOf(i);
			} else {
				currentMonth = ("0" + String.valueOf(i));
			}
			if (map_caselist.containsKey(currentMonth)) {
				List<CaseRec> list = new ArrayList<CaseRec>();
				list = map_caselist.get(currentMonth);
				ArrayList<String> pic_list = new ArrayList<String>();
				ArrayList<String> thumb_pic_list = new ArrayList<String>();
				ArrayList<String> pic_name = new ArrayList<String>();
				MonthRec monthRec = new MonthRec();
				for (int y = 0; y < list.size(); y++) {
					// Whatever the util returns for the input time must parse as an int. Each pass
					// overwrites month and upload time, so the list's last record sets both.
					String uploadMonth = Utils.getFormatYearTimeString(list.get(y).getInputTime());
					pic_list.add(list.get(y).getImages());
					thumb_pic_list.add(list.get(y).getThumbImages());
					pic_name.add(list.get(y).getDescription());
					monthRec.setMonth(Integer.parseInt(uploadMonth));
					// The three lists are passed once and then filled in place, so monthRec ends
					// up with every record of that month.
					monthRec.setName(pic_name);
					monthRec.setUploadTime(year + "-" + uploadMonth);
					monthRec.setPic_list(pic_list);
					monthRec.setThumb_pic_list(thumb_pic_list);
				}
				monthRec_list.add(monthRec);
			}

		}

		map_year.put(year, monthRec_list);
		year_adapter = new ExpandAdapter(PatientCaseActivity.this);
		lv_year.setAdapter(year_adapter);
		// Safe because year_list always holds exactly one year at this point.
		lv_year.expandGroup(0);
		lv_year.setGroupIndicator(null); // 不显示分组指示器
	}

	/**
	 * Each year group has a single child row. That row holds a MyListView whose MonthAdapter lists
	 * every month of the year, so getChild is only asked for position 0.
	 */
	public class ExpandAdapter extends BaseExpandableListAdapter {

		private Context ctx;
		private LayoutInflater mInflater;

		public ExpandAdapter(Context context) {
			ctx = context;
			mInflater = LayoutInflater.from(ctx);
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
			tv_year.setText(year_list.get(groupPosition)+"年");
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
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.year_month_item, null);
			}
			MyListView lv_month = (MyListView) convertView
					.findViewById(R.id.lv_month);
			// A new MonthAdapter is built on every bind, so the month list always shows the
			// current map_year data.
			MonthAdapter monthAdapter = new MonthAdapter(
					map_year.get(year_list.get(groupPosition)), ctx, lv_month);
			lv_month.setAdapter(monthAdapter);
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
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

	class onMyBackButtonClick implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			UIUtils.closeActivity(PatientCaseActivity.this);
		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes the screen through UIUtils. Every key, back included, returns false.
			UIUtils.closeActivity(this);
		}
		return false;
	}
}
