// Stand-in for the Baidu map SDK (served only as native AARs): a marker placed on the map.
package com.baidu.mapapi.map;

public class Marker extends Overlay {
	final MarkerOptions options;

	Marker(MarkerOptions options) {
		this.options = options;
	}
}
