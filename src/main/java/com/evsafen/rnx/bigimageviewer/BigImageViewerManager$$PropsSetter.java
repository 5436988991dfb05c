/*
 * Routes each prop update from JavaScript to the matching setter on BigImageViewerManager and
 * reports every prop name with a type label. setProperty switches on the prop name and casts the
 * raw value, while getProperties fills the caller's map with the same 25 names. Props without a
 * setter declared in BigImageViewerManager itself reach setters it inherits from its base view
 * manager.
 */
package com.evsafen.rnx.bigimageviewer;

import com.facebook.react.bridge.ColorPropConverter;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ViewManagerPropertyUpdater;

import java.util.Map;

/**
 * auto generated.
 * Please ban modifying it for any reason!!!
 */
public class BigImageViewerManager$$PropsSetter implements ViewManagerPropertyUpdater.ViewManagerSetter<BigImageViewerManager, ReactBigImage> {
  @Override
  public void setProperty(BigImageViewerManager manager, ReactBigImage object, String property, Object value) {
    // An unknown prop name matches no case and is ignored. Object props (String, ReadableArray,
    // ReadableMap) are cast and passed through as they are, so a cleared prop arrives at the
    // setter as null, and a value of another runtime type throws ClassCastException.
    switch(property) {
      case "accessibilityActions":
          manager.setAccessibilityActions(object, (ReadableArray) value);
          break;
      case "accessibilityHint":
          manager.setAccessibilityHint(object, (String) value);
          break;
      case "accessibilityLabel":
          manager.setAccessibilityLabel(object, (String) value);
          break;
      case "accessibilityLiveRegion":
          manager.setAccessibilityLiveRegion(object, (String) value);
          break;
      case "accessibilityRole":
          manager.setAccessibilityRole(object, (String) value);
          break;
      case "accessibilityState":
          // accessibilityState is routed to setViewState, not to a setter named after the prop.
          manager.setViewState(object, (ReadableMap) value);
          break;
      case "accessibilityValue":
          manager.setAccessibilityValue(object, (ReadableMap) value);
          break;
      case "backgroundColor":
          // The color is resolved by ColorPropConverter with the view's context; a cleared color
          // becomes 0.
          manager.setBackgroundColor(object, value != null ? (ColorPropConverter.getColor(value, object.getContext())).intValue() : ((int)0));
          break;
      case "elevation":
          // Numbers from JavaScript arrive as Double and are narrowed to float; a cleared value
          // falls back to the prop's neutral default, here 0.
          manager.setElevation(object, value != null ? ((Double) value).floatValue() : ((float)0));
          break;
      case "importantForAccessibility":
          manager.setImportantForAccessibility(object, (String) value);
          break;
      case "nativeID":
          manager.setNativeId(object, (String) value);
          break;
      case "opacity":
          // Opacity and the two scale props reset to 1 rather than 0 when cleared, so clearing
          // them restores the unchanged view instead of hiding or collapsing it; for example,
          // opacity null gives 1.0f.
          manager.setOpacity(object, value != null ? ((Double) value).floatValue() : ((float)1));
          break;
      case "progressiveRenderingEnabled":
          // Booleans reset to false when cleared; for this prop that removes the progress
          // indicator.
          manager.setProgressiveRenderingEnabled(object, value != null ? ((Boolean) value).booleanValue() : ((boolean)false));
          break;
      case "renderToHardwareTextureAndroid":
          manager.setRenderToHardwareTexture(object, value != null ? ((Boolean) value).booleanValue() : ((boolean)false));
          break;
      case "resizeMode":
          manager.setResizeMode(object, (String) value);
          break;
      case "rotation":
          manager.setRotation(object, value != null ? ((Double) value).floatValue() : ((float)0));
          break;
      case "scaleX":
          manager.setScaleX(object, value != null ? ((Double) value).floatValue() : ((float)1));
          break;
      case "scaleY":
          manager.setScaleY(object, value != null ? ((Double) value).floatValue() : ((float)1));
          break;
      case "shouldNotifyLoadEvents":
          // The JavaScript name shouldNotifyLoadEvents maps to setLoadHandlersRegistered; false
          // silences load events but not press events.
          manager.setLoadHandlersRegistered(object, value != null ? ((Boolean) value).booleanValue() : ((boolean)false));
          break;
      case "src":
          manager.setSource(object, (String) value);
          break;
      case "testID":
          manager.setTestId(object, (String) value);
          break;
      case "transform":
          manager.setTransform(object, (ReadableArray) value);
          break;
      case "translateX":
          manager.setTranslateX(object, value != null ? ((Double) value).floatValue() : ((float)0));
          break;
      case "translateY":
          manager.setTranslateY(object, value != null ? ((Double) value).floatValue() : ((float)0));
          break;
      case "zIndex":
          manager.setZIndex(object, value != null ? ((Double) value).floatValue() : ((float)0));
          break;
    }
  }

  /**
   * The labels name the type each value is cast to in setProperty: number for Double values
   * narrowed to float, Color for values resolved by the color converter.
   */
  @Override
  public void getProperties(Map<String, String> out) {
  out.put("accessibilityActions", "Array");
  out.put("accessibilityHint", "String");
  out.put("accessibilityLabel", "String");
  out.put("accessibilityLiveRegion", "String");
  out.put("accessibilityRole", "String");
  out.put("accessibilityState", "Map");
  out.put("accessibilityValue", "Map");
  out.put("backgroundColor", "Color");
  out.put("elevation", "number");
  out.put("importantForAccessibility", "String");
  out.put("nativeID", "String");
  out.put("opacity", "number");
  out.put("progressiveRenderingEnabled", "boolean");
  out.put("renderToHardwareTextureAndroid", "boolean");
  out.put("resizeMode", "String");
  out.put("rotation", "number");
  out.put("scaleX", "number");
  out.put("scaleY", "number");
  out.put("shouldNotifyLoadEvents", "boolean");
  out.put("src", "String");
  out.put("testID", "String");
  out.put("transform", "Array");
  out.put("translateX", "number");
  out.put("translateY", "number");
  out.put("zIndex", "number");
  }
}
