/*
 * Bridges the React Native component registered as "BDMapAnnotation" to MapAnnotation views. React
 * Native calls createViewInstance once per mounted component, then calls the @ReactProp setters
 * whenever the matching JavaScript prop changes. Each setter only unpacks the bridge value and
 * forwards it to the view, so any rendering logic lives in MapAnnotation.
 */
package com.garronix.goldshop.android.bmapview.rn30;

import com.garronix.goldshop.android.bmapview.MapAnnotation;
import com.garronix.goldshop.android.utils.BDMapUtils;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.rn30.react.uimanager.SimpleViewManager;

import javax.annotation.Nullable;

public class MapAnnotationManager extends SimpleViewManager<MapAnnotation> {
    public static final String REACT_CLASS = "BDMapAnnotation";

    @Override
    protected MapAnnotation createViewInstance(ThemedReactContext reactContext) {
        return new MapAnnotation(reactContext);
    }

    /**
     * The JavaScript coordinate map is converted to a map position by BDMapUtils.latLngFrom before
     * it reaches the view.
     */
    @ReactProp(name = "coordinate")
    public void setCoordinate(MapAnnotation view, ReadableMap latLng) {
        view.setCoordinate(BDMapUtils.latLngFrom(latLng));
    }

    @ReactProp(name = "title")
    public void setTitle(MapAnnotation view, String title) {
        view.setTitle(title);
    }

    @ReactProp(name = "disable")
    public void setDisable(MapAnnotation view, boolean disable) {
        view.setDisable(disable);
    }

    /**
     * Overrides the base manager's opacity handler so the value goes to the annotation's own
     * setter.
     */
    @Override
    public void setOpacity(MapAnnotation view, float opacity) {
        view.setOpacity(opacity);
    }

    @ReactProp(name = "imageSrc")
    public void setImageSrc(MapAnnotation view, ReadableMap src) {
        view.setImageSrc(src);
    }

    @ReactProp(name = "imageSize")
    public void setImageSize(MapAnnotation view, ReadableMap size) {
        // Width and height are applied only as a pair, so a map missing either key leaves the
        // view's current size untouched.
        if (size.hasKey("width") && size.hasKey("height")) {
            view.setImageSize(size.getInt("width"), size.getInt("height"));
        }
    }

    @ReactProp(name = "activedSize")
    public void setActivedSize(MapAnnotation view, ReadableMap size) {
        // The same both-keys rule as imageSize applies here.
        if (size.hasKey("width") && size.hasKey("height")) {
            view.setActivedSize(size.getInt("width"), size.getInt("height"));
        }
    }

    @ReactProp(name = "centerOffset")
    public void setCenterOffset(MapAnnotation view, ReadableMap offset) {
        // Both x and y must be present, otherwise the previous offset stays in place.
        if (offset.hasKey("x") && offset.hasKey("y")) {
            view.setCenterOffset(offset.getInt("x"), offset.getInt("y"));
        }
    }

    @Override
    public void setZIndex(MapAnnotation view, float zIndex) {
        // The cast truncates toward zero, so a zIndex of 2.9 becomes 2.
        view.setZIndex((int) zIndex);
    }

    @ReactProp(name = "id")
    public void setId(MapAnnotation view, @Nullable String id) {
        // The React prop "id" is stored through setSerial, and it may be null.
        view.setSerial(id);
    }


    /**
     * React Native looks this manager up by the returned name, so it must match the name the
     * JavaScript side requires.
     */
    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
