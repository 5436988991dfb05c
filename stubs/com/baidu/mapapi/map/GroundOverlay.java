// Stand-in for Baidu's com.baidu.mapapi.map.GroundOverlay (map SDK not available): an image laid
// over a coordinate box.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

public final class GroundOverlay extends Overlay {
    LatLngBounds bounds;
    BitmapDescriptor image;

    GroundOverlay() {
    }
}
