/*
 * A React Native view manager backs the "RNXFaceDistinguishView" component with a camera preview
 * view. Props set the preview and tracking options, and the first finished prop batch starts
 * tracking. The start, stop and pickImage methods find a view by its tag through UIManagerAdapter
 * and call into it. They use the context saved when a view is created, and each failure is
 * reported through an optional promise.
 */
package com.obdetro.rn30.modules.facepp;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.IllegalViewOperationException;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.rn30.react.uimanager.ViewGroupManager;
import com.obdetro.react.adapter.UIManagerAdapter;
import com.obdetro.react.modules.facepp.FaceUtil;
import com.obdetro.react.modules.facepp.camera.MVCameraPreview;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.Log;

import java.util.Map;

import javax.annotation.Nullable;

public class FacePPModule extends ViewGroupManager<MVCameraPreview> {
    private static final String REACT_CLASS = "RNXFaceDistinguishView";
    /**
     * Set in createViewInstance and read by resolveView and onDropViewInstance. Each new view
     * overwrites it, so it holds the context of the most recently created view.
     */
    private ReactContext mReactContext;

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Nullable
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Maps the native event "topFaceDistinguished" to the JS prop "onFaceDistinguished", so a
        // view that dispatches that event reaches the handler passed under that name.
        return MapBuilder.<String, Object>builder()
                .put("topFaceDistinguished", MapBuilder.of("registrationName", "onFaceDistinguished"))
                .build();
    }

    @Override
    protected MVCameraPreview createViewInstance(ThemedReactContext reactContext) {
        mReactContext = reactContext;

        MVCameraPreview view = new MVCameraPreview(reactContext);
        // Lets the view follow host resume and pause; onDropViewInstance removes the listener
        // again.
        reactContext.addLifecycleEventListener(view);
        return view;
    }

    @Override
    protected void onAfterUpdateTransaction(MVCameraPreview view) {
        super.onAfterUpdateTransaction(view);

        // This runs after every batch of prop updates. The init flag makes tracking start once,
        // after the first batch, so preview size and interval are already applied.
        if (!view.isInit()) {
            view.setInit(true);
            view.startTrack();
        }
    }

    @ReactProp(name = "faceRectangle")
    public void setFaceRectangle(MVCameraPreview view, boolean show) {
        view.setShowFaceDetectRect(show);
    }

    @ReactProp(name = "distinguishTimeInterval")
    public void setDistinguishTimeInterval(MVCameraPreview view, int time) {
        view.setDistinguishTimeInterval(time);
    }

    @ReactProp(name = "recommendPreviewSize")
    public void setCameraPreviewSize(MVCameraPreview view, ReadableMap size) {
        // A null map (prop removed) is ignored; otherwise both keys must be present and numeric,
        // or the prop update throws. Height is passed before width.
        if (size == null) {
            return;
        }
        if (size.hasKey("width") && size.getType("width") == ReadableType.Number
                && size.hasKey("height") && size.getType("height") == ReadableType.Number) {
            // Height is passed first; for example {width: 640, height: 480} becomes (480, 640).
            view.setRecommendPreviewHeightAndWidth(size.getInt("height"), size.getInt("width"));
        } else {
            throw new IllegalStateException("没有收到合法的参数width & height");
        }
    }

    @ReactProp(name = "debug")
    public void setDebugMode(MVCameraPreview view, boolean debug) {
        // This writes a static flag in FaceUtil, so it affects every view, not only the one passed
        // in.
        FaceUtil.DEBUG = debug;
    }

    @ReactMethod
    public void start(int tag) {
        Log.d("FacePPModule", "start 开始人脸识别　");

        // With a null promise, a failed lookup rejects nothing and only the base class handling
        // runs.
        resolveView(tag, new ResolveMV(null) {
            @Override
            public void onResolveView(MVCameraPreview view) {
                view.startTrack();
            }
        });
    }

    @ReactMethod
    public void stop(int tag) {
        Log.d("FacePPModule", "stop 停止人脸识别　");

        resolveView(tag, new ResolveMV(null) {
            @Override
            public void onResolveView(MVCameraPreview view) {
                view.stopTrack();
            }
        });
    }

    @ReactMethod
    public void pickImage(int tag, final int imageId, final boolean selected, final Promise promise) {
        Log.d("FacePPModule", "pickImage　");

        resolveView(tag, new ResolveMV(promise) {
            @Override
            public void onResolveView(MVCameraPreview view) {
                // The promise goes to the view, which is expected to settle it; this class rejects
                // it only when the context or view is missing.
                view.pickImage(imageId, selected, promise);
            }
        });
    }

    @Override
    public void onDropViewInstance(MVCameraPreview view) {
        super.onDropViewInstance(view);
        view.stopTrack();
        mReactContext.removeLifecycleEventListener(view);
    }

    static {
        // Runs once when the class loads, before any view exists, and clears stored image files
        // for the application.
        FaceUtil.deleteAllFacePPImageFiles(ApplicationUtil.getApplication());
    }

    /**
     * Carries the optional promise so both failure paths can reject it: "1001" for no context and
     * "1002" for a failed view lookup.
     */
    private abstract class ResolveMV extends UIManagerAdapter.ResolveViewLogException<MVCameraPreview> {
        public final Promise promise;

        public ResolveMV(Promise promise) {
            this.promise = promise;
        }

        @Override
        public void onException(IllegalViewOperationException e) {
            // The base handling runs first, then the promise, if any, is rejected.
            super.onException(e);
            if (promise != null)
                promise.reject("1002", "no_facePPView");
        }

        @Override
        public abstract void onResolveView(MVCameraPreview view);
    }

    private void resolveView(int tag, ResolveMV resolveMV) {
        ReactContext context = mReactContext;
        // Before any view has been created there is no context, so the call only rejects its
        // promise, if one was given.
        if (context == null) {
            if (resolveMV.promise != null)
                resolveMV.promise.reject("1001", "no_context");

            return;
        }

        // The adapter resolves the tag to a view and calls either onResolveView or onException.
        UIManagerAdapter.resolveViewUI(context, tag, resolveMV);
    }
}
