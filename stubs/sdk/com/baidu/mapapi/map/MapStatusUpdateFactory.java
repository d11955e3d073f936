// Stand-in for the map SDK's MapStatusUpdateFactory (not the real SDK): written from this app's calls.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {
	public static MapStatusUpdate zoomTo(float zoom) {
		return new MapStatusUpdate();
	}

	public static MapStatusUpdate newLatLng(LatLng target) {
		return new MapStatusUpdate();
	}
}
