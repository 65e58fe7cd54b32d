/*
 * Hosts the diet-and-sport screen: three layouts are inflated into a slide menu, a ViewPager shows
 * fragments from a shared list, and buttons open the diet, sport, report and self-check screens.
 * Views are bound in onContentChanged, which setContentView triggers from onCreate. Activity
 * results go to every fragment, while pause and resume go only to the fragment on the current
 * page. A sync broadcast is registered in onResume and unregistered in onPause; it shows a toast
 * and refreshes that fragment. The user photo is loaded through ImageLoader, then scaled and
 * rounded into the header image.
 */
package com.lanrovex.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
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
import com.lanrovex.app.fragment.MainFragment;
import com.lanrovex.app.network.HttpManager;
import com.lanrovex.app.utils.Const;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.wjq.lib.util.ImageUtil;
import com.wjq.lib.util.L;

import java.util.ArrayList;
import java.util.List;

public class DietSportActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	/**
	 * Root that the layouts in onContentChanged are inflated into; if the layout has no slideMenu
	 * view it stays null, and setSlideRole then does nothing.
	 */
	private SlideMenu mSlideMenu;

	private ViewPager viewPager;
	/**
	 * Pages of the ViewPager, looked up by position in the adapter, the lifecycle forwarding and
	 * the receiver. onContentChanged builds it with a single MainFragment, so getCount is 1 and
	 * the current item is index 0.
	 */
	private List<Fragment> fragments = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		L.d("request code activity" + requestCode);
		if (resultCode == Const.FINISH) {
			setResult(Const.FINISH);
			finish();
		} else {
			for (Fragment fr : fragments) {
				fr.onActivityResult(requestCode, resultCode, data);
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisc(true).displayer(new FadeInBitmapDisplayer(100))
				.build();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		mSlideMenu = (SlideMenu) findViewById(R.id.slideMenu);

		// The three layouts are inflated in this order as children of the slide menu.
		setSlideRole(R.layout.layout_main_viewpager);
		setSlideRole(R.layout.layout_user_more);
		setSlideRole(R.layout.layout_custom_new);

		fragments = new ArrayList<Fragment>();
		// MainFragment takes the slide menu, so it is built after mSlideMenu has been looked up.
		fragments.add(new MainFragment(mSlideMenu));

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		viewPager.setCurrentItem(0);
		findViewById(R.id.add_diet_btn).setOnClickListener(this);
		findViewById(R.id.inspection_report_btn).setOnClickListener(this);
		findViewById(R.id.self_check_btn).setOnClickListener(this);
		findViewById(R.id.sport_record_btn).setOnClickListener(this);

		initUserMore();
	}

	/**
	 * Each fragment's root view serves as the page key: instantiateItem returns it, and
	 * isViewFromObject compares by identity.
	 */
	class MyPagerAdapter extends PagerAdapter {
		private FragmentManager fm;

		public MyPagerAdapter(FragmentManager fm) {
			this.fm = fm;
		}

		@Override
		public int getCount() {
			return fragments != null && fragments.size() > 0 ? fragments.size()
					: 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(fragments.get(position).getView());
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = fragments.get(position);
			if (!fragment.isAdded()) { // 如果fragment还没有added
				// The fragment is added without a container, tagged with its simple class name,
				// and its view is placed into the pager by hand below.
				FragmentTransaction ft = fm.beginTransaction();
				ft.add(fragment, fragment.getClass().getSimpleName());
				ft.commit();

				// Runs the commit now, so the fragment's view exists before getView() is called
				// below.
				fm.executePendingTransactions();
			}

			// The parent check avoids adding a view that is still attached, which
			// ViewGroup.addView rejects.
			if (fragment.getView().getParent() == null) {
				container.addView(fragment.getView()); // 为viewpager增加布局
			}

			return fragment.getView();
		}
	}

	private ImageView userHeader = null;
	private TextView userNameTv = null;

	/**
	 * Binds the header, the name field and seven slide-menu entries to userMoreOnClickListener. It
	 * then starts the photo load if the logged-in user has a photo URL; onResume repeats that load
	 * and also sets the name.
	 */
	private void initUserMore() {
		UserInfo user = UserInfo.loginUser;
		userHeader = (ImageView) findViewById(R.id.to_user_info);
		userHeader.setOnClickListener(userMoreOnClickListener);

		userNameTv = (TextView) findViewById(R.id.user_name_tv);
		findViewById(R.id.to_my_bracelet).setOnClickListener(
				userMoreOnClickListener);
		findViewById(R.id.dietsport).setOnClickListener(
				userMoreOnClickListener);
		findViewById(R.id.myarchives).setOnClickListener(
				userMoreOnClickListener);
		findViewById(R.id.myhealth).setOnClickListener(userMoreOnClickListener);
		findViewById(R.id.mydoctor).setOnClickListener(userMoreOnClickListener);
		findViewById(R.id.healthconsult).setOnClickListener(
				userMoreOnClickListener);
		findViewById(R.id.to_settings).setOnClickListener(
				userMoreOnClickListener);

		if (!TextUtils.isEmpty(UserInfo.loginUser.userPhoto)) {
			ImageLoader.getInstance().loadImage(UserInfo.loginUser.userPhoto,
					options, imgLoaderListener);
		}
	}

	private View.OnClickListener userMoreOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every branch except settings opens its target and then finishes this activity, so
			// the menu replaces the current screen; the dietsport entry restarts this same
			// activity.
			Intent in = null;
			switch (v.getId()) {
			case R.id.to_user_info:
				// 到个人中心
				in = new Intent(DietSportActivity.this, MyInfoActivity.class);
				break;
			case R.id.to_my_bracelet:
				in = new Intent(DietSportActivity.this, AboutWatchActivity.class);
				break;
			case R.id.dietsport:
				 in = new Intent(DietSportActivity.this, DietSportActivity.class);
				break;
			// The web entries share LanrovexWebActivity and differ by contentType (2 only for
			// mydoctor), by the path appended to HttpManager.host and by the title string.
			case R.id.myarchives:
				in = new Intent(DietSportActivity.this, LanrovexWebActivity.class);
				in.putExtra("contentType", 1);
				in.putExtra("loadURL", HttpManager.host+HttpManager.myinfo);
				in.putExtra("title", getString(R.string.my_archives));
				break;
			case R.id.myhealth:
				in = new Intent(DietSportActivity.this, LanrovexWebActivity.class);
				in.putExtra("contentType", 1);
				in.putExtra("loadURL", HttpManager.host+HttpManager.myhealth);
				in.putExtra("title", getString(R.string.my_health));
				break;
			case R.id.mydoctor:
				in = new Intent(DietSportActivity.this, LanrovexWebActivity.class);
				in.putExtra("contentType", 2);
				in.putExtra("loadURL", HttpManager.host+HttpManager.mydoctor);
				in.putExtra("title", getString(R.string.my_doctor));
				break;
			case R.id.healthconsult:
				in = new Intent(DietSportActivity.this, LanrovexWebActivity.class);
				in.putExtra("contentType", 1);
				in.putExtra("loadURL", HttpManager.host+HttpManager.healthknonalage);
				in.putExtra("title", getString(R.string.health_consult));
				break;
			case R.id.to_settings:
				// Settings opens for a result with request code 0 and returns early, so this
				// activity stays behind it and onActivityResult can close it on Const.FINISH.
				Intent in1 = new Intent(DietSportActivity.this,
						SettingsActivity.class);

				startActivityForResult(in1, 0);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);

				return;
			}

			if (in != null) {
				startActivity(in);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
				finish();
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		// The empty intent is used only by the add-diet branch; the other branches replace it.
		Intent in = new Intent();
		switch (v.getId()) {
		case R.id.add_diet_btn:
			// Without a chosen combo the cookbook opens first, as on MainActivity.
			in.setClass(this, InWatchApp.foodCombody == null ? SelectedCookBookActivity.class : AddDietRecordActivity.class);
			// Request code 100 brings the result back through onActivityResult to the fragments.
			startActivityForResult(in, 100);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		case R.id.inspection_report_btn:
			in = new Intent(this, LanrovexWebActivity.class);
			in.putExtra("contentType", 1);
			in.putExtra("loadURL", HttpManager.host+HttpManager.addreport);
			in.putExtra("title", getString(R.string.inspection_report));
			startActivity(in);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		case R.id.self_check_btn:
			 in = new Intent(this, LanrovexWebActivity.class);
			in.putExtra("contentType", 1);
			in.putExtra("loadURL", HttpManager.host+HttpManager.owncheck);
			in.putExtra("title", getString(R.string.self_check));
			startActivity(in);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		case R.id.sport_record_btn:
			 in  = new Intent(this, AddSportRecordActivity.class);
			 startActivity(in);
			 overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		}

	}

	/**
	 * Passes indexsType to DayIndexsActivity as the integer extra indexs_type.
	 */
	private void toDayIndexs(int indexsType) {
		Intent in = new Intent(this, DayIndexsActivity.class);
		in.putExtra("indexs_type", indexsType);
		startActivity(in);
	}

	public void setSlideRole(int res) {
		if (mSlideMenu != null)
			getLayoutInflater().inflate(res, mSlideMenu, true);
	}

	public SlideMenu getSlideMenu() {
		return mSlideMenu;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only the fragment on the current page is paused, through a direct call.
		Fragment fragment = fragments.get(viewPager.getCurrentItem());
		if (fragment != null) {
			fragment.onPause();
		}

		// Pairs with the registration in onResume, so the receiver is active only while this
		// activity is resumed.
		unregisterReceiver(sportDataSyncReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Fragment fragment = fragments.get(viewPager.getCurrentItem());
		if (fragment != null) {
			fragment.onResume();
		}

		// Reloads the photo and name from UserInfo.loginUser on every resume, 20 ms later, through
		// a Handler on the main thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!TextUtils.isEmpty(UserInfo.loginUser.userPhoto)) {
					ImageLoader.getInstance().loadImage(
							UserInfo.loginUser.userPhoto, options, imgLoaderListener);
				}
				userNameTv.setText(UserInfo.loginUser.userName);
			}
		}, 20);
		
		
		// Listens for the sync action below; sportDataSyncReceiver reads its state extra.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("com.inwatch.health.SPORT_DATA_SYNC");
		registerReceiver(sportDataSyncReceiver, intentFilter);
		
	}

	/**
	 * Only completion is handled; start, failure and cancel leave the header unchanged.
	 */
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
			L.d("mAvatar.getMeasuredHeight():" + userHeader.getMeasuredHeight());
			// A zero measured height means the header has not been laid out yet, and the image is
			// then dropped. For example, a height of 120 gives a 120x120 copy rounded with radius
			// 60.
			if (loadedImage != null
					&& userHeader.getMeasuredHeight() > 0) {
				Bitmap btm = Bitmap.createScaledBitmap(loadedImage,
						userHeader.getMeasuredHeight(),
						userHeader.getMeasuredHeight(), false);
				Bitmap btm1 = ImageUtil.toRoundBitmapWitchBord(btm,
						btm.getWidth() / 2, -1);
				// Only the scaled copy is recycled, after rounding has produced btm1; a bitmap that
				// already had the size is the loader's own and is kept.
				if (btm != loadedImage) {
					btm.recycle();
				}
				userHeader.setImageBitmap(null);
				userHeader.setImageBitmap(btm1);
			}

		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	};

	/**
	 * Built in onCreate: empty URIs show ic_launcher, images are cached in memory and on disc, and
	 * display fades in over 100 ms.
	 */
	private DisplayImageOptions options;
	
	/**
	 * State 0 reports a finished sync, 1 no new data and 2 a failure, each with a toast; 98, 99
	 * and any other value show nothing.
	 */
	private BroadcastReceiver sportDataSyncReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			int state = intent.getIntExtra("state", 0);
			int percent = intent.getIntExtra("percent", 0);
			if (state == 0) {
				Toast.makeText(DietSportActivity.this,
						R.string.synchronous_device_data_complete, 2000)
						.show();
			} else if (state == 1) {
				Toast.makeText(DietSportActivity.this, R.string.no_new_data,
						2000).show();
			} else if (state ==  99) {

			} else if (state ==  98) {

			} else if (state ==  2) {
				Toast.makeText(DietSportActivity.this,
						R.string.synchronous_device_data_fail, 2000).show();
			}

			// Whatever the state, the fragment on the current page gets onResume called again.
			Fragment fragment = fragments.get(viewPager.getCurrentItem());
			if (fragment != null) {
				fragment.onResume();
			}

		}
	};
}
