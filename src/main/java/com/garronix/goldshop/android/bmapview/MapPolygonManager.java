/*
 * Exposes the polygon view to React Native under the component name "BDMapPolygon". It creates one
 * MapPolygon per mounted element and passes each of its six @ReactProp values unchanged to the
 * view setter of the same name.
 */
package com.garronix.goldshop.android.bmapview;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class MapPolygonManager extends SimpleViewManager<MapPolygon> {
    /**
     * JavaScript must request exactly this string for elements to be routed to this manager.
     */
    public static final String REACT_CLASS = "BDMapPolygon";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected MapPolygon createViewInstance(ThemedReactContext reactContext) {
        // Each element gets a fresh view built on the themed context, so no view is shared between
        // elements.
        return new MapPolygon(reactContext);
    }

    @ReactProp(name = "coordinates")
    public void setCoordinates(MapPolygon view, ReadableArray coordinates) {
        view.setCoordinates(coordinates);
    }

    @ReactProp(name = "strokeColor")
    public void setStrokeColor(MapPolygon view, String strokeColor) {
        view.setStrokeColor(strokeColor);
    }

    @ReactProp(name = "fillColor")
    public void setFillColor(MapPolygon view, String fillColor) {
        view.setFillColor(fillColor);
    }

    @ReactProp(name = "strokeOpacity")
    public void setStrokeOpacity(MapPolygon view, double strokeOpacity) {
        view.setStrokeOpacity(strokeOpacity);
    }

    @ReactProp(name = "fillOpacity")
    public void setFillOpacity(MapPolygon view, double fillOpacity) {
        view.setFillOpacity(fillOpacity);
    }

    /**
     * The int arriving here has already been truncated from the JavaScript number by the prop
     * setter.
     */
    @ReactProp(name = "strokeWidth")
    public void setStrokeWidth(MapPolygon view, int strokeWidth) {
        view.setStrokeWidth(strokeWidth);
    }

}
