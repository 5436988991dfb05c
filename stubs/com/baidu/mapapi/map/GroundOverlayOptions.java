// Stand-in for Baidu's com.baidu.mapapi.map.GroundOverlayOptions (map SDK not available): the
// image must be set before the overlay is added.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

public final class GroundOverlayOptions extends OverlayOptions {
    private LatLngBounds bounds;
    private BitmapDescriptor image;
    private int zIndex;

    public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) {
        this.bounds = bounds;
        return this;
    }

    public GroundOverlayOptions image(BitmapDescriptor image) {
        this.image = image;
        return this;
    }

    public GroundOverlayOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    @Override
    Overlay createOverlay() {
        if (image == null) {
            throw new IllegalStateException("when you add ground overlay, you must set the image");
        }
        GroundOverlay o = new GroundOverlay();
        o.bounds = bounds;
        o.image = image;
        o.zIndex = zIndex;
        return o;
    }
}
