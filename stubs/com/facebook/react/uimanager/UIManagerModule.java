// Stand-in for React Native's UIManagerModule: the module JavaScript makes and updates native views
// through. Views are made by the context's view managers (current or rn30 build), kept by tag with a
// shadow node each (rn30 ones in the rn30 UIManagerModule); events of views go to JavaScript through
// its EventDispatcher.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.events.EventDispatcher;

import java.util.HashMap;
import java.util.Map;

public class UIManagerModule extends ReactContextBaseJavaModule {
    private final EventDispatcher mEventDispatcher;
    private final Map<Integer, View> mViews = new HashMap<>();
    private final UIImplementation mUIImplementation = new UIImplementation();
    private final Map<Integer, String> mClassNames = new HashMap<>();

    public UIManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mEventDispatcher = new EventDispatcher(reactContext);
    }

    @Override
    public String getName() {
        return "UIManager";
    }

    public UIImplementation getUIImplementation() {
        return mUIImplementation;
    }

    private com.facebook.rn30.react.uimanager.UIImplementation rn30Implementation() {
        com.facebook.rn30.react.uimanager.UIManagerModule rn30 =
                getReactApplicationContext().getNativeModule(com.facebook.rn30.react.uimanager.UIManagerModule.class);
        if (rn30 == null) {
            throw new IllegalViewOperationException("No rn30 UI manager in this host");
        }
        return rn30.getUIImplementation();
    }

    public EventDispatcher getEventDispatcher() {
        return mEventDispatcher;
    }

    private ThemedReactContext themedContext() {
        android.content.Context base = getCurrentActivity() != null ? getCurrentActivity() : getReactApplicationContext();
        return new ThemedReactContext(getReactApplicationContext(), base);
    }

    @SuppressWarnings("unchecked")
    @ReactMethod
    public void createView(int tag, String className, int rootViewTag, ReadableMap props) {
        View view;
        ViewManager manager = getReactApplicationContext().getViewManager(className);
        if (manager != null) {
            view = manager.createView(themedContext(), props);
            ReactShadowNode node = new ReactShadowNode();
            node.setReactTag(tag);
            node.setViewClassName(className);
            mUIImplementation.addShadowNode(node);
        } else {
            com.facebook.rn30.react.uimanager.ViewManager rn30 = getReactApplicationContext().getRN30ViewManager(className);
            if (rn30 == null) {
                throw new IllegalViewOperationException("No view manager defined for class " + className);
            }
            view = rn30.createView(themedContext(), props);
            com.facebook.rn30.react.uimanager.ReactShadowNode node = new com.facebook.rn30.react.uimanager.ReactShadowNode();
            node.setReactTag(tag);
            node.setViewClassName(className);
            rn30Implementation().addShadowNode(node);
        }
        view.setId(tag);
        mViews.put(tag, view);
        mClassNames.put(tag, className);
    }

    @SuppressWarnings("unchecked")
    @ReactMethod
    public void updateView(int tag, String className, ReadableMap props) {
        View view = resolveView(tag);
        ViewManager manager = getReactApplicationContext().getViewManager(className);
        if (manager != null) {
            manager.updateProperties(view, props);
        } else {
            getReactApplicationContext().getRN30ViewManager(className).updateProperties(view, props);
        }
    }

    @SuppressWarnings("unchecked")
    @ReactMethod
    public void dispatchViewManagerCommand(int reactTag, int commandId, ReadableArray commandArgs) {
        View view = resolveView(reactTag);
        String className = mClassNames.get(reactTag);
        ViewManager manager = getReactApplicationContext().getViewManager(className);
        if (manager != null) {
            manager.receiveCommand(view, commandId, commandArgs);
        } else {
            getReactApplicationContext().getRN30ViewManager(className).receiveCommand(view, commandId, commandArgs);
        }
    }

    /** Lays out the view of tag at the frame given (in device pixels) and records it on its shadow node. */
    public void setLayout(int tag, int x, int y, int width, int height) {
        View view = resolveView(tag);
        view.layout(x, y, x + width, y + height);
        if (mUIImplementation.resolveShadowNode(tag) != null) {
            mUIImplementation.resolveShadowNode(tag).setLayout(x, y, width, height);
        } else {
            rn30Implementation().resolveShadowNode(tag).setLayout(x, y, width, height);
        }
    }

    public View resolveView(int tag) {
        View view = mViews.get(tag);
        if (view == null) {
            throw new IllegalViewOperationException("Trying to resolve view with tag " + tag + " which doesn't exist");
        }
        return view;
    }

}
