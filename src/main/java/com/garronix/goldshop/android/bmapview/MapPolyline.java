/*
 * Keeps the point list and stroke style of a line map overlay and builds PolylineOptions from them
 * in options(). Each stroke setter stores its value and, if getPolyline() already returns a live
 * overlay, also applies the value there at once. New coordinates go through forceUpdate instead of
 * editing the live line.
 */
package com.garronix.goldshop.android.bmapview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.garronix.goldshop.android.utils.BDMapUtils;
import com.facebook.react.bridge.ReadableArray;

import java.util.List;

public class MapPolyline extends MapOverlay {

    public MapPolyline(Context context) {
        super(context);
    }

    public MapPolyline(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapPolyline(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private List<LatLng> points;
    private int strokeWidth = 5;
    private int strokeColor = 0;
    /**
     * Opacity is held as an alpha from 0 to 255. For example, setStrokeOpacity(0.5) stores (int)
     * 127.5, which is 127.
     */
    private int strokeOpacity = 255;
    private int fillColor = 0;
    private int fillOpacity = 255;

    public void setCoordinates(ReadableArray coordinates) {
        points = BDMapUtils.latLngListFrom(coordinates);
        forceUpdate();
    }

    public void setStrokeColor(String strokeColor) {
        // Null becomes 0, and a string Color.parseColor cannot read throws
        // IllegalArgumentException. The live line is recoloured from both the colour and opacity
        // fields, so the two props can arrive in either order.
        this.strokeColor = strokeColor == null ? 0 : Color.parseColor(strokeColor);
        if(getPolyline() != null) {
            int argb = BDMapUtils.getColor(strokeOpacity, this.strokeColor);
            getPolyline().setColor(argb);
        }
    }

    public void setFillColor(String fillColor) {
        this.fillColor = fillColor == null ? 0 : Color.parseColor(fillColor);

    }

    public void setStrokeOpacity(double strokeOpacity) {
        // The cast truncates, and the value is not clamped, so an input above 1.0 yields more than
        // 255.
        this.strokeOpacity = (int) (strokeOpacity * 255);
        if(getPolyline() != null) {
            int argb = BDMapUtils.getColor(this.strokeOpacity, strokeColor);
            getPolyline().setColor(argb);
        }
    }

    public void setFillOpacity(double fillOpacity) {
        this.fillOpacity = (int) (fillOpacity * 255);
    }

    public void setStrokeWidth(int strokeWidth) {
        // Widths set here go through dpToPx, while the field default of 5 reaches options()
        // without conversion.
        this.strokeWidth = dpToPx(strokeWidth);
        if(getPolyline() != null) {
            getPolyline().setWidth(this.strokeWidth);
        }
    }

    @Override
    public PolylineOptions options() {
        // Reads the current fields each time it is called, so values set before the overlay exists
        // still reach the new line.
        int argb = BDMapUtils.getColor(strokeOpacity, strokeColor);
        return new PolylineOptions()
                .points(points)
                .color(argb)
                .width(strokeWidth);
    }

    public Polyline getPolyline() {
        // Returns null until an overlay exists, which is why each setter checks for null before
        // touching it.
        return (Polyline) getMapOverlay();
    }
}
