// Stand-in for the Baidu map SDK (served only as native AARs): how the my-location layer is shown.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
	public enum LocationMode { NORMAL }

	final LocationMode locationMode;
	final boolean enableDirection;
	final BitmapDescriptor customMarker;

	public MyLocationConfiguration(LocationMode locationMode, boolean enableDirection, BitmapDescriptor customMarker) {
		this.locationMode = locationMode;
		this.enableDirection = enableDirection;
		this.customMarker = customMarker;
	}
}
