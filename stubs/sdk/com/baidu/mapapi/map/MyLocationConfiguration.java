// Stand-in for the map SDK's MyLocationConfiguration (not the real SDK): written from this app's calls.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
	public enum LocationMode {
		NORMAL
	}
}
