// Stand-in for the map SDK's BaiduMap (not the real SDK): written from this app's calls; it keeps the overlays it is given.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMapStatus(MapStatusUpdate update) {
	}

	public void animateMapStatus(MapStatusUpdate update) {
	}

	public void addOverlay(OverlayOptions options) {
		overlays.add(options);
	}

	public void clear() {
		overlays.clear();
	}

	public void setMyLocationData(MyLocationData data) {
	}
}
