// Stand-in for the chart view manager of react-native-charts-wrapper: the RNLineChart component, a
// plain view.
package com.github.wuxudong.rncharts;

import android.view.View;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

public class ChartManager extends SimpleViewManager<View> {

    @Override
    public String getName() {
        return "RNLineChart";
    }

    @Override
    protected View createViewInstance(ThemedReactContext reactContext) {
        return new View(reactContext);
    }
}
