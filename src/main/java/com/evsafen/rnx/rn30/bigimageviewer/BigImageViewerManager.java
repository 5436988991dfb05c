/*
 * Exposes ReactBigImage to React Native as the native component named BigImageViewer. React calls
 * createViewInstance for each new view, then the @ReactProp setters as JS props change, and then
 * onAfterUpdateTransaction. There maybeUpdateView lets the view act once on the whole batch of
 * props. The exported event constants map the load and touch events the view emits to the handler
 * names JS registers.
 */
package com.evsafen.rnx.rn30.bigimageviewer;

import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.views.image.ImageLoadEvent;
import com.facebook.rn30.react.uimanager.SimpleViewManager;
import com.github.piasy.biv.indicator.progresspie.ProgressPieIndicator;
import com.evsafen.rnx.bigimageviewer.BigImageInitHelper;
import com.evsafen.rnx.bigimageviewer.ReactBigImage;
import com.evsafen.sdk.utils.ApplicationUtil;

import java.util.Map;

public class BigImageViewerManager extends SimpleViewManager<ReactBigImage> {
  public static final String TAG = "BigImageViewer";

  @Override
  protected ReactBigImage createViewInstance(ThemedReactContext reactContext) {
    // The init helper runs on every view creation with the application object held by
    // ApplicationUtil. SdkInitHelper.init stores that object at startup, so view creation depends
    // on that startup step having run.
    BigImageInitHelper.init(ApplicationUtil.getApplication());
    return new ReactBigImage(reactContext);
  }

  @ReactProp(name = "src")
  public void setSource(ReactBigImage view, String source) {
    view.setSource(source);
  }

  @ReactProp(name = "progressiveRenderingEnabled")
  public void setProgressiveRenderingEnabled(
      ReactBigImage view,
      boolean progressiveRenderingEnabled) {
    // True attaches a pie-shaped progress indicator. False clears it with null, which also covers
    // a removed prop, since React Native then passes the boolean default false.
    if (progressiveRenderingEnabled) {
      view.setProgressIndicator(new ProgressPieIndicator());
    } else {
      view.setProgressIndicator(null);
    }
  }

  @ReactProp(name = "shouldNotifyLoadEvents")
  public void setLoadHandlersRegistered(
      ReactBigImage view,
      boolean shouldNotifyLoadEvents) {
    view.setShouldNotifyLoadEvents(shouldNotifyLoadEvents);
  }

  /**
   * objectFit 属性
   *
   * @param view
   * @param resizeMode
   */
  @ReactProp(name = "resizeMode")
  public void setResizeMode(ReactBigImage view, String resizeMode) {
    // The raw resizeMode string is handed to the view unchanged; no mapping to a scale type
    // happens here.
    view.setScaleType(resizeMode);
  }

  @Override
  public Map getExportedCustomDirectEventTypeConstants() {
    // Keys are the native event names from ImageLoadEvent plus the literal onPress and
    // onLongPress. Each maps to the registrationName that JS uses as the prop name; for example,
    // the ON_LOAD event reaches the onLoad handler.
    return MapBuilder.of(
        ImageLoadEvent.eventNameForType(ImageLoadEvent.ON_ERROR),
        MapBuilder.of("registrationName", "onError"),
        ImageLoadEvent.eventNameForType(ImageLoadEvent.ON_LOAD_START),
        MapBuilder.of("registrationName", "onLoadStart"),
        ImageLoadEvent.eventNameForType(ImageLoadEvent.ON_LOAD),
        MapBuilder.of("registrationName", "onLoad"),
        ImageLoadEvent.eventNameForType(ImageLoadEvent.ON_LOAD_END),
        MapBuilder.of("registrationName", "onLoadEnd"),
        "onPress",
        MapBuilder.of("registrationName", "onPress"),
        "onLongPress",
        MapBuilder.of("registrationName", "onLongPress"));
  }

  @Override
  protected void onAfterUpdateTransaction(ReactBigImage view) {
    super.onAfterUpdateTransaction(view);
    // Runs after all props of one update have been set, so the view can rebuild once rather than
    // inside each setter.
    view.maybeUpdateView();
  }
  @Override
  public String getName() {
    // JS must use this returned name to look up the component, so changing TAG renames it for
    // every caller.
    return TAG;
  }
}
