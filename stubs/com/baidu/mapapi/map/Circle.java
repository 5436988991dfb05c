// Stand-in for Baidu's com.baidu.mapapi.map.Circle (map SDK not available): a circle of radius
// metres around a centre.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Circle extends Overlay {
    LatLng center;
    int radius;
    Stroke stroke;
    int fillColor;

    Circle() {
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setStroke(Stroke stroke) {
        this.stroke = stroke;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }
}
