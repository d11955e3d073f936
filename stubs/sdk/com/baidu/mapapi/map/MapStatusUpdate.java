// Stand-in for the map SDK's MapStatusUpdate (not the real SDK): written from this app's calls.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A zoom level or a new centre; the other one is null. */
public class MapStatusUpdate {
	public final Float zoom;
	public final LatLng target;

	MapStatusUpdate(Float zoom, LatLng target) {
		this.zoom = zoom;
		this.target = target;
	}
}
