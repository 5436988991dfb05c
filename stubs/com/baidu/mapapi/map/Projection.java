// Stand-in for Baidu's com.baidu.mapapi.map.Projection (map SDK not available): converts between
// coordinates and view pixels with a Web Mercator projection of 256 << zoom pixels around the
// camera target, which sits at the centre of the view less its padding (no rotation or tilt).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {
    private static final double MAX_LAT = 85.05112878;

    private final BaiduMap mMap;

    Projection(BaiduMap map) {
        mMap = map;
    }

    static double worldSize(float zoom) {
        return 256.0 * Math.pow(2, zoom);
    }

    static double mercX(double lng, double world) {
        return (lng + 180.0) / 360.0 * world;
    }

    static double mercY(double lat, double world) {
        double l = Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, lat)));
        return (1 - Math.log(Math.tan(l) + 1 / Math.cos(l)) / Math.PI) / 2 * world;
    }

    static double lngOf(double x, double world) {
        return x / world * 360.0 - 180.0;
    }

    static double latOf(double y, double world) {
        double n = Math.PI * (1 - 2 * y / world);
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }

    public Point toScreenLocation(LatLng latLng) {
        MapStatus s = mMap.currentStatus();
        double world = worldSize(s.zoom);
        double x = mMap.centerX() + mercX(latLng.longitude, world) - mercX(s.target.longitude, world);
        double y = mMap.centerY() + mercY(latLng.latitude, world) - mercY(s.target.latitude, world);
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        return at(mMap.currentStatus(), point.x, point.y);
    }

    LatLng at(MapStatus s, double px, double py) {
        double world = worldSize(s.zoom);
        double x = mercX(s.target.longitude, world) + px - mMap.centerX();
        double y = mercY(s.target.latitude, world) + py - mMap.centerY();
        return new LatLng(latOf(y, world), lngOf(x, world));
    }
}
