/*
 * Exposes a face-tracking camera preview to React Native as a native view. It registers the face
 * detection event, maps props onto the preview and offers start, stop and pickImage commands.
 * These commands find the view by its tag through UIManagerAdapter. The context saved when a view
 * is created is shared by all of them. Tracking starts on its own after the first batch of props
 * is applied.
 */
package com.obdetro.react.modules.facepp;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.IllegalViewOperationException;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.obdetro.react.adapter.UIManagerAdapter;
import com.obdetro.react.modules.facepp.camera.MVCameraPreview;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.Log;

import java.util.Map;

import javax.annotation.Nullable;

public class FacePPModule extends ViewGroupManager<MVCameraPreview> {
    private static final String REACT_CLASS = "RNXFaceDistinguishView";

    private ReactContext mReactContext;

    static {
        FaceUtil.deleteAllFacePPImageFiles(ApplicationUtil.getApplication());
    }

    @Nullable
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Maps the native event name to the JavaScript callback prop onFaceDistinguished, so that
        // FaceDetectEvent reaches that handler.
        return MapBuilder.<String, Object>builder()
                         .put(FaceDetectEvent.EVENT_NAME, MapBuilder.of("registrationName", "onFaceDistinguished"))
                         .build();
    }

    @Override
    protected MVCameraPreview createViewInstance(ThemedReactContext reactContext) {
        // Each new view replaces the saved context, so the commands and onDropViewInstance use the
        // context of the most recently created view.
        mReactContext = reactContext;
        MVCameraPreview preview = new MVCameraPreview(reactContext);
        // The preview is registered to receive host lifecycle events. It is unregistered in
        // onDropViewInstance, which keeps a dropped view from staying attached to the context.
        reactContext.addLifecycleEventListener(preview);
        return preview;
    }
    @Override
    protected void onAfterUpdateTransaction(MVCameraPreview view) {
        super.onAfterUpdateTransaction(view);
        // The isInit flag makes tracking start only after the first prop update, so settings such
        // as the interval and preview size are already applied. Later updates do not restart
        // tracking.
        if (!view.isInit()) {
            view.setInit(true);
            view.startTrack();
        }
    }

    @ReactProp(name="faceRectangle")
    public void setFaceRectangle(MVCameraPreview view, boolean show) {
        view.setShowFaceDetectRect(show);
    }


    @ReactProp(name = "distinguishTimeInterval")
    public void setDistinguishTimeInterval(MVCameraPreview view, int interval) {
        view.setDistinguishTimeInterval(interval);
    }

    @ReactProp(name="recommendPreviewSize")
    public void setCameraPreviewSize(MVCameraPreview view, ReadableMap readableMap) {
        // A null map (prop removed) is ignored; otherwise both keys must be present and numeric,
        // or this throws. The setter takes height first, then width.
        if (readableMap == null) {
            return;
        }
        if (readableMap.hasKey("width") && readableMap.getType("width") == ReadableType.Number
                && readableMap.hasKey("height") && readableMap.getType("height") == ReadableType.Number) {
            view.setRecommendPreviewHeightAndWidth(readableMap.getInt("height"), readableMap.getInt("width"));
        } else {
             throw new IllegalStateException("没有收到合法的参数width & height") ;
        }
    }

    @ReactProp(name="debug")
    public void setDebugMode(MVCameraPreview view, boolean debug) {
        // This writes a static flag, so the last value set by any view applies to every preview.
        FaceUtil.DEBUG = debug;
    }

    @ReactMethod
    public void start(final int nodeHandler) {
        Log.d("FacePPModule", "start 开始人脸识别　");
        // Passing a null promise means that if the view cannot be found, nothing is sent back to
        // JavaScript.
        resolveView(nodeHandler, new ResolveMV(null) {
            @Override
            public void onResolveView(MVCameraPreview view) {
                view.startTrack();
            }
        });
    }

    @ReactMethod
    public void stop(final int nodeHandler) {
        Log.d("FacePPModule", "stop 停止人脸识别　");
        resolveView(nodeHandler, new ResolveMV(null) {
            @Override
            public void onResolveView(MVCameraPreview view) {
                view.stopTrack();
            }
        });
    }

    @ReactMethod
    public void pickImage(final int nodeHandler,final int imageId, final boolean selected, Promise promise) {
        Log.d("FacePPModule", "pickImage　");
        resolveView(nodeHandler, new ResolveMV(promise) {
            @Override
            public void onResolveView(MVCameraPreview view) {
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

    /**
     * When no view has ever been created, mReactContext is still null. Commands then return at
     * once, and only pickImage, which carries a promise, is rejected with code 1001.
     */
    private void resolveView(int nodeHandler, ResolveMV resolveMV) {
        if (mReactContext == null) {
            if (resolveMV.promise != null) {
                resolveMV.promise.reject("1001", "no_context");
            }
            return;
        }

        UIManagerAdapter.resolveViewUI(mReactContext, nodeHandler, resolveMV);
    }


    @Override
    public String getName() {
        return REACT_CLASS;
    }


    /**
     * Ties a view lookup to an optional promise. When the tag does not resolve to a view, the
     * parent handler runs first and the promise is then rejected with code 1002.
     */
    private abstract class ResolveMV extends UIManagerAdapter.ResolveViewLogException<MVCameraPreview> {
        public final Promise promise;

        public ResolveMV(Promise promise) {
            this.promise = promise;
        }

        @Override
        public void onException(IllegalViewOperationException e) {
            super.onException(e);
            if (promise != null) {
                promise.reject("1002", "no_facePPView");
            }
        }

        @Override
        public abstract void onResolveView(MVCameraPreview view);
    }
}
