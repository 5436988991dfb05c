/*
 * Registers the polyline view with React Native as "BDMapPolyline" and builds one MapPolyline per
 * element. Each of its six @ReactProp values goes straight to the view setter of the same name.
 */
package com.garronix.goldshop.android.bmapview;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class MapPolylineManager extends SimpleViewManager<MapPolyline> {
    /**
     * Must equal the component name requested from JavaScript.
     */
    public static final String REACT_CLASS = "BDMapPolyline";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected MapPolyline createViewInstance(ThemedReactContext reactContext) {
        // Each element gets its own view and so its own stored points and stroke fields.
        return new MapPolyline(reactContext);
    }

    @ReactProp(name = "coordinates")
    public void setCoordinates(MapPolyline view, ReadableArray coordinates) {
        view.setCoordinates(coordinates);
    }

    @ReactProp(name = "strokeColor")
    public void setStrokeColor(MapPolyline view, String strokeColor) {
        view.setStrokeColor(strokeColor);
    }

    @ReactProp(name = "fillColor")
    public void setFillColor(MapPolyline view, String fillColor) {
        view.setFillColor(fillColor);
    }

    @ReactProp(name = "strokeOpacity")
    public void setStrokeOpacity(MapPolyline view, double strokeOpacity) {
        view.setStrokeOpacity(strokeOpacity);
    }

    @ReactProp(name = "fillOpacity")
    public void setFillOpacity(MapPolyline view, double fillOpacity) {
        view.setFillOpacity(fillOpacity);
    }

    /**
     * The prop setter has already truncated this int, and MapPolyline then converts it from dp to
     * pixels.
     */
    @ReactProp(name = "strokeWidth")
    public void setStrokeWidth(MapPolyline view, int strokeWidth) {
        view.setStrokeWidth(strokeWidth);
    }

}
