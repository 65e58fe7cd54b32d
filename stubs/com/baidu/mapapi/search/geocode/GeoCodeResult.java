// Stand-in for the Baidu search SDK (served only as native AARs): a geocoding result (type only; no geocoding is asked for).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
