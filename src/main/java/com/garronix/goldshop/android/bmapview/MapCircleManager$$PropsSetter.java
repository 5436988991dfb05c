/*
 * Routes named prop values from React Native to MapCircleManager setters for a MapCircle view, and
 * reports the prop names with their type labels through getProperties. setProperty casts each
 * value to its setter's parameter type. For numeric and boolean props, a null value is replaced by
 * the DEFAULTS entry, while string, map and array props pass null through. Besides the shared view
 * props, it handles the circle's stroke and fill color, opacity and width. Both maps are filled
 * once, at class load.
 */
package com.garronix.goldshop.android.bmapview;

import com.facebook.react.bridge.ColorPropConverter;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ViewManagerPropertyUpdater;

import java.util.HashMap;
import java.util.Map;

public class MapCircleManager$$PropsSetter implements ViewManagerPropertyUpdater.ViewManagerSetter<MapCircleManager, MapCircle> {
  /**
   * Holds the type label for each prop. fillColor and strokeColor are listed as "String" rather
   * than "Color", so they reach the circle as raw strings for Color.parseColor instead of going
   * through ColorPropConverter.
   */
  private static final Map<String, String> MAP;
  /**
   * Holds the null fallbacks for primitive props. Both opacity entries are Doubles and strokeWidth
   * is an Integer, matching the casts in the switch.
   */
  private static final Map<String, Object> DEFAULTS;

  static {
    MAP = new HashMap<>();
    MAP.put("accessibilityActions", "Array");
    MAP.put("accessibilityHint", "String");
    MAP.put("accessibilityLabel", "String");
    MAP.put("accessibilityLiveRegion", "String");
    MAP.put("accessibilityRole", "String");
    MAP.put("accessibilityState", "Map");
    MAP.put("accessibilityValue", "Map");
    MAP.put("backgroundColor", "Color");
    MAP.put("elevation", "number");
    MAP.put("fillColor", "String");
    MAP.put("fillOpacity", "number");
    MAP.put("importantForAccessibility", "String");
    MAP.put("nativeID", "String");
    MAP.put("opacity", "number");
    MAP.put("renderToHardwareTextureAndroid", "boolean");
    MAP.put("rotation", "number");
    MAP.put("scaleX", "number");
    MAP.put("scaleY", "number");
    MAP.put("strokeColor", "String");
    MAP.put("strokeOpacity", "number");
    MAP.put("strokeWidth", "number");
    MAP.put("testID", "String");
    MAP.put("transform", "Array");
    MAP.put("translateX", "number");
    MAP.put("translateY", "number");
    MAP.put("zIndex", "number");
  }

  static {
    DEFAULTS = new HashMap<>();
    DEFAULTS.put("backgroundColor", 0);
    DEFAULTS.put("elevation", 0.0f);
    // Clearing fillOpacity gives 0.0, which MapCircle scales to 0, while a new MapCircle starts at
    // 255 before any value arrives.
    DEFAULTS.put("fillOpacity", 0.0);
    DEFAULTS.put("opacity", 1.0f);
    DEFAULTS.put("renderToHardwareTextureAndroid", false);
    DEFAULTS.put("rotation", 0.0f);
    DEFAULTS.put("scaleX", 1.0f);
    DEFAULTS.put("scaleY", 1.0f);
    DEFAULTS.put("strokeOpacity", 0.0);
    DEFAULTS.put("strokeWidth", 0);
    DEFAULTS.put("translateX", 0.0f);
    DEFAULTS.put("translateY", 0.0f);
    DEFAULTS.put("zIndex", 0.0f);
  }

  @Override
  public void setProperty(MapCircleManager manager, MapCircle node, String name, Object value) {
    // Unlisted names match no case and are ignored.
    switch(name) {
      case "accessibilityActions":
        manager.setAccessibilityActions(node, (ReadableArray) value);
        break;
      case "accessibilityHint":
        manager.setAccessibilityHint(node, (String) value);
        break;
      case "accessibilityLabel":
        manager.setAccessibilityLabel(node, (String) value);
        break;
      case "accessibilityLiveRegion":
        manager.setAccessibilityLiveRegion(node, (String) value);
        break;
      case "accessibilityRole":
        manager.setAccessibilityRole(node, (String) value);
        break;
      case "accessibilityState":
        manager.setViewState(node, (ReadableMap) value);
        break;
      case "accessibilityValue":
        manager.setAccessibilityValue(node, (ReadableMap) value);
        break;
      case "backgroundColor":
        // A null color falls back to the Integer 0. Otherwise ColorPropConverter resolves the
        // value using the view's context.
        manager.setBackgroundColor(node, value == null ? (Integer) DEFAULTS.get("backgroundColor") : ColorPropConverter.getColor(value, node.getContext()));
        break;
      case "elevation":
        manager.setElevation(node, value == null ? (float) DEFAULTS.get("elevation") : ((Double) value).floatValue());
        break;
      case "fillColor":
        // A null string passes straight through, and MapCircle treats it as color 0.
        manager.setFillColor(node, (String) value);
        break;
      case "fillOpacity":
        // Bridge numbers are Double and are unboxed here to double with no narrowing, unlike the
        // float props.
        manager.setFillOpacity(node, value == null ? (double) DEFAULTS.get("fillOpacity") : (double) value);
        break;
      case "importantForAccessibility":
        manager.setImportantForAccessibility(node, (String) value);
        break;
      case "nativeID":
        manager.setNativeId(node, (String) value);
        break;
      case "opacity":
        manager.setOpacity(node, value == null ? (float) DEFAULTS.get("opacity") : ((Double) value).floatValue());
        break;
      case "renderToHardwareTextureAndroid":
        manager.setRenderToHardwareTexture(node, value == null ? (boolean) DEFAULTS.get("renderToHardwareTextureAndroid") : (boolean) value);
        break;
      case "rotation":
        manager.setRotation(node, value == null ? (float) DEFAULTS.get("rotation") : ((Double) value).floatValue());
        break;
      case "scaleX":
        manager.setScaleX(node, value == null ? (float) DEFAULTS.get("scaleX") : ((Double) value).floatValue());
        break;
      case "scaleY":
        manager.setScaleY(node, value == null ? (float) DEFAULTS.get("scaleY") : ((Double) value).floatValue());
        break;
      case "strokeColor":
        manager.setStrokeColor(node, (String) value);
        break;
      case "strokeOpacity":
        // Like fillOpacity, a cleared stroke opacity becomes 0.0 rather than full opacity.
        manager.setStrokeOpacity(node, value == null ? (double) DEFAULTS.get("strokeOpacity") : (double) value);
        break;
      case "strokeWidth":
        // The width is truncated to int, so 2.9 becomes 2; null gives the default 0.
        manager.setStrokeWidth(node, value == null ? (int) DEFAULTS.get("strokeWidth") : ((Double) value).intValue());
        break;
      case "testID":
        manager.setTestId(node, (String) value);
        break;
      case "transform":
        manager.setTransform(node, (ReadableArray) value);
        break;
      case "translateX":
        manager.setTranslateX(node, value == null ? (float) DEFAULTS.get("translateX") : ((Double) value).floatValue());
        break;
      case "translateY":
        manager.setTranslateY(node, value == null ? (float) DEFAULTS.get("translateY") : ((Double) value).floatValue());
        break;
      case "zIndex":
        manager.setZIndex(node, value == null ? (float) DEFAULTS.get("zIndex") : ((Double) value).floatValue());
        break;
    }
  }

  @Override
  public void getProperties(Map<String, String> props) {
    // Adds every entry of MAP to the caller's map, replacing values for any names it already
    // holds.
    props.putAll(MAP);
  }
}
