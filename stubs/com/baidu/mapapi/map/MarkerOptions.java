// Stand-in for Baidu's com.baidu.mapapi.map.MarkerOptions (map SDK not available): describes a
// Marker; position and icon are required when it is added.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {

    public enum MarkerAnimateType {
        none, drop, grow, jump
    }

    private LatLng position;
    private BitmapDescriptor icon;
    private String title;
    private Bundle extraInfo;
    private int zIndex;
    private float alpha = 1f;
    private float anchorX = 0.5f;
    private float anchorY = 1f;
    private float rotate;
    private MarkerAnimateType animateType = MarkerAnimateType.none;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public MarkerOptions extraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
        return this;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    public MarkerOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    /** Opacity from 0 to 1; values outside count as opaque. */
    public MarkerOptions alpha(float alpha) {
        this.alpha = (alpha < 0 || alpha > 1) ? 1f : alpha;
        return this;
    }

    public MarkerOptions anchor(float anchorX, float anchorY) {
        if (anchorX >= 0 && anchorX <= 1 && anchorY >= 0 && anchorY <= 1) {
            this.anchorX = anchorX;
            this.anchorY = anchorY;
        }
        return this;
    }

    /** Degrees, counter-clockwise. */
    public MarkerOptions rotate(float rotate) {
        this.rotate = rotate % 360;
        return this;
    }

    public MarkerOptions animateType(MarkerAnimateType type) {
        this.animateType = type == null ? MarkerAnimateType.none : type;
        return this;
    }

    @Override
    Overlay createOverlay() {
        if (position == null) {
            throw new IllegalStateException("when you add marker, you must set the position");
        }
        if (icon == null) {
            throw new IllegalStateException("when you add marker, you must set the icon");
        }
        Marker m = new Marker();
        m.position = position;
        m.icon = icon;
        m.title = title;
        m.extraInfo = extraInfo;
        m.zIndex = zIndex;
        m.alpha = alpha;
        m.anchorX = anchorX;
        m.anchorY = anchorY;
        m.rotate = rotate;
        return m;
    }
}
