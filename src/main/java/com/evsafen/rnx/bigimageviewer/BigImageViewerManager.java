/*
 * Exposes ReactBigImage to React Native under the name BigImageViewer. Prop setters only record
 * values on the view; after a whole batch of props has been applied, onAfterUpdateTransaction
 * tells the view to load a changed source, so one batch leads to at most one load. The exported
 * event map links the native names of load and press events to the JavaScript handler props.
 */
package com.evsafen.rnx.bigimageviewer;

import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.views.image.ImageLoadEvent;
import com.github.piasy.biv.indicator.progresspie.ProgressPieIndicator;
import com.evsafen.sdk.utils.ApplicationUtil;

import java.util.Map;

public class BigImageViewerManager extends SimpleViewManager<ReactBigImage> {

    public static final String TAG = "BigImageViewer";

    @Override
    protected ReactBigImage createViewInstance(ThemedReactContext reactContext) {
        // Runs BigImageInitHelper.init with the application each time a view is created, before
        // the view is built.
        BigImageInitHelper.init(ApplicationUtil.getApplication());
        return new ReactBigImage(reactContext);
    }

    @ReactProp(name = "src")
    public void setSource(ReactBigImage view, String source) {
        view.setSource(source);
    }

    @ReactProp(name = "progressiveRenderingEnabled")
    public void setProgressiveRenderingEnabled(ReactBigImage view, boolean enabled) {
        if (enabled) {
            view.setProgressIndicator(new ProgressPieIndicator());
        } else {
            view.setProgressIndicator(null);
        }
    }

    @ReactProp(name = "shouldNotifyLoadEvents")
    public void setLoadHandlersRegistered(ReactBigImage view, boolean shouldNotify) {
        view.setShouldNotifyLoadEvents(shouldNotify);
    }

    @ReactProp(name = "resizeMode")
    public void setResizeMode(ReactBigImage view, String resizeMode) {
        view.setScaleType(resizeMode);
    }


    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // Each native event name is paired with its registration name; the press events use the
        // same string on both sides, so they reach the JavaScript props onPress and onLongPress.
        return MapBuilder.of(
                ImageLoadEvent.eventNameForType(ImageLoadEvent.ON_ERROR),
                MapBuilder.of("registrationName", "onError"),
                ImageLoadEvent.eventNameForType(ImageLoadEvent.ON_LOAD_START),
                MapBuilder.of("registrationName", "onLoadStart"),
                ImageLoadEvent.eventNameForType(ImageLoadEvent.ON_LOAD),
                MapBuilder.of("registrationName", "onLoad"),
                ImageLoadEvent.eventNameForType(ImageLoadEvent.ON_LOAD_END),
                MapBuilder.of("registrationName", "onLoadEnd"),
                BigImagePressEvent.ON_PRESS,
                MapBuilder.of("registrationName", BigImagePressEvent.ON_PRESS),
                BigImagePressEvent.ON_LONG_PRESS,
                MapBuilder.of("registrationName", BigImagePressEvent.ON_LONG_PRESS));
    }

    @Override
    protected void onAfterUpdateTransaction(ReactBigImage view) {
        // Runs after every prop in the batch has been set, so a new src is loaded with the final
        // resizeMode and notification setting already in place.
        super.onAfterUpdateTransaction(view);
        view.maybeUpdateView();
    }

    @Override
    public String getName() {
        return TAG;
    }
}
