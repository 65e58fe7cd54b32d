/*
 * Runs the app's main screen: it fills a slide menu with three layouts, shows the home page
 * through a ViewPager, and links the side menu entries and four quick-action buttons to other
 * screens. setContentView in onCreate triggers onContentChanged, which builds the menu, the page
 * list, the pager and the click listeners. onResume refreshes the avatar and user name from
 * UserInfo.loginUser, forwards the resume to the visible fragment and registers a sport-sync
 * receiver, which onPause unregisters. A Const.FINISH result closes this activity, and any other
 * result is passed on to the fragments.
 */
package com.lanrovex.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.aretha.slidemenu.SlideMenu;
import com.lanrovex.app.BaseFragmentActivity;
import com.lanrovex.app.InWatchApp;
import com.lanrovex.app.R;
import com.lanrovex.app.data.model.UserInfo;
import com.lanrovex.app.data.user.UserDataDownload;
import com.lanrovex.app.fragment.HomeFragment;
import com.lanrovex.app.network.HttpManager;
import com.lanrovex.app.utils.Const;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.wjq.lib.util.ImageUtil;
import com.wjq.lib.util.L;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private ViewPager viewPager;
	private SlideMenu mSlideMenu;

	/**
	 * Pages in pager order, filled in onContentChanged; the adapter, onPause, onResume and the
	 * sync receiver all index into it with the pager's current item.
	 */
	private List<Fragment> fragments = null;
	private ImageView userHeader = null;
	private TextView userNameTv = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		L.d("request code activity" + requestCode);
		// A Const.FINISH result is passed up to this activity's own caller before finishing.
		// Settings is started for a result, so a finish coming back from it closes this screen as
		// well.
		if (resultCode == Const.FINISH) {
			setResult(Const.FINISH);
			finish();
		} else {
			// Any other result goes to every fragment in the list, whatever its request code.
			for (Fragment fr : fragments) {
				fr.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// These options are used for every avatar load: an empty URI shows the launcher icon,
		// results are cached in memory and on disc, and the image fades in over 100 ms.
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		options = builder.showImageForEmptyUri(R.drawable.ic_launcher)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new FadeInBitmapDisplayer(100)).build();

		UserDataDownload.getInstance(this).getTreatment();

	}

	/**
	 * Connects to RongIM with the token kept in InWatchApp; the outcome is only logged, and an
	 * exception thrown while starting the connection is printed and not rethrown.
	 */
	private void connectRongIM() {
		try {
			RongIM.connect(InWatchApp.token, new RongIMClient.ConnectCallback() {

				@Override
				public void onSuccess(String userId) {
					Log.d("Connect:", "Login successfully.");
				}

				@Override
				public void onError(RongIMClient.ConnectCallback.ErrorCode errorCode) {
					Log.d("Connect:", "Login failed.");
				}

			});

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Called when setContentView in onCreate installs the layout, so the menu, pager and listeners
	 * exist before the first onResume uses them.
	 */
	@Override
	public void onContentChanged() {
		super.onContentChanged();

		mSlideMenu = (SlideMenu) findViewById(R.id.slideMenu);
		// Each call inflates one layout as a child of the slide menu, in this order; if the
		// slideMenu view is missing, the calls do nothing.
		setSlideRole(R.layout.layout_main_viewpager);
		setSlideRole(R.layout.layout_user_more);
		setSlideRole(R.layout.layout_custom_new);

		fragments = new ArrayList<Fragment>();

		// HomeFragment is the only page, so the pager count is 1 and the current item is always 0.
		fragments.add(new HomeFragment(mSlideMenu));

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		viewPager.setCurrentItem(0);

		// The quick-action buttons use the activity's own onClick, while the side menu entries use
		// userMoreOnClickListener.
		findViewById(R.id.add_diet_btn).setOnClickListener(this);
		findViewById(R.id.inspection_report_btn).setOnClickListener(this);
		findViewById(R.id.self_check_btn).setOnClickListener(this);
		findViewById(R.id.sport_record_btn).setOnClickListener(this);

		initUserMore();

	}

	/**
	 * 初始化用户的更多选项视图
	 */
	private void initUserMore() {
		UserInfo user = UserInfo.loginUser;

		userHeader = (ImageView) findViewById(R.id.to_user_info);
		userHeader.setOnClickListener(userMoreOnClickListener);

		userNameTv = (TextView) findViewById(R.id.user_name_tv);

		findViewById(R.id.to_my_bracelet).setOnClickListener(
				userMoreOnClickListener);
		findViewById(R.id.dietsport).setOnClickListener(userMoreOnClickListener);
		findViewById(R.id.myarchives).setOnClickListener(
				userMoreOnClickListener);
		findViewById(R.id.myhealth).setOnClickListener(userMoreOnClickListener);
		findViewById(R.id.mydoctor).setOnClickListener(userMoreOnClickListener);
		findViewById(R.id.healthconsult).setOnClickListener(
				userMoreOnClickListener);
		findViewById(R.id.mymessage).setOnClickListener(userMoreOnClickListener);
		findViewById(R.id.to_settings).setOnClickListener(
				userMoreOnClickListener);

		// The photo is loaded only when its URL is non-empty and is not the literal text "null".
		// imgLoaderListener then draws the result into userHeader.
		if (!TextUtils.isEmpty(UserInfo.loginUser.userPhoto)
				&& !UserInfo.loginUser.userPhoto.equals("null")) {
			ImageLoader.getInstance().loadImage(UserInfo.loginUser.userPhoto,
					options, imgLoaderListener);
		}

	}

	private DisplayImageOptions options;
	/**
	 * Maps each side menu entry to a screen. Web entries open LanrovexWebActivity with a
	 * contentType, a URL built from HttpManager.host plus a path, and a title.
	 */
	private android.view.View.OnClickListener userMoreOnClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent in = null;
			switch (v.getId()) {
			case R.id.to_user_info:
				in = new Intent(MainActivity.this, MyInfoActivity.class);
				break;
			case R.id.to_my_bracelet:
				in = new Intent(MainActivity.this,AboutWatchActivity.class);
				break;
			case R.id.dietsport:
				in = new Intent(MainActivity.this, DietSportActivity.class);
				break;

			case R.id.myarchives:
				in = new Intent(MainActivity.this, LanrovexWebActivity.class);
				in.putExtra("contentType", 1);
				in.putExtra("loadURL", HttpManager.host + HttpManager.myinfo);
				in.putExtra("title", getString(R.string.my_archives));
				break;
			case R.id.myhealth:
				in = new Intent(MainActivity.this, LanrovexWebActivity.class);
				in.putExtra("contentType", 1);
				in.putExtra("loadURL", HttpManager.host + HttpManager.myhealth);
				in.putExtra("title", getString(R.string.my_health));
				break;
			case R.id.mydoctor:
				in = new Intent(MainActivity.this, LanrovexWebActivity.class);
				// Unlike the other web entries, this one passes contentType 2.
				in.putExtra("contentType", 2);
				in.putExtra("loadURL", HttpManager.host + HttpManager.mydoctor);
				in.putExtra("title", getString(R.string.my_doctor));
				break;
			case R.id.healthconsult:
				in = new Intent(MainActivity.this, LanrovexWebActivity.class);
				in.putExtra("contentType", 1);
				in.putExtra("loadURL", HttpManager.host
						+ HttpManager.healthknonalage);
				in.putExtra("title", getString(R.string.health_consult));
				break;
			case R.id.mymessage:
				in = new Intent(MainActivity.this, LanrovexWebActivity.class);
				in.putExtra("contentType", 1);
				in.putExtra("loadURL", HttpManager.host + HttpManager.mymessage);
				in.putExtra("title", getString(R.string.my_message));
				break;

			// Settings is started for a result with request code 0, so that onActivityResult can
			// see Const.FINISH. The early return keeps the shared start below from launching it a
			// second time.
			case R.id.to_settings:
				in = new Intent(MainActivity.this, SettingsActivity.class);
				MainActivity.this.startActivityForResult(in, 0);
				MainActivity.this.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
				return;
			default:
				break;
			}
			// For an unknown id, in stays null and nothing is started.
			if (in != null) {
				MainActivity.this.startActivity(in);
				MainActivity.this.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}
		}

	};

	/**
	 * Only a finished load changes the header; a failed or cancelled load leaves the current image
	 * in place.
	 */
	private ImageLoadingListener imgLoaderListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			// Do Nothing

		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			// Do Nothing

		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			L.d("mAvatar.getMeasuredHeight():"
					+ userHeader.getMeasuredHeight());
			// The bitmap is scaled to a square whose side is the header's measured height, then
			// rounded with half that side as radius; e.g. height 120 gives 120x120 with radius 60.
			// The scaled copy is recycled once the rounded one exists; a bitmap that already had the
			// size is the loader's own and is kept.
			if (loadedImage != null && userHeader.getMeasuredHeight() > 0) {
				Bitmap btm = Bitmap.createScaledBitmap(loadedImage,
						userHeader.getMeasuredHeight(),
						userHeader.getMeasuredHeight(), false);
				Bitmap btm1 = ImageUtil.toRoundBitmapWitchBord(btm,
						btm.getWidth() / 2, Color.WHITE);
				if (btm != loadedImage) {
					btm.recycle();
				}
				userHeader.setImageBitmap(null);
				userHeader.setImageBitmap(btm1);
			}

		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			// Do Nothing

		}
	};

	/**
	 * 跳到 当天详细信息
	 * 
	 * @param indexsType
	 */
	private void toDayIndexs(int indexsType) {
		Intent in = new Intent(this, DayIndexsActivity.class);
		in.putExtra("indexs_type", indexsType);

		startActivity(in);

	}

	/**
	 * The pager's pages are fragment views. Each view doubles as the page key, so isViewFromObject
	 * compares by identity.
	 */
	class MyPagerAdapter extends PagerAdapter {

		private FragmentManager fm;

		public MyPagerAdapter(FragmentManager fm) {
			this.fm = fm;
		}

		@Override
		public int getCount() {
			// Returns 0 when the list is null or empty, otherwise the list size.
			return fragments != null && fragments.size() > 0 ? fragments.size()
					: 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only the view leaves the pager. The fragment stays added, so the next
			// instantiateItem skips the transaction and reattaches the same view.
			container.removeView(fragments.get(position).getView());
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = fragments.get(position);
			if (!fragment.isAdded()) {
				FragmentTransaction ft = fm.beginTransaction();
				// The fragment is added without a container and tagged with its class's simple
				// name, for example "HomeFragment". Two pages of the same class would therefore
				// share a tag.
				ft.add(fragment, fragment.getClass().getSimpleName());
				ft.commit();
	
				/**
				 * 在用FragmentTransaction.commit()方法提交FragmentTransaction对象后
				 * 会在进程的主线程中，用异步的方式来执行。 如果想要立即执行这个等待中的操作，就要调用这个方法（只能在主线程中调用）。
				 * 要注意的是，所有的回调和相关的行为都会在这个调用中被执行完成，因此要仔细确认这个方法的调用位置。
				 */
				fm.executePendingTransactions();
			}
	
			// getView is only set once executePendingTransactions has run the fragment's
			// onCreateView. The parent check avoids adding a view that is already attached, which
			// ViewGroup.addView rejects with an exception.
			if (fragment.getView().getParent() == null) {
				container.addView(fragment.getView());// 为viewpager增加布局
			}
	
			return fragment.getView();
		}
	}

	/**
	 * Inflates res and attaches it directly to the slide menu; it does nothing until mSlideMenu
	 * has been found.
	 */
	public void setSlideRole(int res) {
		if (mSlideMenu != null) {
			getLayoutInflater().inflate(res, mSlideMenu, true);
		}
	}

	public SlideMenu getSlideMenu() {
		return mSlideMenu;
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Calls onPause directly on the fragment of the current page.
		Fragment fragment = fragments.get(viewPager.getCurrentItem());
		if (fragment != null) {
			fragment.onPause();
		}
		// Unregisters the receiver that onResume registered, keeping each registration paired with
		// one removal.
		unregisterReceiver(sportDataSyncReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();

		Fragment fragment = fragments.get(viewPager.getCurrentItem());
		if (fragment != null) {
			fragment.onResume();
		}

		// Each resume re-reads UserInfo.loginUser after a 20 ms delay, so changes to the photo or
		// name made on other screens show up here.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!TextUtils.isEmpty(UserInfo.loginUser.userPhoto)
						&& !UserInfo.loginUser.userPhoto.equals("null")) {
					ImageLoader.getInstance().loadImage(
							UserInfo.loginUser.userPhoto, options,
							imgLoaderListener);
				}

				userNameTv.setText(UserInfo.loginUser.userName);
			}
		}, 20);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("com.inwatch.health.SPORT_DATA_SYNC");
		registerReceiver(sportDataSyncReceiver, intentFilter);

	}

	/**
	 * Reacts to sport data sync broadcasts. State 0 means complete, 1 means no new data and 2
	 * means failure, each shown as a toast; states 98, 99 and any other value show nothing.
	 */
	private BroadcastReceiver sportDataSyncReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			int state = intent.getIntExtra("state", 0);
			int percent = intent.getIntExtra("percent", 0);

			if (state == 0) {
				Toast.makeText(MainActivity.this,
						R.string.synchronous_device_data_complete, 2000).show();
			} else if (state == 1) {
				Toast.makeText(MainActivity.this, R.string.no_new_data, 2000)
						.show();
			} else if (state == 99) {
			} else if (state == 98) {
			} else if (state == 2) {
				Toast.makeText(MainActivity.this,
						R.string.synchronous_device_data_fail, 2000).show();
			}

			// Whatever the state, the visible fragment is refreshed by calling its onResume.
			Fragment fragment = fragments.get(viewPager.getCurrentItem());
			if (fragment != null) {
				fragment.onResume();
			}

		}
	};
	
	/**
	 * Handles the four quick-action buttons; the report and self-check buttons open web pages the
	 * same way the side menu does.
	 */
	@Override
	public void onClick(View v) {
		final Intent in = new Intent();
		switch (v.getId()) {
		case R.id.inspection_report_btn:
			Intent intent = new Intent(this, LanrovexWebActivity.class);
			intent.putExtra("contentType", 1);
			intent.putExtra("loadURL", HttpManager.host
					+ HttpManager.addreport);
			intent.putExtra("title", getString(R.string.inspection_report));
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
			break;
		case R.id.self_check_btn:
			Intent intent1 = new Intent(this, LanrovexWebActivity.class);
			intent1.putExtra("contentType", 1);
			intent1.putExtra("loadURL", HttpManager.host
					+ HttpManager.owncheck);
			intent1.putExtra("title", getString(R.string.self_check));
			startActivity(intent1);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
			break;
		case R.id.add_diet_btn:
			// The saved combo is stored in the "user" preferences under "combo" plus the user id.
			// Its form is a JSON text, then "&", then a time in epoch milliseconds.
			SharedPreferences spf = this.getSharedPreferences("user", MODE_PRIVATE);
			String combo = spf.getString("combo"+UserInfo.loginUser.userId,"");
			// With no saved combo, the user is sent to pick one in SelectedCookBookActivity.
			if (combo == null || combo.equals("")) {
				startActivity(new Intent(this, SelectedCookBookActivity.class));
				break;
			}
			String[] parts = combo.split("&");
			String format = "yyyy-MM-dd";
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			String currentTime = sdf.format(new Date());
			// Both times are reduced to yyyy-MM-dd in the default time zone. A combo saved earlier
			// today matches currentTime and is reused; one saved on any earlier day goes back to
			// SelectedCookBookActivity.
			String time = sdf.format(new Date(Long.valueOf(parts[1])));
			if (time.equals(currentTime)) {
				try {
					// The parsed combo is shared through InWatchApp.foodCombody. If the JSON fails
					// to parse, the error is printed, the previous value stays, and the diet
					// screen still opens.
					InWatchApp.foodCombody = new JSONObject(parts[0]);
				} catch (JSONException e) {
					e.printStackTrace();

				}
				in.setClass(this, AddDietRecordActivity.class);
				// Request code 100 sends the diet screen's result through onActivityResult to the
				// fragments, or finishes this screen if the result is Const.FINISH.
				startActivityForResult(in, 100);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			} else {
				startActivity(new Intent(this, SelectedCookBookActivity.class));
			}
			break;
		case R.id.sport_record_btn:
			Intent intents = new Intent(this, AddSportRecordActivity.class);
			startActivity(intents);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
			break;
		default:
			break;
		}

	}
}
