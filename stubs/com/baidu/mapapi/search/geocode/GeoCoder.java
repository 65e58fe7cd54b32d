// Stand-in for the Baidu search SDK (served only as native AARs): reverse geocoding through the platform's android.location.Geocoder.
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

import java.io.IOException;
import java.util.List;

public class GeoCoder {
	private final Handler main = new Handler(Looper.getMainLooper());
	private final Geocoder geocoder;
	private OnGetGeoCoderResultListener listener;

	private GeoCoder(Context app) {
		geocoder = new Geocoder(app);
	}

	/** The real SDK keeps the application context from its initialisation, which the app never calls. */
	public static GeoCoder newInstance() {
		try {
			return new GeoCoder((Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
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
				List<Address> found = geocoder.getFromLocation(option.location.latitude, option.location.longitude, 1);
				if (found != null && !found.isEmpty() && found.get(0).getAdminArea() != null) {
					result.getAddressDetail().province = found.get(0).getAdminArea();
					result.error = SearchResult.ERRORNO.NO_ERROR;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			main.post(() -> listener.onGetReverseGeoCodeResult(result));
		}).start();
		return true;
	}
}
