// Stand-in for the Baidu search SDK (served only as native AARs): geocoding without the network.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {
	private final Handler main = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/** Offline, no address is known for a location: answers RESULT_NOT_FOUND on the main looper. */
	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		main.post(() -> listener.onGetReverseGeoCodeResult(result));
		return true;
	}
}
