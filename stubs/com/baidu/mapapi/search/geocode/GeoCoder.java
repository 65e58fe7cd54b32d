// Stand-in for the Baidu search SDK (served only as native AARs): reverse geocoding through the platform's android.location.Geocoder.
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class GeoCoder {
	private final Handler main = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/** Looks the location up off the main thread and answers on the main looper: its province (admin area), or RESULT_NOT_FOUND. */
	public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
		new Thread(() -> {
			ReverseGeoCodeResult result = new ReverseGeoCodeResult();
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
			try {
				// The real SDK keeps the application context from its initialisation; the app never initialises it.
				Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
				List<Address> found = new Geocoder(app).getFromLocation(option.location.latitude, option.location.longitude, 1);
				if (found != null && !found.isEmpty() && found.get(0).getAdminArea() != null) {
					result.getAddressDetail().province = found.get(0).getAdminArea();
					result.error = SearchResult.ERRORNO.NO_ERROR;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			main.post(() -> listener.onGetReverseGeoCodeResult(result));
		}).start();
		return true;
	}
}
