// Stand-in for the Baidu location SDK (served only as native AARs): location request options.
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** Fixes are passed on in the coordinates the device reports. */
	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
