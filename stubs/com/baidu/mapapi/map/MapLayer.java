// Stand-in for Baidu's com.baidu.mapapi.map.MapLayer (map SDK not available).
package com.baidu.mapapi.map;

public enum MapLayer {
    MAP_LAYER_LOCATION
}
