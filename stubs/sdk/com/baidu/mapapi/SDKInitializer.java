// Stand-in for the map SDK's SDKInitializer (not the real SDK): written from this app's calls.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	/** Nothing to set up for the plain map. */
	public static void initialize(Context context) {
	}
}
