/*
 * Exposes MapAnnotation to React Native under the name BDMapAnnotation. createViewInstance makes
 * one view per element, and each prop setter turns bridge values into plain arguments for that
 * view. Map-shaped props are unpacked here into ints or, in the case of coordinate, handed to
 * BDMapUtils.latLngFrom to become a LatLng.
 */
package com.garronix.goldshop.android.bmapview;

import com.baidu.mapapi.model.LatLng;
import com.garronix.goldshop.android.utils.BDMapUtils;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import javax.annotation.Nullable;

public class MapAnnotationManager extends SimpleViewManager<MapAnnotation> {

  public static final String REACT_CLASS = "BDMapAnnotation";

  @Override
  protected MapAnnotation createViewInstance(ThemedReactContext reactContext) {
    return new MapAnnotation(reactContext);
  }

  @Override
  public String getName() {
    return REACT_CLASS;
  }

  @ReactProp(name = "coordinate")
  public void setCoordinate(MapAnnotation annotation, ReadableMap coord) {
    // The coordinate map is converted before it reaches the view, so MapAnnotation only ever
    // receives a LatLng.
    LatLng latLng = BDMapUtils.latLngFrom(coord);
    annotation.setCoordinate(latLng);
  }

  @ReactProp(name = "title")
  public void setTitle(MapAnnotation annotation, String title) {
    annotation.setTitle(title);
  }

  @ReactProp(name = "disable")
  public void setDisable(MapAnnotation annotation, boolean disable) {
    annotation.setDisable(disable);
  }

  /**
   * Overrides the base view manager's opacity handling so the value reaches
   * MapAnnotation.setOpacity.
   */
  @Override
  public void setOpacity(MapAnnotation annotation, float alpha) {
    annotation.setOpacity(alpha);
  }

  @ReactProp(name = "imageSrc")
  public void setImageSrc(MapAnnotation annotation, ReadableMap src) {
    annotation.setImageSrc(src);
  }

  @ReactProp(name = "imageSize")
  public void setImageSize(MapAnnotation annotation, ReadableMap size) {
    // Both keys must be present. A map such as {width: 40} alone is ignored and the earlier size
    // stays. Values are read as ints.
    if (size.hasKey("width") && size.hasKey("height")) {
      annotation.setImageSize(
          size.getInt("width"),
          size.getInt("height")
      );
    }
  }

  @ReactProp(name = "activedSize")
  public void setActivedSize(MapAnnotation annotation, ReadableMap size) {
    // The same both-or-nothing rule applies to the active size.
    if (size.hasKey("width") && size.hasKey("height")) {
      annotation.setActivedSize(
          size.getInt("width"),
          size.getInt("height")
      );
    }
  }

  @ReactProp(name = "centerOffset")
  public void setCenterOffset(MapAnnotation annotation, ReadableMap offset) {
    // The same both-or-nothing rule applies to the x and y keys of the offset.
    if (offset.hasKey("x") && offset.hasKey("y")) {
      annotation.setCenterOffset(
          offset.getInt("x"),
          offset.getInt("y")
      );
    }
  }

  @Override
  public void setZIndex(MapAnnotation annotation, float zIndex) {
    // The float is truncated toward zero, so 2.7 becomes 2 and -1.5 becomes -1.
    annotation.setZIndex((int) zIndex);
  }

  @ReactProp(name = "id")
  public void setId(MapAnnotation annotation, @Nullable String id) {
    // The id string, which may be null, is given to setSerial on the annotation.
    annotation.setSerial(id);
  }

}
