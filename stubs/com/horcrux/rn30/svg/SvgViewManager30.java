// Stand-in for the rn30 SVG root view manager (react-native-svg on the fork's rn30 build): the
// RNSVGSvgView component, a plain view group holding its children.
package com.horcrux.rn30.svg;

import android.widget.FrameLayout;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.rn30.react.uimanager.ViewGroupManager;

public class SvgViewManager30 extends ViewGroupManager<FrameLayout> {

    @Override
    public String getName() {
        return "RNSVGSvgView";
    }

    @Override
    protected FrameLayout createViewInstance(ThemedReactContext reactContext) {
        return new FrameLayout(reactContext);
    }
}
