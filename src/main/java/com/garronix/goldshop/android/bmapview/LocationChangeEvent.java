/*
 * Packages a map status change as a React Native "topChange" event holding the map center, the
 * zoom and a "zoomPoi" map. When the status has visible bounds, the event also carries the
 * half-spans of those bounds and a distance derived from them. Otherwise the optional point given
 * to the constructor fills "zoomPoi". Nothing is computed until dispatch serializes the event.
 */
package com.garronix.goldshop.android.bmapview;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class LocationChangeEvent extends Event<LocationChangeEvent> {

  public static final double EARTH_RADIUS = 6370996.81;

  /**
   * Starts at (0,0) and is replaced only by a non-null constructor argument, so the no-bounds
   * branch never dereferences null.
   */
  LatLng mLatLng = new LatLng(0,0);
  MapStatus mStatus;

  public LocationChangeEvent(int viewID, MapStatus mapStatus, LatLng latLng) {
    super(viewID);
    mStatus = mapStatus;
    if(latLng != null) mLatLng = latLng;
  }

  @Override
  public void dispatch(RCTEventEmitter rctEventEmitter) {
    rctEventEmitter.receiveEvent(getViewTag(), getEventName(), serializeEventData());
  }

  private WritableMap serializeEventData() {
    WritableMap event = Arguments.createMap();
    WritableMap zoomPoi = Arguments.createMap();
    event.putDouble("latitude", mStatus.target.latitude);
    event.putDouble("longitude", mStatus.target.longitude);
    LatLngBounds bound = mStatus.bound;
    // Without bounds, "zoomPoi" falls back to the constructor point as its corner and to the
    // status target as its center, and the three delta keys are left out.
    if(bound != null) {
      /**
       * 根据poi计算出中心点左边的偏移量
       */
      double derlatitude = Math.abs((bound.northeast.latitude - bound.southwest.latitude) / 2);
      double derlongitude = Math.abs((bound.northeast.longitude - bound.southwest.longitude) / 2);
      // The smaller half-span in degrees becomes an arc length in meters on a sphere of
      // EARTH_RADIUS. For example, a half-span of 0.01 degrees gives 0.01 × π × 6370996.81 / 180 ≈
      // 1112 m.
      double delta = (derlatitude < derlongitude ? derlatitude : derlongitude) * Math.PI * (EARTH_RADIUS / 180);

      event.putDouble("latitudeDelta", derlatitude);
      event.putDouble("longitudeDelta", derlongitude);
      event.putDouble("delta", delta);

      // "lng" and "lat" take the northeast corner of the visible area, not the center.
      zoomPoi.putDouble("lng", bound.northeast.longitude);
      zoomPoi.putDouble("lat", bound.northeast.latitude);
      zoomPoi.putDouble("centerLng", bound.getCenter().longitude);
      zoomPoi.putDouble("centerLat", bound.getCenter().latitude);

    }else{
      zoomPoi.putDouble("lng", mLatLng.longitude);
      zoomPoi.putDouble("lat", mLatLng.latitude);
      zoomPoi.putDouble("centerLng", mStatus.target.longitude);
      zoomPoi.putDouble("centerLat", mStatus.target.latitude);

    }
    event.putDouble("zoom", (double)mStatus.zoom);
    event.putMap("zoomPoi", zoomPoi);
    return event;
  }

  @Override
  public String getEventName() {
    return "topChange";
  }
}
