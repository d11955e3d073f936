// Stand-in for the map SDK's MapStatusUpdate (not the real SDK): written from this app's calls; a type only.
package com.baidu.mapapi.map;

public class MapStatusUpdate {
}
