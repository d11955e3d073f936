// Stand-in for the location SDK's LocationClientOption (not the real SDK): written from this app's calls.
package com.baidu.location;

public class LocationClientOption {
	int scanSpan;

	/** GPS is always used. */
	public void setOpenGps(boolean openGps) {
	}

	/** Fixes keep the device's own coordinates. */
	public void setCoorType(String coorType) {
	}

	/** Milliseconds between fixes. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
