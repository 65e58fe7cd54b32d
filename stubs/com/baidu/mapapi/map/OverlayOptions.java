// Stand-in for the Baidu map SDK (served only as native AARs): what an overlay is made from.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
	abstract Overlay newOverlay();
}
