// Stand-in for Baidu's com.baidu.mapapi.map.CircleOptions (map SDK not available): a circle
// of radius metres around the centre.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class CircleOptions extends OverlayOptions {
    private LatLng center;
    private int radius;
    private Stroke stroke;
    private int fillColor = 0xFF000000;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(int radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions stroke(Stroke stroke) {
        this.stroke = stroke;
        return this;
    }

    public CircleOptions fillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    @Override
    Overlay createOverlay() {
        Circle c = new Circle();
        c.center = center;
        c.radius = radius;
        c.stroke = stroke;
        c.fillColor = fillColor;
        return c;
    }
}
