/*
 * Turns a tapped map marker into a React Native "topSelectionChange" event for the view whose tag
 * it was built with. The marker is read only when dispatch serializes it, so the data reflects the
 * marker at send time.
 */
package com.garronix.goldshop.android.bmapview;

import com.baidu.mapapi.map.Marker;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class AnnotationPressEvent extends Event<AnnotationPressEvent>{

  Marker mMarker;

  public AnnotationPressEvent(int viewID, Marker marker) {
    super(viewID);
    mMarker = marker;
  }

  @Override
  public void dispatch(RCTEventEmitter rctEventEmitter) {
    rctEventEmitter.receiveEvent(getViewTag(), getEventName(), serializeEventData());
  }

  private WritableMap serializeEventData() {
    WritableMap event = Arguments.createMap();
    event.putDouble("latitude", mMarker.getPosition().latitude);
    event.putDouble("longitude", mMarker.getPosition().longitude);
    event.putString("title", mMarker.getTitle());
    // Markers built by MapAnnotation.options() always carry an extra-info bundle, but it holds
    // "id" only when a serial was set, so this value can be null.
    event.putString("id", mMarker.getExtraInfo().getString("id"));
    return event;
  }

  @Override
  public String getEventName() {
    return "topSelectionChange";
  }
}
