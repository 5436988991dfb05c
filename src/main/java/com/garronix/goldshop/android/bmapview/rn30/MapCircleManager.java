/*
 * Exposes MapCircle to React Native as "BDMapCircle". It creates one view per mounted component
 * and forwards each style prop unchanged to the view's matching setter.
 */
package com.garronix.goldshop.android.bmapview.rn30;

import com.garronix.goldshop.android.bmapview.MapCircle;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.rn30.react.uimanager.SimpleViewManager;

public class MapCircleManager extends SimpleViewManager<MapCircle> {
    public static final String REACT_CLASS = "BDMapCircle";

    @Override
    protected MapCircle createViewInstance(ThemedReactContext reactContext) {
        return new MapCircle(reactContext);
    }

    /**
     * Colors arrive as strings, and any parsing is left to MapCircle.
     */
    @ReactProp(name = "strokeColor")
    public void setStrokeColor(MapCircle view, String color) {
        view.setStrokeColor(color);
    }

    @ReactProp(name = "fillColor")
    public void setFillColor(MapCircle view, String color) {
        view.setFillColor(color);
    }

    /**
     * Stroke and fill opacity are separate props, passed on as doubles without any range check
     * here.
     */
    @ReactProp(name = "strokeOpacity")
    public void setStrokeOpacity(MapCircle view, double opacity) {
        view.setStrokeOpacity(opacity);
    }

    @ReactProp(name = "fillOpacity")
    public void setFillOpacity(MapCircle view, double opacity) {
        view.setFillOpacity(opacity);
    }

    /**
     * The width arrives as an int and is forwarded as is.
     */
    @ReactProp(name = "strokeWidth")
    public void setStrokeWidth(MapCircle view, int width) {
        view.setStrokeWidth(width);
    }

    /**
     * This is the name JavaScript uses to require this native component.
     */
    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
