// Stand-in for the rn30 fork's ViewManager: makes the native view of one JavaScript component and
// sets its props by name through its @ReactProp methods; it is a native module too.
package com.facebook.rn30.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.BaseJavaModule;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManagerPropertyUpdater;

import java.util.Map;

public abstract class ViewManager<T extends View, C extends ReactShadowNode> extends BaseJavaModule {

    @Override
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public T createView(ThemedReactContext reactContext, ReadableMap initialProps) {
        T view = createViewInstance(reactContext);
        addEventEmitters(reactContext, view);
        if (initialProps != null) {
            updateProperties(view, initialProps);
        }
        return view;
    }

    /** Sets each prop of props on the view, then ends the transaction (onAfterUpdateTransaction). */
    public void updateProperties(T viewToUpdate, ReadableMap props) {
        ViewManagerPropertyUpdater.updatePropsByAnnotation(this, viewToUpdate, props);
        onAfterUpdateTransaction(viewToUpdate);
    }

    protected void addEventEmitters(ThemedReactContext reactContext, T view) {
    }

    protected void onAfterUpdateTransaction(T view) {
    }

    public void onDropViewInstance(T view) {
    }

    public void receiveCommand(T root, int commandId, ReadableArray args) {
    }

    public Map<String, Integer> getCommandsMap() {
        return null;
    }

    public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
        return null;
    }

    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return null;
    }

    public Map<String, Object> getExportedViewConstants() {
        return null;
    }

    public Map<String, String> getNativeProps() {
        return ViewManagerPropertyUpdater.getNativePropsByAnnotation(getClass());
    }
}
