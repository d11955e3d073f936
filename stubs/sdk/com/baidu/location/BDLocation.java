// Stand-in for the location SDK's BDLocation (not the real SDK): written from this app's calls.
package com.baidu.location;

public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final float radius;

	public BDLocation(double latitude, double longitude, float radius) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** The fix's accuracy in metres. */
	public float getRadius() {
		return radius;
	}
}
