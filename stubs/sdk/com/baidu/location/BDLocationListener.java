// Stand-in for the location SDK's BDLocationListener (not the real SDK): written from this app's calls.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
