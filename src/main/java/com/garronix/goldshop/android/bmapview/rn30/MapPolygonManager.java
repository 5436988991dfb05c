/*
 * Exposes MapPolygon to React Native as "BDMapPolygon". React Native creates one view per mounted
 * component and calls the @ReactProp setters as JavaScript props change, and each setter passes
 * its value straight to the view.
 */
package com.garronix.goldshop.android.bmapview.rn30;

import com.garronix.goldshop.android.bmapview.MapPolygon;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.rn30.react.uimanager.SimpleViewManager;

public class MapPolygonManager extends SimpleViewManager<MapPolygon> {
    public static final String REACT_CLASS = "BDMapPolygon";

    @Override
    protected MapPolygon createViewInstance(ThemedReactContext reactContext) {
        return new MapPolygon(reactContext);
    }

    /**
     * The whole coordinate array is handed over as a ReadableArray, and turning its entries into
     * map points is left to MapPolygon.
     */
    @ReactProp(name = "coordinates")
    public void setCoordinates(MapPolygon view, ReadableArray coordinateArray) {
        view.setCoordinates(coordinateArray);
    }


    @ReactProp(name = "strokeColor")
    public void setStrokeColor(MapPolygon view, String color) {
        view.setStrokeColor(color);
    }

    @ReactProp(name = "fillColor")
    public void setFillColor(MapPolygon view, String color) {
        view.setFillColor(color);
    }

    /**
     * Opacities arrive as doubles and are not clamped here.
     */
    @ReactProp(name = "strokeOpacity")
    public void setStrokeOpacity(MapPolygon view, double opacity) {
        view.setStrokeOpacity(opacity);
    }

    @ReactProp(name = "fillOpacity")
    public void setFillOpacity(MapPolygon view, double opacity) {
        view.setFillOpacity(opacity);
    }

    /**
     * The stroke width is taken as an int with no validation in this manager.
     */
    @ReactProp(name = "strokeWidth")
    public void setStrokeWidth(MapPolygon view, int width) {
        view.setStrokeWidth(width);
    }

    /**
     * This name must match the one the JavaScript side requires.
     */
    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
