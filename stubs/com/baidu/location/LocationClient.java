// Stand-in for the Baidu location SDK (served only as native AARs): hands the device's last known location (Android LocationManager, GPS then network
// provider) to the registered listeners on the main looper after start(), again every scan span (>= 1000 ms) until stop().
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<>();
	private LocationClientOption option = new LocationClientOption();
	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			Location fix = lastKnownLocation();
			if (fix != null)
				for (BDLocationListener listener : listeners)
					listener.onReceiveLocation(new BDLocation(fix));
			if (option.scanSpan >= 1000)
				main.postDelayed(this, option.scanSpan);
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		main.removeCallbacks(deliver);
		main.post(deliver);
	}

	public void stop() {
		main.removeCallbacks(deliver);
	}

	private Location lastKnownLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = option.openGps ? manager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
		return fix != null ? fix : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}
}
