/*
 * Routes each named prop value arriving from React Native to the matching setter on
 * MapAnnotationManager for a MapAnnotation view. setProperty switches on the prop name and casts
 * the untyped value to the type that setter takes. For primitive props it substitutes a value from
 * DEFAULTS when the value is null, so clearing a prop resets it instead of failing the unboxing.
 * getProperties reports the same prop names with their type labels from MAP. Both maps are filled
 * once, when the class loads, and are only read afterwards.
 */
package com.garronix.goldshop.android.bmapview;

import com.facebook.react.bridge.ColorPropConverter;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ViewManagerPropertyUpdater;

import java.util.HashMap;
import java.util.Map;

public class MapAnnotationManager$$PropsSetter implements ViewManagerPropertyUpdater.ViewManagerSetter<MapAnnotationManager, MapAnnotation> {
  /**
   * Maps each prop name to a type label ("Array", "String", "Map", "Color", "boolean", "number").
   * It is the only content getProperties hands out, so a prop added to the switch but not here is
   * not reported.
   */
  private static final Map<String, String> MAP;
  /**
   * Fallback values used only when a primitive prop arrives as null. Object-typed props such as
   * strings, maps and arrays have no entry here and pass null straight to their setter.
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
    MAP.put("activedSize", "Map");
    MAP.put("backgroundColor", "Color");
    MAP.put("centerOffset", "Map");
    MAP.put("coordinate", "Map");
    MAP.put("disable", "boolean");
    MAP.put("elevation", "number");
    MAP.put("id", "String");
    MAP.put("imageSize", "Map");
    MAP.put("imageSrc", "Map");
    MAP.put("importantForAccessibility", "String");
    MAP.put("nativeID", "String");
    MAP.put("opacity", "number");
    MAP.put("renderToHardwareTextureAndroid", "boolean");
    MAP.put("rotation", "number");
    MAP.put("scaleX", "number");
    MAP.put("scaleY", "number");
    MAP.put("testID", "String");
    MAP.put("title", "String");
    MAP.put("transform", "Array");
    MAP.put("translateX", "number");
    MAP.put("translateY", "number");
    MAP.put("zIndex", "number");
  }

  static {
    DEFAULTS = new HashMap<>();
    DEFAULTS.put("backgroundColor", 0);
    DEFAULTS.put("disable", false);
    DEFAULTS.put("elevation", 0.0f);
    DEFAULTS.put("opacity", 1.0f);
    DEFAULTS.put("renderToHardwareTextureAndroid", false);
    DEFAULTS.put("rotation", 0.0f);
    DEFAULTS.put("scaleX", 1.0f);
    DEFAULTS.put("scaleY", 1.0f);
    DEFAULTS.put("translateX", 0.0f);
    DEFAULTS.put("translateY", 0.0f);
    DEFAULTS.put("zIndex", 0.0f);
  }

  @Override
  public void setProperty(MapAnnotationManager manager, MapAnnotation node, String name, Object value) {
    // A name with no case, including any name not in MAP, falls through without calling anything.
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
        // The accessibilityState prop goes to setViewState, not to a setter named after the prop.
        manager.setViewState(node, (ReadableMap) value);
        break;
      case "accessibilityValue":
        manager.setAccessibilityValue(node, (ReadableMap) value);
        break;
      case "activedSize":
        manager.setActivedSize(node, (ReadableMap) value);
        break;
      case "backgroundColor":
        // A null color falls back to 0. Otherwise ColorPropConverter resolves the value, and it
        // needs the view's context to do so.
        manager.setBackgroundColor(node, value == null ? (Integer) DEFAULTS.get("backgroundColor") : ColorPropConverter.getColor(value, node.getContext()));
        break;
      case "centerOffset":
        manager.setCenterOffset(node, (ReadableMap) value);
        break;
      case "coordinate":
        manager.setCoordinate(node, (ReadableMap) value);
        break;
      case "disable":
        // A boolean prop cleared to null becomes false from DEFAULTS, because unboxing null
        // directly would throw.
        manager.setDisable(node, value == null ? (boolean) DEFAULTS.get("disable") : (boolean) value);
        break;
      case "elevation":
        // Numbers cross the bridge as Double, so they are narrowed to float here. For example, 2.5
        // becomes 2.5f, and null becomes the 0.0f default.
        manager.setElevation(node, value == null ? (float) DEFAULTS.get("elevation") : ((Double) value).floatValue());
        break;
      case "id":
        manager.setId(node, (String) value);
        break;
      case "imageSize":
        manager.setImageSize(node, (ReadableMap) value);
        break;
      case "imageSrc":
        manager.setImageSrc(node, (ReadableMap) value);
        break;
      case "importantForAccessibility":
        manager.setImportantForAccessibility(node, (String) value);
        break;
      case "nativeID":
        manager.setNativeId(node, (String) value);
        break;
      case "opacity":
        // A null value restores full opacity, the 1.0f entry in DEFAULTS.
        manager.setOpacity(node, value == null ? (float) DEFAULTS.get("opacity") : ((Double) value).floatValue());
        break;
      case "renderToHardwareTextureAndroid":
        manager.setRenderToHardwareTexture(node, value == null ? (boolean) DEFAULTS.get("renderToHardwareTextureAndroid") : (boolean) value);
        break;
      case "rotation":
        manager.setRotation(node, value == null ? (float) DEFAULTS.get("rotation") : ((Double) value).floatValue());
        break;
      case "scaleX":
        // Scale defaults to 1.0f, so clearing scaleX leaves the view unscaled rather than squashed
        // to zero width.
        manager.setScaleX(node, value == null ? (float) DEFAULTS.get("scaleX") : ((Double) value).floatValue());
        break;
      case "scaleY":
        manager.setScaleY(node, value == null ? (float) DEFAULTS.get("scaleY") : ((Double) value).floatValue());
        break;
      case "testID":
        manager.setTestId(node, (String) value);
        break;
      case "title":
        manager.setTitle(node, (String) value);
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
    // Copies all entries of MAP into the caller's map, adding to or overwriting whatever it
    // already holds.
    props.putAll(MAP);
  }
}
