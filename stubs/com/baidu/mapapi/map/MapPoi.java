// Stand-in for Baidu's com.baidu.mapapi.map.MapPoi (map SDK not available): a point of interest
// of the base map. The stand-in map has none, so onMapPoiClick never gets one.
package com.baidu.mapapi.map;

public final class MapPoi {
    private MapPoi() {
    }
}
