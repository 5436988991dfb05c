/*
 * Exposes MapCircle to React Native as BDMapCircle, making one view per element. It forwards the
 * stroke and fill props to the circle unchanged. Only those five props are declared here.
 */
package com.garronix.goldshop.android.bmapview;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class MapCircleManager extends SimpleViewManager<MapCircle> {

  public static final String REACT_CLASS = "BDMapCircle";

  @Override
  protected MapCircle createViewInstance(ThemedReactContext reactContext) {
    return new MapCircle(reactContext);
  }

  @Override
  public String getName() {
    return REACT_CLASS;
  }

  @ReactProp(name = "strokeColor")
  public void setStrokeColor(MapCircle circle, String color) {
    circle.setStrokeColor(color);
  }

  @ReactProp(name = "fillColor")
  public void setFillColor(MapCircle circle, String color) {
    circle.setFillColor(color);
  }

  /**
   * The value is a fraction from 0 to 1, which MapCircle scales to the 0-255 range.
   */
  @ReactProp(name = "strokeOpacity")
  public void setStrokeOpacity(MapCircle circle, double opacity) {
    circle.setStrokeOpacity(opacity);
  }

  @ReactProp(name = "fillOpacity")
  public void setFillOpacity(MapCircle circle, double opacity) {
    circle.setFillOpacity(opacity);
  }

  @ReactProp(name = "strokeWidth")
  public void setStrokeWidth(MapCircle circle, int width) {
    circle.setStrokeWidth(width);
  }
  
}
