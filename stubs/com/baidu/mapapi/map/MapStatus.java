// Stand-in for Baidu's com.baidu.mapapi.map.MapStatus (map SDK not available): the camera of a
// map. A status built by the Builder carries only the parts that were set; BaiduMap keeps the
// others from its current camera when the status is applied.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatus {
    public final LatLng target;
    public final float zoom;
    public final float overlook;
    public final float rotate;
    /** The area the view shows; set on statuses that come from a map. */
    public final LatLngBounds bound;

    final boolean hasZoom;
    final boolean hasOverlook;
    final boolean hasRotate;

    MapStatus(LatLng target, float zoom, boolean hasZoom, float overlook, boolean hasOverlook,
              float rotate, boolean hasRotate, LatLngBounds bound) {
        this.target = target;
        this.zoom = zoom;
        this.hasZoom = hasZoom;
        this.overlook = overlook;
        this.hasOverlook = hasOverlook;
        this.rotate = rotate;
        this.hasRotate = hasRotate;
        this.bound = bound;
    }

    public static final class Builder {
        private LatLng target;
        private float zoom, overlook, rotate;
        private boolean hasZoom, hasOverlook, hasRotate;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            hasZoom = true;
            return this;
        }

        public Builder overlook(float overlook) {
            this.overlook = overlook;
            hasOverlook = true;
            return this;
        }

        public Builder rotate(float rotate) {
            this.rotate = rotate;
            hasRotate = true;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(target, zoom, hasZoom, overlook, hasOverlook, rotate, hasRotate, null);
        }
    }
}
