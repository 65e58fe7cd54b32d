// Stand-in for the Baidu map SDK (served only as native AARs): an info window (type only).
package com.baidu.mapapi.map;

public class InfoWindow {
}
