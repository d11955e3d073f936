// Stand-in for the map SDK's BaiduMap (not the real SDK): written from this app's calls; it keeps what it is given.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public boolean myLocationEnabled;
	/** The last status set or animated to. */
	public MapStatusUpdate mapStatus;
	public final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
	public MyLocationData myLocationData;

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMapStatus(MapStatusUpdate update) {
		mapStatus = update;
	}

	public void animateMapStatus(MapStatusUpdate update) {
		mapStatus = update;
	}

	public void addOverlay(OverlayOptions options) {
		overlays.add(options);
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}
}
