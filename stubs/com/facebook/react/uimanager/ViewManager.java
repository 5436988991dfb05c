// Stand-in for React Native's ViewManager: makes the native view of one JavaScript component, sets
// its props by name (through the class's $$PropsSetter or its @ReactProp methods), runs commands.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.BaseJavaModule;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import java.util.Map;

public abstract class ViewManager<T extends View, C extends ReactShadowNode> extends BaseJavaModule {

    @Override
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    /** Makes the view, lets the manager attach its event emitters, and sets the initial props. */
    public T createView(ThemedReactContext reactContext, ReadableMap initialProps) {
        T view = createViewInstance(reactContext);
        addEventEmitters(reactContext, view);
        if (initialProps != null) {
            updateProperties(view, initialProps);
        }
        return view;
    }

    public T createView(ThemedReactContext reactContext) {
        return createView(reactContext, null);
    }

    /** Sets each prop of props on the view, then ends the transaction (onAfterUpdateTransaction). */
    public void updateProperties(T viewToUpdate, ReadableMap props) {
        ViewManagerPropertyUpdater.updateProps(this, viewToUpdate, props);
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

    public void receiveCommand(T root, String commandId, ReadableArray args) {
        Map<String, Integer> commands = getCommandsMap();
        Integer id = commands == null ? null : commands.get(commandId);
        if (id != null) {
            receiveCommand(root, id, args);
        } else {
            try {
                receiveCommand(root, Integer.parseInt(commandId), args);
            } catch (NumberFormatException ignored) {
            }
        }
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

    public void updateExtraData(T root, Object extraData) {
    }

    /** Prop name to type ("String", "number", "Color", ...) of every prop this manager sets. */
    public Map<String, String> getNativeProps() {
        return ViewManagerPropertyUpdater.getNativeProps(getClass());
    }
}
