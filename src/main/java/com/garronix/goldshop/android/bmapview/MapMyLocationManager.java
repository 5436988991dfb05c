package com.garronix.goldshop.android.bmapview;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

/**
 * Exposes no props. It only creates the view and registers it under its JS name.
 */
public class MapMyLocationManager extends SimpleViewManager<MapMyLocation> {

    public static final String REACT_CLASS = "BDMapMyLocation";

    @Override
    protected MapMyLocation createViewInstance(ThemedReactContext reactContext) {
        return new MapMyLocation(reactContext);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
