// Stand-in for Baidu's com.baidu.mapapi.map.Marker (map SDK not available): an icon at a
// position, anchored at (anchorX, anchorY) of the icon.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    LatLng position;
    BitmapDescriptor icon;
    String title;
    float alpha = 1f;
    float anchorX = 0.5f;
    float anchorY = 1f;
    float rotate;

    Marker() {
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        if (icon == null) {
            throw new IllegalArgumentException("marker's icon can not be null");
        }
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setAnchor(float anchorX, float anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
    }

    float getAnchorX() {
        return anchorX;
    }

    float getAnchorY() {
        return anchorY;
    }
}
