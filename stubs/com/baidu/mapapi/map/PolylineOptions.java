// Stand-in for Baidu's com.baidu.mapapi.map.PolylineOptions (map SDK not available): a line
// through the points (with fewer than two it shows nothing).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {
    private List<LatLng> points;
    private int color = 0xFF000000;
    private int width = 5;
    private int zIndex;
    private boolean dottedLine;

    public PolylineOptions points(List<LatLng> points) {
        this.points = points == null ? null : new ArrayList<>(points);
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions width(int width) {
        if (width > 0) {
            this.width = width;
        }
        return this;
    }

    public PolylineOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public PolylineOptions dottedLine(boolean dottedLine) {
        this.dottedLine = dottedLine;
        return this;
    }

    @Override
    Overlay createOverlay() {
        Polyline p = new Polyline();
        p.points = points;
        p.color = color;
        p.width = width;
        p.zIndex = zIndex;
        p.dottedLine = dottedLine;
        return p;
    }
}
