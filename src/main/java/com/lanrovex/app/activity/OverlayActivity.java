/*
 * Shows a map of nearby doctors around the device's location and routes the user to doctor or
 * service-pack screens. The first location fix sends the coordinates through
 * EyishengAPI.sendLocation, and meHandler parses the reply into parallel per-location arrays
 * (doctors, lat, lng). NewsAsyncTask then downloads the doctor avatars, and its onPostExecute
 * calls initOverlay to draw a centre dot and up to five doctor bubbles per location. Clicking a
 * bubble finds its doctor in markers and opens the detail page. A reverse geocode of the first
 * location fills mAddress, and the menu buttons only navigate once that address is known.
 */
package com.lanrovex.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.lanrovex.app.R;
import com.lanrovex.app.network.EyishengAPI;
import com.lanrovex.app.view.MyCircleImageView;
import com.umeng.analytics.MobclickAgent;
import com.wjq.lib.http.AsyncHttpClient;
import com.wjq.lib.http.JsonHttpResponseHandler;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OverlayActivity extends Activity implements OnGetGeoCoderResultListener{
	private AQuery aq;
	private AsyncHttpClient client;
	/**
	 * Parallel arrays indexed by location, filled together in meHandler.onSuccess: doctors[y]
	 * holds the doctor objects for location y, and lat[y]/lng[y] hold its coordinates as strings.
	 */
	private JSONArray doctors[];
	private String lng[], lat[];
	/**
	 * Avatar bitmaps indexed as [location][bubble slot], set by NewsAsyncTask.onPostExecute just
	 * before initOverlay reads them.
	 */
	private Bitmap mDoctorPhoto[][];
	
	/**
	 * Bubble markers indexed the same way as mDoctorPhoto; the marker click listener matches
	 * clicked markers against this array.
	 */
	private Marker markers[][];
	
	private String myLat, myLng;
	/**
	 * Holds only the province from the reverse geocode; while it is empty, startInfoActivity does
	 * nothing.
	 */
	private String mAddress = "";// 当前位置
	/**
	 * Selects the target screen in startInfoActivity: "1" is the doctor list, "2" to "4" are the
	 * three service-pack details and "5" is the service-pack list.
	 */
	private String index = "1";
	
	private MyCircleImageView myCircleImageView;
	private TextView mDoctorName;
	private TextView mDoctorDesc;

	private static OverlayActivity mOverlayInstance;

	// 定位相关
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	private MyLocationConfiguration.LocationMode mCurrentMode;
	BitmapDescriptor mCurrentMarker;
	/**
	 * Gates the server request: only a fix that arrives while this is true sends the location. The
	 * flag is set back to true when the request fails or when drawing is skipped, so the next fix
	 * retries.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	
	GeoCoder mSearch = null;

	/**
	 * 初始化所有气泡图标
	 */
	BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.icon_marka);
	BitmapDescriptor bdB = BitmapDescriptorFactory.fromResource(R.drawable.icon_markb);
	BitmapDescriptor bdC = BitmapDescriptorFactory.fromResource(R.drawable.icon_markc);
	BitmapDescriptor bdD = BitmapDescriptorFactory.fromResource(R.drawable.icon_markd);
	
	BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
	BitmapDescriptor geo = BitmapDescriptorFactory.fromResource(R.drawable.icon_geo);
	/**
	 * 初始化所有的Marker
	 */
	private Marker mMarkerA, mMarkerB1, mMarkerC1, mMarkerD1, mMarkerE1, mMarkerF1;
	private Marker mMarkerB2, mMarkerC2, mMarkerD2, mMarkerE2, mMarkerF2;
	private Marker mMarkerB3, mMarkerC3, mMarkerD3, mMarkerE3, mMarkerF3;
	
	private InfoWindow mInfoWindow;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_overlay);
		mOverlayInstance = this;
		
		aq = new AQuery(this);
		
		aq.id(R.id.text_title).visibility(View.GONE);
		aq.id(R.id.img_btback).clicked(this, "onMyBackButtonClick");
		aq.id(R.id.list).clicked(this, "onMyDoctorListClick");
		aq.id(R.id.first).clicked(this, "onMyFirstDiseaseClick");
		aq.id(R.id.second).clicked(this, "onMySecondDiseaseClick");
		aq.id(R.id.third).clicked(this, "onMyThirdDiseaseClick");
		aq.id(R.id.four).clicked(this, "onMyFourDiseaseClick");
		
		// 获取地图控件引用
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		/**
		 * 定制地图放大级别
		 */
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15);
		mBaiduMap.setMapStatus(msu);

		/**
		 * 定义定位图层为普通模式
		 */
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.icon_geo);
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// 修改为自定义marker
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, mCurrentMarker));
		
		//定位
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A scan span of 1000 ms asks for a fix every second, so position updates keep arriving
		// after the first one.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		
		// 地址编码
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);

		/**
		 * 覆盖物的点击事件（气泡）
		 */
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			public boolean onMarkerClick(final Marker marker) {
				
				// Scans every location row for the clicked marker, checking no more slots than
				// either the doctor list or the row holds. A marker that is not a doctor bubble,
				// such as a centre dot, matches nothing.
				for(int y = 0; y < doctors.length; y++){
					// 每个地点最多只有markers[y].length个医生气泡
					for(int i = 0; i < doctors[y].length() && i < markers[y].length; i++){
						if (marker == markers[y][i]) {
							try {
								// The bubble's slot index i is the doctor's index in doctors[y],
								// because initOverlay places doctor i in slot i.
								final String doctorId = doctors[y].getJSONObject(i).getString("userid");
								
								// 跳转至医生详情页
								Intent intent = new Intent(OverlayActivity.this, DoctorSelectWebViewActivity.class);
								intent.putExtra("doctorid", doctorId);
								intent.putExtra("address", mAddress);
								startActivity(intent);
									
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
				
				// Returning true consumes every marker click, whether or not a doctor matched.
				return true;
			}
		});
	}
	
	public static OverlayActivity getInstance(){
		if(mOverlayInstance==null){
			synchronized(OverlayActivity.class){
				if(mOverlayInstance==null){
					mOverlayInstance = new OverlayActivity();
				}
			}
		}
		return mOverlayInstance;
	}
	
	/**
	 * 乙肝方案点击事件
	 * @param v
	 */
	public void onMyFirstDiseaseClick(View v) {
		index = "2";
		startInfoActivity();
	}
	
	/**
	 * 脂肪肝点击事件
	 * @param v
	 */
	public void onMySecondDiseaseClick(View v) {
		index = "3";
		startInfoActivity();
	}
	
	/**
	 * 准妈妈方案点击事件
	 * @param v
	 */
	public void onMyThirdDiseaseClick(View v) {
		index = "4";
		startInfoActivity();
	}
	
	/**
	 * 服务包列表点击事件
	 * @param v
	 */
	public void onMyFourDiseaseClick(View v) {
		index = "5";
		startInfoActivity();
	}
	
	/**
	 * 选择医生点击事件
	 * @param v
	 */
	public void onMyDoctorListClick(View v) {
		index = "1";
		startInfoActivity();
	}
	
	/**
	 * 跳转至新的Activity
	 */
	public void startInfoActivity() {
		// Navigation waits for the reverse geocode, because every target screen receives the
		// address along with the device's own latitude and longitude.
		if (!mAddress.equals("")) {
			Intent intent = new Intent();
			if (index.equals("1")) {
				intent.setClass(this, SelectDoctorActivity.class);
				intent.putExtra("address", mAddress);
				intent.putExtra("lat", myLat);
				intent.putExtra("lng", myLng);
				intent.putExtra("change", "0");
			} else if (index.equals("2")) {
				// The three service-pack detail screens differ only in the title and code they
				// pass.
				intent.setClass(this, ServicePackDetailsActivity.class);
				intent.putExtra("title", "乙肝方案");
				intent.putExtra("code", "100001");
				intent.putExtra("address", mAddress);
				intent.putExtra("lat", myLat);
				intent.putExtra("lng", myLng);
				intent.putExtra("change", "0");
			} else if (index.equals("3")) {
				intent.setClass(this, ServicePackDetailsActivity.class);
				intent.putExtra("title", "脂肪肝方案");
				intent.putExtra("code", "100002");
				intent.putExtra("address", mAddress);
				intent.putExtra("lat", myLat);
				intent.putExtra("lng", myLng);
				intent.putExtra("change", "0");
			} else if (index.equals("4")) {
				intent.setClass(this, ServicePackDetailsActivity.class);
				intent.putExtra("title", "准妈妈方案");
				intent.putExtra("code", "100003");
				intent.putExtra("address", mAddress);
				intent.putExtra("lat", myLat);
				intent.putExtra("lng", myLng);
				intent.putExtra("change", "0");
			} else if (index.equals("5")) {
				intent.setClass(this, ServicePackActivity.class);
				intent.putExtra("address", mAddress);
				intent.putExtra("lat", myLat);
				intent.putExtra("lng", myLng);
				intent.putExtra("change", "0");
			}
			startActivity(intent);
		}
	}
	
	/**
	 * 左上角返回点击事件
	 * @param v
	 */
	public void onMyBackButtonClick(View v) {
		finish();
	}
	
	/**
	 * Receives the server's reply to the location sent on the first fix.
	 */
	JsonHttpResponseHandler meHandler = new JsonHttpResponseHandler(){
		@Override
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			try {
				JSONArray res = response.getJSONArray("data");
				// Replaces the previous arrays, so a repeated request redraws from fresh data.
				doctors = new JSONArray[res.length()];
				lng = new String[res.length()];
				lat = new String[res.length()];
				
				// 解析数据
				for(int i = 0; i < res.length(); i++){
					doctors[i] = res.getJSONObject(i).getJSONArray("doctor");
					lng[i] = res.getJSONObject(i).getString("lng");
					lat[i] = res.getJSONObject(i).getString("lat");
				}
				// With no location there is nothing to draw and no address to look up.
				if (res.length() == 0)
					return;
				
				// The task is created after the arrays are filled, because it sizes its result
				// from doctors.length when it is constructed.
				new NewsAsyncTask().execute("");
				
				// The first location is reverse geocoded to fill mAddress.
				LatLng ptCenter = new LatLng((Float.valueOf(lat[0])), (Float.valueOf(lng[0])));
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().
						location(ptCenter));
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// A failed request resets isFirstLoc, so the next location fix sends the location again.
		public void onFailure(final Throwable error, final String content) {
			isFirstLoc = true;
		};
		public void onFailure(java.lang.Throwable e,
				org.json.JSONObject errorResponse) {
			isFirstLoc = true;
		};
	};
	
	/**
	 * 创建覆盖物
	 * @param lat
	 * @param lng
	 * @param doctors
	 */
	@SuppressLint("InflateParams") 
	public void initOverlay(String lat[], String lng[], JSONArray doctors[]){	
		
		// Six points per location: A at the location itself and B to F offset by 0.007 degrees.
		// For (30.0, 120.0), B is (30.007, 119.993), C is (29.993, 119.993), D is (29.993,
		// 120.007), E is (30.0, 120.007) and F is (30.007, 120.007).
		LatLng llA[] = new LatLng[doctors.length];
		LatLng llB[] = new LatLng[doctors.length];
		LatLng llC[] = new LatLng[doctors.length];
		LatLng llD[] = new LatLng[doctors.length];
		LatLng llE[] = new LatLng[doctors.length];
		LatLng llF[] = new LatLng[doctors.length];
		
		for(int i = 0; i < doctors.length ; i++){
			llA[i] = new LatLng(Double.parseDouble(lat[i]), Double.parseDouble(lng[i]));
			llB[i] = new LatLng((Double.parseDouble(lat[i])+ 0.007), (Double.parseDouble(lng[i])- 0.007));
			llC[i] = new LatLng((Double.parseDouble(lat[i])- 0.007), (Double.parseDouble(lng[i])- 0.007));
			llD[i] = new LatLng((Double.parseDouble(lat[i])- 0.007), (Double.parseDouble(lng[i])+ 0.007));
			llE[i] = new LatLng((Double.parseDouble(lat[i])), (Double.parseDouble(lng[i])+ 0.007));
			llF[i] = new LatLng((Double.parseDouble(lat[i])+ 0.007), (Double.parseDouble(lng[i])+ 0.007));
		}
		
		try {
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			// Drawing only happens while this activity is on top of the task. If another activity
			// is in front, isFirstLoc is reset so the next location fix repeats the request and
			// draws again. Any exception from this check is ignored, and drawing then goes ahead.
			ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
			if (!cn.getClassName().toString().equals("com.lanrovex.app.activity.OverlayActivity")) {
				isFirstLoc = true;
				return;
			}
		} catch (Exception e) {
		}
		
		// 地图移至第一个地点
		LatLng ll = new LatLng(Double.parseDouble(lat[0]), Double.parseDouble(lng[0]));
		// The camera pans to the first location; the zoom stays at the level set in onCreate.
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		mBaiduMap.animateMapStatus(u);
		OverlayOptions ooA;
		//在每个地点添加A圆点
		for(int i = 0; i < doctors.length; i++){
			// Adds a centre dot for each location. mMarkerA ends up holding only the last dot
			// added.
			ooA = new MarkerOptions().position(llA[i]).icon(bd).zIndex(5).draggable(true);
			// 在地图上添加MarkerA，并取得Marker对象
			mMarkerA = (Marker) (mBaiduMap.addOverlay(ooA));
		}
		
		// markers[i] refers to the same row array as mark[i], so writing markers[y][i] below fills
		// the row in place.
		markers = new Marker[doctors.length][];
		LatLng latlng[][] = new LatLng[doctors.length][]; // 存储每个地点周围医生位置
		// 存储周围各个医生的气泡数据
		Marker mark1[] = {mMarkerB1, mMarkerC1, mMarkerD1, mMarkerE1, mMarkerF1};
		Marker mark2[] = {mMarkerB2, mMarkerC2, mMarkerD2, mMarkerE2, mMarkerF2};
		Marker mark3[] = {mMarkerB3, mMarkerC3, mMarkerD3, mMarkerE3, mMarkerF3};
		// Each location's row of bubble slots is shared with markers, so markers[y][i] written
		// below is what the click listener compares against. The first three locations use the
		// rows above and any further location gets a new row of five.
		Marker mark[][] = new Marker[Math.max(doctors.length, 3)][]; 
		mark[0] = mark1;
		mark[1] = mark2;
		mark[2] = mark3;
		for(int i = 3; i < doctors.length; i++)
			mark[i] = new Marker[5];
		
		for(int i = 0; i < doctors.length; i++){
			LatLng lat_lng[] = {llB[i], llC[i], llD[i], llE[i], llF[i]};
			latlng[i] = lat_lng;
			markers[i] = mark[i];
		}
			
		// 添加周围医生点
		for(int y = 0; y < doctors.length; y++){
			// Caps the bubbles at five per location, one for each offset point B to F. A location
			// with 7 doctors gets 5 bubbles, one with 3 gets 3, and an empty list gets none.
			int doctorCount = 0;
			if(doctors[y].length() >= 5){
				doctorCount = 5;
			}else if(doctors[y].length() > 0 && doctors[y].length() < 5){
				doctorCount = doctors[y].length();
			}
			
			for(int i = 0; i < doctorCount; i++){
				
				OverlayOptions ooB;
				
				/**
				 * 气泡上添加显示详细的资料
				 */
				LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Each bubble is built from freshly inflated views, because a view is snapshotted
				// into a bitmap icon and cannot be reused for the next doctor.
				LinearLayout view = (LinearLayout) inflater.inflate(R.layout.layout_hos_doctor,null);
				View viewdetail = inflater.inflate(R.layout.layout_hos_doctor_detail,null);
				
				myCircleImageView = (MyCircleImageView) viewdetail.findViewById(R.id.msg_head);
				mDoctorName = (TextView) viewdetail.findViewById(R.id.doctor_name);
				mDoctorDesc = (TextView) viewdetail.findViewById(R.id.doctor_desc);
					
				try{
					mDoctorName.setText(doctors[y].getJSONObject(i).getString("nickname"));
					mDoctorDesc.setText(doctors[y].getJSONObject(i).getString("profession"));
					// A slot whose avatar download failed holds null, so the image view gets a
					// null bitmap.
					myCircleImageView.setImageBitmap(mDoctorPhoto[y][i]);
				}catch (JSONException e) {
					e.printStackTrace();
				}catch(Exception e){
					e.printStackTrace();
				}
				
				view.addView(viewdetail);
				// bdB is replaced with a bitmap snapshot of the filled-in view for each bubble, so
				// after the loop it holds the last bubble's icon.
				bdB = BitmapDescriptorFactory.fromView(view);
					
				ooB = new MarkerOptions().position(latlng[y][i]).icon(bdB).zIndex(5).rotate(((i+1) * 0));
				// Storing the added marker here is what lets the click listener map this bubble
				// back to doctors[y] at index i.
				markers[y][i] = (Marker) (mBaiduMap.addOverlay(ooB));
					
			}
		}
		
	}
	
	/**
	 * 点击气泡资料跳入至详细页面
	 * @param v
	 */
	public void onMyStudyInfoClick(View v) {
		// Always opens DetailActivity with the fixed id "0".
		Intent intent = new Intent(this, DetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("id", "0");
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * 点击清空Overlay
	 * @param view
	 */
	public void clearOverlay(View view) {
		// Removes all overlays from the map, both the centre dots and the doctor bubbles.
		mBaiduMap.clear();
	}

	/**
	 * 重置Overlay（仅清空）
	 * @param view
	 */
	public void resetOverlay(View view) {
		clearOverlay(null);
	}
	
	@Override
	protected void onPause() {
		// The map view is paused along with the activity, and the analytics session is paused
		// after it.
		mMapView.onPause();
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {

		//销毁定位
		mLocClient.stop();
		// The location client is stopped before the location layer is turned off and the map
		// destroyed, so no new fix reaches the listener afterwards.
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		super.onDestroy();
		
		// The descriptors are released after the map is destroyed, which includes whatever bubble
		// icon bdB last held.
		bdA.recycle();
		bdB.recycle();
		bdC.recycle();
		bdD.recycle();
		bd.recycle();
		geo.recycle();
	}
	
	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			// Every fix moves the my-location indicator; the direction is fixed at 0.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(0).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
				
			// Every fix refreshes the coordinates, so startInfoActivity passes the latest position
			// rather than the one sent to the server.
			myLat = String.valueOf(location.getLatitude());
			myLng = String.valueOf(location.getLongitude());
			
			// Only the first fix, or the first one after a reset, sends the location and recentres
			// the map. Clearing the flag right away stops the once-a-second fixes from sending
			// repeated requests while the reply is pending.
			if (isFirstLoc) {
				EyishengAPI.sendLocation(location.getLatitude(), location.getLongitude(), meHandler);
				isFirstLoc = false;
				
				LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
	
		}
		
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	// 异步图片下载
	private class NewsAsyncTask extends
			AsyncTask<String, Integer, Bitmap[][]> {
		/**
		 * Sized when the task is constructed, with one row per location and five slots, one for
		 * each bubble position.
		 */
		Bitmap[][] btm = new Bitmap[doctors.length][5];

		@Override
		protected Bitmap[][] doInBackground(String... arg0) {

			Bitmap bitmap = null;
			InputStream inputStream;
			
			try {
				for (int y = 0; y < doctors.length; y++) {
					// Tries to download an avatar for every doctor in the list. For a doctor past
					// the fifth, writing btm[y][i] throws, and the inner catch skips that doctor.
					// Any download or decode failure leaves that slot null and moves on to the
					// next doctor.
					for (int i = 0; i < doctors[y].length(); i++) {
						try {
							URL url = new URL(doctors[y].getJSONObject(i)
									.getString("avatar"));
							HttpURLConnection connection = (HttpURLConnection) url.openConnection();
							connection.setDoInput(true);
							connection.connect();

							BitmapFactory.Options opt = new BitmapFactory.Options();
							// RGB_565 stores 2 bytes per pixel instead of the 4 used by the
							// default ARGB_8888, halving avatar memory at the cost of
							// transparency.
							opt.inPreferredConfig = Bitmap.Config.RGB_565;
							opt.inPurgeable = true;
							opt.inInputShareable = true;

							inputStream = connection.getInputStream();
							bitmap = BitmapFactory.decodeStream(inputStream,
									null, opt);
							inputStream.close();

							btm[y][i] = bitmap;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// The array is returned even if some or all downloads failed.
			return btm;
		}

		protected void onPostExecute(Bitmap[][] result) {
			// Runs on the main thread, so the photos are stored first and the map overlays can be
			// drawn right after.
			mDoctorPhoto = result;
			initOverlay(lat, lng, doctors);
			super.onPostExecute(result);
		}
	}
	
	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
			
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// On a failed or empty lookup the user sees a toast and mAddress keeps its previous value,
		// which stays empty if no lookup has succeeded yet.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
			return;
		}
		
		// Only the province is kept, and it is passed as "address" to every screen opened from
		// here.
		mAddress = result.getAddressDetail().province;
		
	}
}
