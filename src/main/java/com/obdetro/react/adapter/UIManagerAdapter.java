package com.obdetro.react.adapter;

import android.view.View;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.uimanager.IllegalViewOperationException;
import com.facebook.react.uimanager.ReactShadowNode;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.events.Event;
import com.evsafen.sdk.utils.Log;

/**
 * Finds views and shadow nodes by React tag and sends view events, through the UI manager of the
 * runtime a context belongs to.
 */
public class UIManagerAdapter {
    private static final String TAG = "UIManagerAdapter";

    public interface ResolveViewListener<T extends View> {
        void onResolveView(T view);

        void onException(IllegalViewOperationException exception);
    }

    /** A failed look-up is reported as onResolveView(null). */
    public abstract static class ResolveViewAdapter<T extends View> implements ResolveViewListener<T> {
        @Override
        public void onException(IllegalViewOperationException exception) {
            onResolveView(null);
        }
    }

    /** A failed look-up is only logged. */
    public abstract static class ResolveViewLogException<T extends View> implements ResolveViewListener<T> {
        @Override
        public void onException(IllegalViewOperationException exception) {
            Log.e(TAG, "resolve view failed", exception);
        }
    }

    /** Finds the view on the UI thread and hands it to the listener there. */
    public static <T extends View> void resolveViewUI(final ReactContext context, final int tag, final ResolveViewListener<T> listener) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                T view;
                try {
                    view = (T) resolveView(context, tag);
                } catch (IllegalViewOperationException e) {
                    listener.onException(e);
                    return;
                }
                try {
                    listener.onResolveView(view);
                } catch (ClassCastException e) {
                    listener.onException(new IllegalViewOperationException("view " + tag + " has another type"));
                }
            }
        });
    }

    /** Must run on the UI thread; throws IllegalViewOperationException for an unknown tag. */
    public static View resolveView(ReactContext context, int tag) {
        UIManagerModule uiManager = context.getNativeModule(UIManagerModule.class);
        if (uiManager == null) {
            throw new IllegalViewOperationException("no UI manager");
        }
        return uiManager.resolveView(tag);
    }

    public static ReactShadowNode resolveShadowNode(ReactContext context, int tag) {
        UIManagerModule uiManager = context.getNativeModule(UIManagerModule.class);
        return uiManager == null ? null : uiManager.getUIImplementation().resolveShadowNode(tag);
    }

    public static com.facebook.rn30.react.uimanager.ReactShadowNode resolve30ShadowNode(ReactContext context, int tag) {
        com.facebook.rn30.react.uimanager.UIManagerModule uiManager =
                context.getNativeModule(com.facebook.rn30.react.uimanager.UIManagerModule.class);
        return uiManager == null ? null : uiManager.getUIImplementation().resolveShadowNode(tag);
    }

    public static void dispatchEvent(ReactContext context, Event event) {
        UIManagerModule uiManager = context.getNativeModule(UIManagerModule.class);
        if (uiManager == null) {
            Log.e(TAG, "no UI manager for " + event);
            return;
        }
        uiManager.getEventDispatcher().dispatchEvent(event);
    }
}
