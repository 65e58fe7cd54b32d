/*
 * Hosts the four-tab main screen: each tab click replaces the fl_content container with a new
 * fragment and marks the clicked tab. On creation it registers itself in InWatchApp.list, connects
 * to the RongIM server when logged in, sorts stored contacts against a default list and requests
 * the slide-image list for the home page. The response fills InWatchApp.slideImageList and
 * knowledge_ids, and AsyncGetKnowlegeInfo then loads one bitmap per entry through the disk cache.
 * When that task ends it stores the bitmaps and clicks the home tab, so the home fragment is only
 * built once the request and the image loading are done.
 */
package com.lanrovex.app.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanrovex.app.utils.RongIMUtils;
import com.lanrovex.app.utils.Utils;
import com.lanrovex.app.InWatchApp;
import com.lanrovex.app.R;
import com.lanrovex.app.RongCloudEvent;
import com.lanrovex.app.fragment.FoundFragment;
import com.lanrovex.app.fragment.HomeFragment;
import com.lanrovex.app.fragment.MedicalFragment;
import com.lanrovex.app.fragment.SettingFragment;
import com.model.SlideImageInfo;
import com.lanrovex.app.utils.UserIMInfo;
import com.lanrovex.app.network.EyishengAPI;
import com.lanrovex.app.network.HttpManager;
import com.lanrovex.app.utils.MyAppUpdateUtil;
import com.umeng.analytics.MobclickAgent;
import com.wjq.lib.http.JsonHttpResponseHandler;
import com.wjq.lib.util.L;
import com.wjq.lib.util.ValueStorage;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import com.jakewharton.disklrucache.DiskLruCache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkBenchActivity extends FragmentActivity implements
		View.OnClickListener {
	/**
	 * Used as the tag for every fragment placed in fl_content, whichever tab put it there.
	 */
	protected static final String TAG = "WorkBenchActivity";
	/**
	 * 当前是否显示首页
	 */
	public static boolean isHomeFragment = true;
	private Handler handler;
	private HomeFragment homeFragment;
	private RelativeLayout mHomeView;
	private RelativeLayout mFoundView;
	private RelativeLayout mMedicalView;
	private RelativeLayout mSettingView;
	/**
	 * The tab view that is currently disabled to show it is selected; null until the first tab
	 * click.
	 */
	private View currentButton;
	/** 连接融云失败后的重连，连接成功时重新计数 */
	private final RongIMUtils.ConnectRetry connectRetry = new RongIMUtils.ConnectRetry();

	/**
	 * 获取融云token回调，成功后重新连接
	 */
	JsonHttpResponseHandler mHandler = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(JSONObject response) {
			// Only an int code of 200 stores the new token and reconnects; any other code is
			// ignored, and a missing or badly typed field ends in the catch.
			super.onSuccess(response);
			try {
				if (response.getInt("code") == 200) {
					ValueStorage.put("token", response.getString("token"));
					connectRongIM();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_workbench);
		// Adds this activity to the app-wide InWatchApp.list.
		InWatchApp.list.add(this);
		if(ValueStorage.getBoolean("isLogin"))
		{
			connectRongIM();
		}
		// Views are bound before getKnowledge, because the task it starts later calls performClick
		// on mHomeView.
		findView();
		init();
		// 获取首页知识库详情数据
		getKnowledge();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 连接融云服务器
	 */
	public void connectRongIM() {
		try {
			// Falls back to an empty token when none is stored.
			String mToken = ValueStorage.getString("token", "");
			RongIM.connect(mToken, new RongIMClient.ConnectCallback() {

				@Override
				public void onTokenIncorrect() {
					// A rejected token triggers a new token request with the stored auth value;
					// mHandler then reconnects with the fresh token.
					L.e("Connect:", "Login tokenIncorrect.>>>>>>>>>>");
					EyishengAPI.getToken(
							ValueStorage.getString("auth"), mHandler);
				}

				@Override
				public void onSuccess(String userid) {
					L.e("Connect:", "Login successfully." + ">>>>>>>>>>"
							+ userid);
					// A successful connection sets the listeners, clears the throwLogin flag and
					// resets the retry counter, so later failures start counting from zero again.
					RongCloudEvent.getInstance().setOtherListener();
					ValueStorage.put("throwLogin",false);
					connectRetry.reset();
				}

				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
					L.e("Connect:", "Login error.>>>>>>>>>>");
					// Passes connectRetry a runnable that calls connectRongIM again, so any repeat
					// goes through the same callbacks.
					connectRetry.retry(new Runnable() {
						@Override
						public void run() {
							connectRongIM();
						}
					});
					}
			});
		} catch (Exception e) {
			e.printStackTrace();
			}
	}

	/**
	 * 控件实例化
	 */
	private void findView() {
		mHomeView = (RelativeLayout) findViewById(R.id.buttom_home);
		mFoundView = (RelativeLayout) findViewById(R.id.buttom_found);
		mMedicalView = (RelativeLayout) findViewById(R.id.buttom_medical);
		mSettingView = (RelativeLayout) findViewById(R.id.buttom_setting);
		mHomeView.setOnClickListener(this);
		mFoundView.setOnClickListener(this);
		mMedicalView.setOnClickListener(this);
		mSettingView.setOnClickListener(this);
	}

	/**
	 * 初始化
	 */
	private void init() {
		// 检查应用更新
		MyAppUpdateUtil.getInstance(this).checkNewAppVersion();
		// 读取联系人信息，找出不在默认列表中的联系人
		try {
			// If reading either file throws, the exception is only printed and the loop below runs
			// on whatever maps InWatchApp already holds.
			InWatchApp.info = Utils.readContactInfo(this, "patient.txt");
			InWatchApp.default_info = Utils.readContactInfo(this,
					"patient_default.txt");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Type "2" entries are matched by gid and type "1" entries by userid; an entry whose key
		// is not in default_info goes into unuse_info. Other types are skipped.
		for (UserIMInfo info : InWatchApp.info.values()) {
			if (info.getType().equals("2")) {
				if (!InWatchApp.default_info.containsKey(info.getGid())) {
					InWatchApp.unuse_info.put(info.getGid(), info);
				}
			} else if (info.getType().equals("1")) {
				if (!InWatchApp.default_info.containsKey(info.getUserid())) {
					InWatchApp.unuse_info.put(info.getUserid(), info);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Every branch builds a new fragment and replaces the container, so clicking the same tab
		// twice recreates its fragment.
		int btId = v.getId();
		FragmentManager fm = getSupportFragmentManager();
		// 获取Fragment管理器
		FragmentTransaction ft = fm.beginTransaction();
		// 开定事务
		switch (btId) {
		case R.id.buttom_home:
			// The static flag records whether home is showing; only the home branch sets it to
			// true.
			isHomeFragment = true;
			homeFragment = new HomeFragment();
			ft.replace(R.id.fl_content, homeFragment, WorkBenchActivity.TAG);
			ft.commit();
			setButton(v);
			break;
		case R.id.buttom_found:
			isHomeFragment = false;
			FoundFragment foundFragment = new FoundFragment();
			ft.replace(R.id.fl_content, foundFragment, WorkBenchActivity.TAG);
			ft.commit();
			setButton(v);
			break;
		case R.id.buttom_medical:
			isHomeFragment = false;
			MedicalFragment medicalFragment = new MedicalFragment();
			ft.replace(R.id.fl_content, medicalFragment, WorkBenchActivity.TAG);
			ft.commit();
			setButton(v);
			break;
		case R.id.buttom_setting:
			isHomeFragment = false;
			SettingFragment settingFragment = new SettingFragment();
			ft.replace(R.id.fl_content, settingFragment, WorkBenchActivity.TAG);
			ft.commit();
			setButton(v);
			break;
		default:
			break;
		}
	}

	/**
	 * 根据点击事件设置按钮显示效果
	 * 
	 * @param v
	 *            被点击的按钮
	 */
	private void setButton(View v) {
		// The previous tab is enabled again only when it is a different view, so clicking the
		// current tab leaves it disabled.
		if (currentButton != null
				&& currentButton.getId() != v.getId()) {
			currentButton.setEnabled(true);
		}
		v.setEnabled(false);
		currentButton = v;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key without calling the superclass; only the back key leads to
		// the exit check.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
		}
		return false;
	}

	/**
	 * Static, so the two-press window is shared by all instances of this activity.
	 */
	private static Boolean isExit = false;

	private void exitBy2Click() {
		// First press sets the flag, shows a toast and starts a Timer that clears the flag after
		// 2000 ms; a second press inside that window stores changeDoctor as "0" and finishes.
		// Example: presses at 0 s and 1.5 s exit, presses at 0 s and 2.5 s each show the toast.
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, "再按一次退出爱肝一生", Toast.LENGTH_SHORT).show();
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);

		} else {
			ValueStorage.put("changeDoctor", "0");
			finish();
		}
	}

	/**
	 * 首页知识库数据
	 */
	public void getKnowledge() {
		// A fresh list is made on every call, so the failure callbacks pass an empty list when no
		// data arrived.
		InWatchApp.slideImageList = new ArrayList<SlideImageInfo>();
		// 分登录前、登录后两种情况区分知识库
		if (ValueStorage.getBoolean("isLogin")) {
			// 轮播图片查询（其他登录后）
			EyishengAPI.getKnowledge("08", meMessageHandler);
		} else {
			// 轮播图片查询（登陆前）
			EyishengAPI.getKnowledge("09", meMessageHandler);
		}
	}
	/**
	 * 获取首页知识图片数据回调
	 */
	JsonHttpResponseHandler meMessageHandler = new JsonHttpResponseHandler() {

		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			L.et("work", response.toString());
			try {
				// Here the code is compared as the string "0", unlike the int check in mHandler.
				if (response.has("code")
						&& response.getString("code").equals("0")) {
					JSONArray jArry = response.getJSONArray("data");
					// 存储首页知识库详情ID集合
					InWatchApp.knowledge_ids = new String[jArry.length()];
					L.et("id_len", InWatchApp.knowledge_ids.length + "");
					SlideImageInfo slideImageInfo = null;
					for (int i = 0; i < jArry.length(); i++) {
						// 存储首页各项数据的列表
						slideImageInfo = new SlideImageInfo();
						// 获取知识库详情图片URL、获取知识库详情ID、轮播图片分类
						if (jArry.getJSONObject(i).has("cropImageUrl")) {
							// Image paths are stored with HttpManager.mTestHostApi put in front of
							// them.
							slideImageInfo.setCropImageUrl(HttpManager.mTestHostApi
									+ jArry.getJSONObject(i).getString(
											"cropImageUrl"));
						}
						if (jArry.getJSONObject(i).has("detailImageUrl")) {
							slideImageInfo.setDetailImageUrl(HttpManager.mTestHostApi
									+ jArry.getJSONObject(i).getString(
											"detailImageUrl"));
						}
						if (jArry.getJSONObject(i).has("id")) {
							slideImageInfo.setId(jArry.getJSONObject(i).getString(
									"id"));
						}
						// slideType is optional here but read with getString below, so an item
						// lacking it throws JSONException; the loop stops and items added so far
						// stay in the list.
						if (jArry.getJSONObject(i).has("slideType")) {
							slideImageInfo.setSlideType(jArry.getJSONObject(i)
									.getString("slideType"));
						}
						// 将首页知识库图片存入列表
						InWatchApp.slideImageList.add(slideImageInfo);
						// 分类为02的是活动，存储活动详情图片地址
						if (jArry.getJSONObject(i).getString("slideType")
								.equals("02")) {
							// Type "02" items store "activity:" plus the full detail image URL;
							// all others store their id.
							InWatchApp.knowledge_ids[i] = "activity:"
									+ HttpManager.mTestHostApi
									+ jArry.getJSONObject(i).getString(
											"detailImageUrl");
						} else {
							// 存储首页知识详情id集合
							InWatchApp.knowledge_ids[i] = jArry
									.getJSONObject(i).getString("id");

						}

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();

			}

			// Runs after the parse whether it finished or not, so the task always starts with
			// whatever the list holds.
			if (InWatchApp.slideImageList != null) {
				L.et("slideimagelist",InWatchApp.slideImageList.size() + "");
			}
			// 下载网络或离线数据
			AsyncGetKnowlegeInfo mTask = new AsyncGetKnowlegeInfo();
			mTask.execute(InWatchApp.slideImageList);
		}

		// On failure the task still runs, which leads to the home tab click in onPostExecute.
		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			// 请求失败时同样以空列表下载，首页照常显示
			new AsyncGetKnowlegeInfo().execute(InWatchApp.slideImageList);
		}

		@Override
		public void onFailure(Throwable error, String content) {
			new AsyncGetKnowlegeInfo().execute(InWatchApp.slideImageList);
		}
	};
	/**
	 * 下载网络或离线记录数据，并进行数据存储
	 * 
	 */
	private class AsyncGetKnowlegeInfo extends
			AsyncTask<ArrayList<SlideImageInfo>, Integer, Bitmap[]> {
		/**
		 * Shared across loop iterations, which is why bitmap and fileDescriptor are reset at the
		 * top of each one.
		 */
		Bitmap[] bits = null;
		Bitmap bitmap = null;
		FileDescriptor fileDescriptor = null;
		FileInputStream fileInputStream = null;

		@Override
		protected Bitmap[] doInBackground(ArrayList<SlideImageInfo>... params) {
			// 存储首页各项数据的列表数据
			bits = new Bitmap[params[0].size()];
			// One slot per list entry; an entry that throws leaves its slot null.
			for (int i = 0; i < bits.length; i++) {
				// 每张图片重新解码，避免沿用上一张的结果
				bitmap = null;
				fileDescriptor = null;
				try {
					String imageUrl = params[0].get(i).getCropImageUrl();
					// The cache key is derived from the crop image URL.
					String key = InWatchApp.caller.hashKeyForDisk(imageUrl);
					// 获取当前图
					DiskLruCache.Snapshot snapShot = InWatchApp.caller.getmDiskLruCache().get(key);
					// On a cache miss the image is written into a new entry, then the snapshot is
					// read again; a failed write is aborted, so the second read finds nothing.
					if (snapShot == null) {
						// snapShot为空，说明是第一次拿数据
						// 先去网络下载那张图片，下载前的工作就是打开硬盘的缓存
						DiskLruCache.Editor editor = InWatchApp.caller.getmDiskLruCache().edit(key);
						// A null editor skips the download and the fallback image is used.
						if (editor != null) {
							// 在下载前先获取输出流，index我们为了方便就给0
							OutputStream outputStream = editor.newOutputStream(0);
							if (imageUrl.startsWith("file://")) {
								if (InWatchApp.caller.downloadUrlToStreamFromFile(
										imageUrl.substring(7), outputStream)) {
									editor.commit(); // 更新硬盘
								} else {
									editor.abort();
								}
							} else {
								if (InWatchApp.caller.downloadUrlToStream(imageUrl,
										outputStream)) {
									editor.commit(); // 更新硬盘
								} else {
									editor.abort();
								}
							}
						}
						// 硬盘缓存再次获取一个snapShotShop，
						snapShot = InWatchApp.caller.getmDiskLruCache().get(key);
					}
					if (snapShot != null) {
						fileInputStream = (FileInputStream) snapShot
								.getInputStream(0);
						fileDescriptor = fileInputStream.getFD();
					}
					if (fileDescriptor != null) {
						final BitmapFactory.Options options = new BitmapFactory.Options();
						// A bounds-only pass reads the image size without allocating pixels, so
						// computeSampleSize can pick a sampling factor before the real decode.
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFileDescriptor(fileDescriptor, null,
								options);
						// Called with -1 and 800 * 1024, which is 819200.
						options.inSampleSize = InWatchApp.caller
								.computeSampleSize(options, -1,
										800 * 1024);
						options.inJustDecodeBounds = false;
						options.inInputShareable = true;
						options.inPurgeable = true;
						options.inTempStorage = new byte[16 * 1024];

						bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor,
								null, options);
						fileInputStream.close();
					}
					// Any entry that gives no bitmap uses the fail_image_icon resource instead.
					if (bitmap == null) {
						bitmap = BitmapFactory.decodeResource(getResources(),
								R.mipmap.fail_image_icon);
					}
					bits[i] = bitmap;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return bits;
		}

		@Override
		protected void onPostExecute(final Bitmap[] result) {
			super.onPostExecute(result);
			// Bitmaps are stored first, then the simulated click builds a new HomeFragment and
			// marks the home tab.
			InWatchApp.knowledge_Bitmaps = result;
			mHomeView.performClick();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}
}
