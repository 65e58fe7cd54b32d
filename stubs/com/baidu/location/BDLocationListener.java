// Stand-in for the Baidu location SDK (served only as native AARs): receives location fixes.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
