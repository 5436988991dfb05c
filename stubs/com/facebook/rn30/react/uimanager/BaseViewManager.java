// Stand-in for the rn30 fork's BaseViewManager: the props every view of that build has, applied to the Android View.
package com.facebook.rn30.react.uimanager;

import android.view.View;

import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.annotations.ReactProp;

public abstract class BaseViewManager<T extends View, C extends LayoutShadowNode> extends ViewManager<T, C> {

    @ReactProp(name = "backgroundColor", defaultInt = 0, customType = "Color")
    public void setBackgroundColor(T view, int backgroundColor) {
        view.setBackgroundColor(backgroundColor);
    }

    @ReactProp(name = "opacity", defaultFloat = 1.f)
    public void setOpacity(T view, float opacity) {
        view.setAlpha(opacity);
    }

    @ReactProp(name = "elevation")
    public void setElevation(T view, float elevation) {
        view.setElevation(PixelUtil.toPixelFromDIP(elevation));
    }

    @ReactProp(name = "zIndex")
    public void setZIndex(T view, float zIndex) {
        view.setZ(zIndex);
    }

    @ReactProp(name = "accessibilityLabel")
    public void setAccessibilityLabel(T view, String accessibilityLabel) {
        view.setContentDescription(accessibilityLabel);
    }

    @ReactProp(name = "rotation")
    public void setRotation(T view, float rotation) {
        view.setRotation(rotation);
    }

    @ReactProp(name = "scaleX", defaultFloat = 1f)
    public void setScaleX(T view, float scaleX) {
        view.setScaleX(scaleX);
    }

    @ReactProp(name = "scaleY", defaultFloat = 1f)
    public void setScaleY(T view, float scaleY) {
        view.setScaleY(scaleY);
    }

    @ReactProp(name = "translateX")
    public void setTranslateX(T view, float translateX) {
        view.setTranslationX(PixelUtil.toPixelFromDIP(translateX));
    }

    @ReactProp(name = "translateY")
    public void setTranslateY(T view, float translateY) {
        view.setTranslationY(PixelUtil.toPixelFromDIP(translateY));
    }
}
