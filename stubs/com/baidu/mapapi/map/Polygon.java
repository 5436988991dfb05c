// Stand-in for Baidu's com.baidu.mapapi.map.Polygon (map SDK not available).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class Polygon extends Overlay {
    List<LatLng> points;
    Stroke stroke;
    int fillColor;

    Polygon() {
    }

    public void setStroke(Stroke stroke) {
        this.stroke = stroke;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }
}
