// Stand-in for the Baidu search SDK (served only as native AARs): a reverse geocoding result.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
	public static class AddressComponent {
		public String province;
	}

	private final AddressComponent addressDetail = new AddressComponent();

	public AddressComponent getAddressDetail() {
		return addressDetail;
	}
}
