// Stand-in for Baidu's com.baidu.mapapi.utils.SpatialRelationUtil (map SDK not available):
// point-in-polygon by ray casting on latitude / longitude.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class SpatialRelationUtil {

    /** False for a missing point or fewer than three vertices. */
    public static boolean isPolygonContainsPoint(List<LatLng> polygon, LatLng point) {
        if (polygon == null || point == null || polygon.size() < 3) {
            return false;
        }
        boolean inside = false;
        int n = polygon.size();
        for (int i = 0, j = n - 1; i < n; j = i++) {
            LatLng a = polygon.get(i);
            LatLng b = polygon.get(j);
            if ((a.latitude > point.latitude) != (b.latitude > point.latitude)) {
                double lngAtLat = (b.longitude - a.longitude) * (point.latitude - a.latitude)
                        / (b.latitude - a.latitude) + a.longitude;
                if (point.longitude < lngAtLat) {
                    inside = !inside;
                }
            }
        }
        return inside;
    }
}
