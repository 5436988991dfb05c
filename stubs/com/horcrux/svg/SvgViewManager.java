// Stand-in for com.horcrux.svg.SvgViewManager (react-native-svg): the RNSVGSvgView component, a
// plain view group holding its children.
package com.horcrux.svg;

import android.widget.FrameLayout;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;

public class SvgViewManager extends ViewGroupManager<FrameLayout> {

    @Override
    public String getName() {
        return "RNSVGSvgView";
    }

    @Override
    protected FrameLayout createViewInstance(ThemedReactContext reactContext) {
        return new FrameLayout(reactContext);
    }
}
