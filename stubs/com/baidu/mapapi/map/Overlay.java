// Stand-in for the Baidu map SDK (served only as native AARs): something placed on the map.
package com.baidu.mapapi.map;

public abstract class Overlay {
}
