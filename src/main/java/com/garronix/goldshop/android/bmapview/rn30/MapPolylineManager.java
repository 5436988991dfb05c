/*
 * Exposes MapPolyline to React Native as "BDMapPolyline" and follows the same pattern as the
 * polygon manager. It creates one view per mounted component, and each @ReactProp setter forwards
 * its JavaScript value unchanged to the view.
 */
package com.garronix.goldshop.android.bmapview.rn30;

import com.garronix.goldshop.android.bmapview.MapPolyline;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.rn30.react.uimanager.SimpleViewManager;

public class MapPolylineManager extends SimpleViewManager<MapPolyline> {
    public static final String REACT_CLASS = "BDMapPolyline";

    @Override
    protected MapPolyline createViewInstance(ThemedReactContext reactContext) {
        return new MapPolyline(reactContext);
    }

    /**
     * Coordinates stay a ReadableArray here, and MapPolyline does any conversion to map points.
     */
    @ReactProp(name = "coordinates")
    public void setCoordinates(MapPolyline view, ReadableArray coordinateArray) {
        view.setCoordinates(coordinateArray);
    }

    @ReactProp(name = "strokeColor")
    public void setStrokeColor(MapPolyline view, String color) {
        view.setStrokeColor(color);
    }

    /**
     * Fill color and fill opacity are accepted as props and forwarded just like the stroke ones.
     */
    @ReactProp(name = "fillColor")
    public void setFillColor(MapPolyline view, String color) {
        view.setFillColor(color);
    }

    @ReactProp(name = "strokeOpacity")
    public void setStrokeOpacity(MapPolyline view, double opacity) {
        // Opacity is forwarded as a double with no range check.
        view.setStrokeOpacity(opacity);
    }

    @ReactProp(name = "fillOpacity")
    public void setFillOpacity(MapPolyline view, double opacity) {
        view.setFillOpacity(opacity);
    }

    /**
     * The width is taken as an int and passed on without validation.
     */
    @ReactProp(name = "strokeWidth")
    public void setStrokeWidth(MapPolyline view, int width) {
        view.setStrokeWidth(width);
    }

    /**
     * This is the name under which JavaScript requires this component, so it has to match the
     * JavaScript side.
     */
    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
