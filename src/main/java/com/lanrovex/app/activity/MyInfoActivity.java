/*
 * Shows the logged-in user's profile from UserInfo.loginUser, lets the user replace the avatar,
 * and asks whether to upload it before leaving. onCreate binds the views, builds the shared image
 * options and, 20 ms later, loads the stored photo URL. onResume refreshes the text fields and
 * picks up any image path left in InWatchApp.headPath. Camera shots go through photo(),
 * onActivityResult and revitionImageSize, which sets headPath. Every image load ends in
 * imgLoaderListener, which crops the picture to a circle on my_pic. A pending avatar clears
 * isSave, so check() offers to send it with HttpRequestAPI.update; mRespondHandler stores the
 * photo and closes the screen once the server answers "ok".
 */
package com.lanrovex.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrovex.app.BaseActivity;
import com.lanrovex.app.InWatchApp;
import com.lanrovex.app.R;
import com.lanrovex.app.data.model.UserInfo;
import com.lanrovex.app.network.HttpRequestAPI;
import com.lanrovex.app.utils.Const;
import com.lanrovex.app.utils.FileUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.wjq.lib.http.JsonHttpResponseHandler;
import com.wjq.lib.util.ImageUtil;
import com.wjq.lib.util.L;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoActivity extends BaseActivity {
	private ImageView ivBack;
	private TextView tvSex;
	private TextView tvAge;
	private Bitmap bitmap;
	private TextView tvHeight;
	private TextView tvTurnCount;
	private TextView tvEndTime;
	private TextView tvWeight;
	/**
	 * Request code passed to startActivityForResult by photo().
	 */
	private static final int TAKE_PICTURE = 0;
	/**
	 * True while there is no new avatar to upload. It is set false whenever a local image is
	 * loaded for my_pic, and check() shows the save dialog only when it is false.
	 */
	private boolean isSave = true;
	/**
	 * Local file of the avatar waiting to be saved. It is sent as the photo by the save dialog and
	 * becomes loginUser.userPhoto on success.
	 */
	private String headPath = "";
	private TextView tv_mobile;
	private TextView tv_realName;
	private TextView tv_registerTime;

	@Override
	protected void onResume() {
		super.onResume();

		// A non-empty shared headPath means another screen left a new local image, so it is shown,
		// kept as this screen's pending avatar and marked unsaved.
		if (!InWatchApp.headPath.equals("")) {
			ImageLoader.getInstance().loadImage("file://" + InWatchApp.headPath,
					options, imgLoaderListener);
			headPath = InWatchApp.headPath;
			isSave = false;
		}
		// Cleared so the same image is not picked up again on the next resume.
		InWatchApp.headPath = "";
		tvHeight.setText(UserInfo.loginUser.userHeight + "cm");// 身高
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",
				Locale.CHINA);
		// userBirthday is used directly as milliseconds here, while check() divides it by 1000
		// before upload.
		Date date = new Date(UserInfo.loginUser.userBirthday);
		tvAge.setText(format.format(date));// 生日
		tvWeight.setText(UserInfo.loginUser.userWeight + "kg");// 体重

		String sex;
		if (UserInfo.loginUser.userSex == Const.MALE) {
			sex = getResources().getString(R.string.man);
		} else
			sex = getResources().getString(R.string.woman);
		tvSex.setText(sex);// 性别
		// create_time holds seconds as a string, so it is scaled to milliseconds; "86400" becomes
		// 86400000 ms, one day after the epoch. A zero value shows the literal "0".
		if (Long.valueOf(UserInfo.loginUser.create_time) != 0) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String time = sdf.format(new Date(Long
					.valueOf(UserInfo.loginUser.create_time) * 1000));
			tv_registerTime.setText(time);
		} else {
			tv_registerTime.setText("0");
		}

		tv_mobile.setText(UserInfo.loginUser.mobile);
		tv_realName.setText(UserInfo.loginUser.userName);
		// end_time is also in seconds and gets the same scaling and "0" fallback as the register
		// time.
		if (UserInfo.loginUser.end_time != 0) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String time = sdf.format(new Date(
					UserInfo.loginUser.end_time * 1000));
			tvEndTime.setText(time);
		} else {
			tvEndTime.setText("0");
		}

		tvTurnCount.setText(String
				.valueOf(UserInfo.loginUser.free_registration_number));

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info);

		// Shared by every avatar load: the launcher icon stands in for an empty URI, results are
		// cached in memory and on disk, and images fade in over 100 ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new FadeInBitmapDisplayer(100)).build();

		SharedPreferences preferences = getSharedPreferences("user",
				Activity.MODE_PRIVATE);
		String token = preferences.getString("auth", "");
		initView();

		// Copies mobile, real name and register time from the cached account JSON. onResume runs
		// after onCreate and sets these same three views from UserInfo.loginUser, so these values
		// show only until then.
		if (InWatchApp.mAcountInfo != null) {
			try {
				if (InWatchApp.mAcountInfo.has("mobile")
						&& InWatchApp.mAcountInfo.getString("mobile") != null) {
					tv_mobile.setText(InWatchApp.mAcountInfo.getString("mobile"));
				}

				if (InWatchApp.mAcountInfo.has("realname")
						&& InWatchApp.mAcountInfo.getString("realname") != null) {
					tv_realName.setText(InWatchApp.mAcountInfo
							.getString("realname"));
				}

				if (InWatchApp.mAcountInfo.has("register_time")
						&& InWatchApp.mAcountInfo.getString("register_time") != null) {
					String time = InWatchApp.mAcountInfo
							.getString("register_time");
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					// register_time from the cached JSON is taken as milliseconds and shown as a
					// date only.
					time = sdf.format(new Date(Long.valueOf(time)));
					tv_registerTime.setText(time);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// Loads the saved photo after 20 ms. The listener draws only once my_pic has a measured
		// height above zero, and the literal "null" is skipped along with empty and null values.
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (UserInfo.loginUser.userPhoto != null && !UserInfo.loginUser.userPhoto.equals("") && !UserInfo.loginUser.userPhoto.equals("null"))

					ImageLoader.getInstance().loadImage(UserInfo.loginUser.userPhoto,
							options, imgLoaderListener);
			}
		}, 20);
		
	}

	/**
	 * Binds the views and routes every click to clickListener. onCreate calls it before onResume,
	 * which needs the text views.
	 */
	private void initView() {
		ivBack = (ImageView) findViewById(R.id.btn_back);
		ivBack.setOnClickListener(clickListener);

		my_pic = (ImageView) findViewById(R.id.my_pic);
		my_pic.setOnClickListener(clickListener);

		tvAge = (TextView) findViewById(R.id.tv_birthday);
		tvHeight = (TextView) findViewById(R.id.tv_height);

		tvWeight = (TextView) findViewById(R.id.tv_weight);
		
		tvSex = (TextView) findViewById(R.id.tv_sex);

		tv_mobile = (TextView) findViewById(R.id.tv_mobile);
		tv_realName = (TextView) findViewById(R.id.tv_realname);
		tv_registerTime = (TextView) findViewById(R.id.tv_register_time);
		tvEndTime = (TextView) findViewById(R.id.tv_past_time);
		tvTurnCount = (TextView) findViewById(R.id.tv_turn_count);

		findViewById(R.id.height_layout).setOnClickListener(clickListener);
		findViewById(R.id.gender_layout).setOnClickListener(clickListener);
		findViewById(R.id.birthday_layout).setOnClickListener(clickListener);
		findViewById(R.id.weight_layout).setOnClickListener(clickListener);
		findViewById(R.id.pay_report).setOnClickListener(clickListener);
		findViewById(R.id.device_report).setOnClickListener(clickListener);

	}

	private ImageLoadingListener imgLoaderListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {

			// Logged height matters because a zero height makes the listener drop the image.
			L.d("mAvatar.getMeasuredHeight():" + my_pic.getMeasuredHeight());

			if (loadedImage != null && my_pic.getMeasuredHeight() > 0) {
				// Squeezes the image to a square whose side is my_pic's measured height. For
				// example, a 1000x800 image and a 120 px view become 120x120, with the aspect
				// ratio not kept.
				Bitmap btm = Bitmap.createScaledBitmap(loadedImage,
						my_pic.getMeasuredHeight(), my_pic.getMeasuredHeight(),
						false);

				// Rounds the square with a white border at half its width (60 for 120 px), then
				// frees the intermediate bitmap before it is clipped again by toRoundBitmap and
				// set as the background.
				Bitmap radioBtm = ImageUtil.toRoundBitmapWitchBord(btm,
						btm.getWidth() / 2, Color.WHITE);

				btm.recycle();

				my_pic.setBackgroundDrawable(new BitmapDrawable(
						toRoundBitmap(radioBtm)));

			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};

	private ImageView my_pic;

	private DisplayImageOptions options;

	/**
	 * Back goes through check(); the avatar opens the camera/album popup; the four edit rows open
	 * their selector screens with "commit" set to true; the two report rows open without extras.
	 */
	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_back:
				check();
				break;
			case R.id.my_pic:
				new PopupWindows(MyInfoActivity.this, my_pic, my_pic);
				break;
			case R.id.gender_layout:
				Intent in = new Intent(MyInfoActivity.this,
						SelectSexActivity.class);
				in.putExtra("commit", true);
				startActivity(in);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
				break;
			case R.id.birthday_layout:
				Intent in2 = new Intent(MyInfoActivity.this,
						SelectAgeActivity.class);
				in2.putExtra("commit", true);
				startActivity(in2);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
				break;
			case R.id.height_layout:
				Intent in3 = new Intent(MyInfoActivity.this,
						SelectHeightActivity.class);
				in3.putExtra("commit", true);
				startActivity(in3);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
				break;
			case R.id.weight_layout:
				Intent in6 = new Intent(MyInfoActivity.this,
						SelectWeightActivity.class);
				in6.putExtra("commit", true);
				startActivity(in6);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
				break;
			case R.id.pay_report:
				Intent in4 = new Intent(MyInfoActivity.this,
						PayReportActivity.class);
				startActivity(in4);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
				break;
			case R.id.device_report:
				Intent in5 = new Intent(MyInfoActivity.this,
						DeviceReportActivity.class);
				startActivity(in5);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
				break;
			default:
				break;

			}
		}
	};

	/**
	 * Every exit, including the dialog's cancel and a successful save, plays the reverse slide
	 * animation.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}

	/**
	 * Full-screen focusable popup that shows itself at the bottom of iv as soon as it is
	 * constructed. Camera calls photo(), the album button opens PhotoChooseActivity, and every
	 * button dismisses the popup.
	 */
	public class PopupWindows extends PopupWindow {
		public PopupWindows(Context mContext, View parent, ImageView iv) {

			View view = View.inflate(mContext, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_2));
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(iv, Gravity.BOTTOM, 0, 0);
			update();
			Button btnCamera = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			btnCamera.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					photo();
					dismiss();
				}
			});
			Button btnPhoto = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			btnPhoto.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(MyInfoActivity.this,
							PhotoChooseActivity.class);
					startActivity(intent);
					dismiss();
				}
			});
			Button btnCancel = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

	private String path = "";

	/**
	 * Creates an empty file named with the current milliseconds in the photo folder on external
	 * storage, remembers its path in path, and asks the camera app to write its picture there. If
	 * the file cannot be created, a toast is shown and no camera is started.
	 */
	public void photo() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String saveDic = Environment.getExternalStorageDirectory() + "/photo/";
		File file = new File(saveDic);
		if (!file.exists()) {
			// mkdir creates only the last folder level.
			file.mkdir();
		}
		File imageFile = new File(saveDic, String.valueOf(System
				.currentTimeMillis()) + ".jpg");
		if (imageFile.exists()) {
			imageFile.delete();
		}
		try {
			imageFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "保存图片失败：" + e.getMessage(), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		path = imageFile.getPath();
		Uri imageFileUri = Uri.fromFile(imageFile);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	/**
	 * Only resultCode is checked. On RESULT_OK, revitionImageSize sets headPath to a new copy of
	 * the shot, that copy is loaded into my_pic and the avatar becomes unsaved. An IOException
	 * leaves isSave unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 点击取消按钮
		switch (resultCode) {
		case RESULT_CANCELED:
			break;
		case RESULT_OK:
			try {
				if (!TextUtils.isEmpty(path)) {
					bitmap = revitionImageSize(this, path);
				}
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}

			ImageLoader.getInstance().loadImage("file://" + headPath, options,
					imgLoaderListener);
			isSave = false;
			break;
		default:
			break;
		}

	}

	/**
	 * Rotates the bitmap about its centre with filtering. It returns null if the JVM runs out of
	 * memory while building the new bitmap.
	 */
	public static Bitmap adjustPhotoRotation(Bitmap bm,
			final int orientationDegree)

	{

		Matrix m = new Matrix();
		m.setRotate(orientationDegree, (float) bm.getWidth() / 2,
				(float) bm.getHeight() / 2);

		Bitmap bm1 = null;
		try {
			bm1 = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(),
					m, true);
		} catch (OutOfMemoryError ex) {
		}

		return bm1;

	}

	/**
	 * FileUtils.newImagePath gives a path in the rotated-images folder for the source image, and
	 * that path becomes headPath. The bounds-only decode reads that file's size without allocating
	 * pixels.
	 */
	public Bitmap revitionImageSize(Context context, String path)
			throws IOException {
		String rotatedImageDir = Environment.getExternalStorageDirectory()
				.toString()
				+ File.separator
				+ "exampleco"
				+ File.separator
				+ "RotaedImages" + File.separator;
		FileUtils.createFileDir(rotatedImageDir);
		String mRealAlbumImagePath = FileUtils.newImagePath(context, path,
				rotatedImageDir);
		headPath = mRealAlbumImagePath;
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(
				new File(mRealAlbumImagePath)));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		int i = 0;
		Bitmap bitmap = null;
		// halve until both sides fit within 500px, then decode with that sample size
		while (true) {
			if ((options.outWidth >> i <= 500)
					&& (options.outHeight >> i <= 500)) {
				in = new BufferedInputStream(new FileInputStream(new File(path)));
				// The smallest power of two that brings both sides to 500 or less. For 2000x1500:
				// i=0 gives 2000, i=1 gives 1000x750, i=2 gives 500x375, which fits, so
				// inSampleSize is 4. The loop always stops because the shifted sizes fall toward
				// 0.
				options.inSampleSize = (int) Math.pow(2.0D, i);
				options.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeStream(in, null, options);
				in.close();
				break;
			}
			i += 1;
		}
		return bitmap;
	}

	/**
	 * 把图片变成圆角
	 * 
	 * @param bitmap
	 *            需要修改的图片
	 * @return 圆角图片
	 */
	public Bitmap toRoundBitmap(Bitmap bitmap) {
		// The output is a square with the side of my_pic's current height. The bitmap is stretched
		// into it, and SRC_IN keeps only the pixels that fall inside the circle drawn first
		// (radius w/2).
		int w = my_pic.getHeight();
		Bitmap output = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		RectF recF = new RectF(0, 0, w, w);
		canvas.drawRoundRect(recF, w / 2, w / 2, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, null, recF, paint);
		return output;
	}

	/**
	 * Both the back button and onBackPressed come here. With an unsaved avatar, Cancel closes
	 * without uploading and Save sends every profile field plus headPath. The screen stays open
	 * until mRespondHandler sees success.
	 */
	private void check() {
		if (!isSave) {
			new AlertDialog.Builder(this)
					.setTitle("示例健康")
					.setMessage("\r\n是否保存头像？\r\n")
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									finish();
								}
							})
					.setPositiveButton("保存",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									SharedPreferences preferences = getSharedPreferences(
											"user", Activity.MODE_PRIVATE);
									String token = preferences.getString(
											"auth", "");
									
									// The birthday goes up in seconds: 86400000 ms is sent as
									// "86400".
									HttpRequestAPI.update(token,
											UserInfo.loginUser.userName,
											String.valueOf(UserInfo.loginUser.userSex),
											String.valueOf(UserInfo.loginUser.userBirthday / 1000), String
													.valueOf(UserInfo.loginUser.userId), String
													.valueOf(UserInfo.loginUser.userWeight), String
													.valueOf(UserInfo.loginUser.userHeight),
											headPath, mRespondHandler);								
								}
							}).show();
		} else {
			finish();
		}
	}

	/**
	 * A status of "ok" makes headPath the stored photo URI, saves the user, and closes the screen.
	 * Any other status only shows a failure toast, so the user can save again or cancel. A
	 * response without status is only logged.
	 */
	JsonHttpResponseHandler mRespondHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			L.d(response.toString());
			try {
				if (response.getString("status").equals("ok")) {
					UserInfo.loginUser.userPhoto = "file://" + headPath;
					UserInfo.saveUser();
					Toast.makeText(MyInfoActivity.this,
							R.string.modified_success, Toast.LENGTH_SHORT)
							.show();
					finish();
				} else {
					Toast.makeText(MyInfoActivity.this, R.string.modified_fail,
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			Toast.makeText(MyInfoActivity.this, R.string.modified_fail,
					Toast.LENGTH_SHORT).show();
			L.d(content.toString());
		};

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			Toast.makeText(MyInfoActivity.this, R.string.modified_fail,
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
			Log.d("ttttttttttttttt", errorResponse.toString() + "");
		}
	};

	/**
	 * Shows mobile, real name and register time from an account response and caches the response
	 * in InWatchApp.mAcountInfo, which onCreate reads on the next visit.
	 */
	private JsonHttpResponseHandler mHandler = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			super.onSuccess(statusCode, response);
			Log.d("aaaaaaaaaa", "反馈信息>>>" + response.toString());

			if (response != null) {
				try {
					if (response.has("mobile")
							&& response.getString("mobile") != null) {
						tv_mobile.setText(response.getString("mobile"));
					}

					if (response.has("realname")
							&& response.getString("realname") != null) {
						tv_realName.setText(response.getString("realname"));
					}

					if (response.has("register_time")
							&& response.getString("register_time") != null) {
						String time = response.getString("register_time");
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd");
						// register_time here is taken as milliseconds, the same as in onCreate,
						// and not as seconds the way onResume reads create_time.
						time = sdf.format(new Date(Long.valueOf(time)));
						tv_registerTime.setText(time);
					}
					InWatchApp.mAcountInfo = response;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			super.onFailure(e, errorResponse);
		}
	};

	/**
	 * Sends the system back key through the same save prompt as the on-screen back button.
	 */
	@Override
	public void onBackPressed() {
		check();
	}

}
