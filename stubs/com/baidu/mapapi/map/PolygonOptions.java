// Stand-in for Baidu's com.baidu.mapapi.map.PolygonOptions (map SDK not available): the area
// inside the points (with fewer than three it shows nothing).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions extends OverlayOptions {
    private List<LatLng> points;
    private Stroke stroke = new Stroke(5, 0xFF000000);
    private int fillColor = 0xFF000000;
    private int zIndex;

    public PolygonOptions points(List<LatLng> points) {
        this.points = points == null ? null : new ArrayList<>(points);
        return this;
    }

    public PolygonOptions stroke(Stroke stroke) {
        this.stroke = stroke;
        return this;
    }

    public PolygonOptions fillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public PolygonOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    @Override
    Overlay createOverlay() {
        Polygon p = new Polygon();
        p.points = points;
        p.stroke = stroke;
        p.fillColor = fillColor;
        p.zIndex = zIndex;
        return p;
    }
}
