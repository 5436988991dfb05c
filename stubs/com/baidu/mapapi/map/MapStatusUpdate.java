// Stand-in for Baidu's com.baidu.mapapi.map.MapStatusUpdate (map SDK not available): a camera
// change, worked out against the map's current camera and view size when BaiduMap applies it.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
    final MapStatus status;
    final LatLngBounds bounds;
    /** Size to fit bounds into; -1 means the map's own view size less its padding. */
    final int width;
    final int height;

    MapStatusUpdate(MapStatus status, LatLngBounds bounds, int width, int height) {
        this.status = status;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
    }

    static MapStatusUpdate of(LatLng target, Float zoom) {
        MapStatus.Builder b = new MapStatus.Builder().target(target);
        if (zoom != null) {
            b.zoom(zoom);
        }
        return new MapStatusUpdate(b.build(), null, 0, 0);
    }
}
