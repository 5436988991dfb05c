// Stand-in for com.horcrux.rn30.svg.SvgPackage30 (react-native-svg on the fork's rn30 build):
// registers the rn30 SVG root view, RNSVGSvgView. No SVG drawing engine is here.
package com.horcrux.rn30.svg;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class SvgPackage30 implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<com.facebook.rn30.react.uimanager.ViewManager> createRN30ViewManagers(ReactApplicationContext reactContext) {
        return Collections.<com.facebook.rn30.react.uimanager.ViewManager>singletonList(new SvgViewManager30());
    }
}
