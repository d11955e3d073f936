// Stand-in for the map SDK's OverlayOptions (not the real SDK): written from this app's calls.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
