/*
 * Registers this app's native pieces with React Native: three native modules, one of them the
 * location tracker, and six Baidu map view managers. The view managers are supplied twice, once
 * for each view-manager type the base package asks for.
 */
package com.garronix.goldshop.android.modules;

import com.garronix.goldshop.android.bmapview.BMapViewManager;
import com.garronix.goldshop.android.bmapview.MapAnnotationManager;
import com.garronix.goldshop.android.bmapview.MapCircleManager;
import com.garronix.goldshop.android.bmapview.MapMyLocationManager;
import com.garronix.goldshop.android.bmapview.MapPolygonManager;
import com.garronix.goldshop.android.bmapview.MapPolylineManager;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.obdetro.adapter.RNXPackage;

import java.util.List;

public class CustomReactPackage extends RNXPackage {
    @Override
    public List<NativeModule> newNativeModules(ReactApplicationContext reactContext) {
        // Each call builds new module instances tied to the given context, so
        // ContinuousLocationModule registers its lifecycle listener on that context.
        return ArraysAsNativeModules(new ContentManager(reactContext), new ContinuousLocationModule(reactContext), new AddGraphModule(reactContext));
    }

    @Override
    public List<ViewManager> newViewManagers(ReactApplicationContext reactContext) {
        return ArraysAsViewManagers(
                new BMapViewManager(), new MapAnnotationManager(),
                new MapMyLocationManager(), new MapPolygonManager(), new MapCircleManager(), new MapPolylineManager()
        );
    }

    @Override
    public List<com.facebook.rn30.react.uimanager.ViewManager> newRN30ViewManagers(ReactApplicationContext reactContext) {
        // The rn30 managers mirror the six above one for one and in the same order, but implement
        // the ViewManager type from the rn30 package.
        return ArraysAsRN30ViewManagers(
                new com.garronix.goldshop.android.bmapview.rn30.BMapViewManager(),
                new com.garronix.goldshop.android.bmapview.rn30.MapAnnotationManager(),
                new com.garronix.goldshop.android.bmapview.rn30.MapMyLocationManager(),
                new com.garronix.goldshop.android.bmapview.rn30.MapPolygonManager(),
                new com.garronix.goldshop.android.bmapview.rn30.MapCircleManager(),
                new com.garronix.goldshop.android.bmapview.rn30.MapPolylineManager()
        );
    }
}
