/*
 * Routes each React Native prop update for a polygon element to the matching MapPolygonManager
 * setter, and tells the framework which prop names exist with a type label for each. setProperty
 * turns the untyped bridge value into the setter's parameter type and picks a default when the
 * value is null. getProperties lists the same names, so a new prop needs both a case here and a
 * map entry below. Neither method keeps state; all it touches is passed in.
 */
package com.garronix.goldshop.android.bmapview;

import com.facebook.react.bridge.ColorPropConverter;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ViewManagerPropertyUpdater;

import java.util.Map;

public class MapPolygonManager$$PropsSetter implements ViewManagerPropertyUpdater.ViewManagerSetter<MapPolygonManager, MapPolygon> {

    @Override
    public void setProperty(MapPolygonManager manager, MapPolygon node, String name, Object value) {
        // A name that matches no case falls through the switch and is dropped without error. A
        // value whose runtime type differs from its cast, such as a String under "strokeOpacity",
        // throws ClassCastException.
        switch(name) {
            // The first six cases are the polygon's own props declared on MapPolygonManager. The
            // rest are common view props whose setters come from the React Native base view
            // manager.
            case "coordinates":
                manager.setCoordinates(node, (ReadableArray) value);
                break;
            case "strokeColor":
                manager.setStrokeColor(node, (String) value);
                break;
            case "fillColor":
                manager.setFillColor(node, (String) value);
                break;
            case "strokeOpacity":
                // A null opacity is passed on as 0, so clearing the prop from JavaScript sends 0
                // rather than the view's earlier or initial value.
                manager.setStrokeOpacity(node, value != null ? ((Double) value).doubleValue() : 0);
                break;
            case "fillOpacity":
                manager.setFillOpacity(node, value != null ? ((Double) value).doubleValue() : 0);
                break;
            case "strokeWidth":
                // intValue truncates toward zero, so a width of 2.7 arrives as 2 and -0.5 as 0;
                // null also gives 0.
                manager.setStrokeWidth(node, value != null ? ((Double) value).intValue() : 0);
                break;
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
                // The prop is named "accessibilityState" but is handled by setViewState, so a
                // rename must keep this pairing.
                manager.setViewState(node, (ReadableMap) value);
                break;
            case "accessibilityValue":
                manager.setAccessibilityValue(node, (ReadableMap) value);
                break;
            case "backgroundColor":
                // Null becomes 0, an ARGB value with zero alpha. Any other value is resolved by
                // ColorPropConverter using the view's context, and the Integer it returns is
                // unboxed.
                manager.setBackgroundColor(node, value == null ? 0 : ColorPropConverter.getColor(value, node.getContext()).intValue());
                break;
            case "elevation":
                manager.setElevation(node, value != null ? ((Double) value).floatValue() : 0);
                break;
            case "importantForAccessibility":
                manager.setImportantForAccessibility(node, (String) value);
                break;
            case "nativeID":
                manager.setNativeId(node, (String) value);
                break;
            case "opacity":
                // Opacity and the two scale factors default to 1.0 on null, the value that leaves
                // the view unchanged. Rotation, translation, elevation and zIndex default to 0.
                manager.setOpacity(node, value != null ? ((Double) value).floatValue() : 1.0f);
                break;
            case "renderToHardwareTextureAndroid":
                // Short-circuit evaluation keeps a null from being unboxed, so null counts as
                // false.
                manager.setRenderToHardwareTexture(node, value != null && (Boolean) value);
                break;
            case "rotation":
                manager.setRotation(node, value != null ? ((Double) value).floatValue() : 0);
                break;
            case "scaleX":
                manager.setScaleX(node, value != null ? ((Double) value).floatValue() : 1.0f);
                break;
            case "scaleY":
                manager.setScaleY(node, value != null ? ((Double) value).floatValue() : 1.0f);
                break;
            case "testID":
                manager.setTestId(node, (String) value);
                break;
            case "transform":
                manager.setTransform(node, (ReadableArray) value);
                break;
            case "translateX":
                manager.setTranslateX(node, value != null ? ((Double) value).floatValue() : 0);
                break;
            case "translateY":
                manager.setTranslateY(node, value != null ? ((Double) value).floatValue() : 0);
                break;
            case "zIndex":
                manager.setZIndex(node, value != null ? ((Double) value).floatValue() : 0);
                break;
        }
    }

    /**
     * Fills the caller's map in place with put, so an existing entry under the same name is
     * overwritten.
     */
    @Override
    public void getProperties(Map<String, String> props) {
        // "Color" marks backgroundColor as the only colour-converted prop. strokeColor and
        // fillColor are declared as plain String and reach their setters unconverted.
        props.put("coordinates", "Array");
        props.put("strokeColor", "String");
        props.put("fillColor", "String");
        props.put("strokeOpacity", "number");
        props.put("fillOpacity", "number");
        props.put("strokeWidth", "number");
        props.put("accessibilityActions", "Array");
        props.put("accessibilityHint", "String");
        props.put("accessibilityLabel", "String");
        props.put("accessibilityLiveRegion", "String");
        props.put("accessibilityRole", "String");
        props.put("accessibilityState", "Map");
        props.put("accessibilityValue", "Map");
        props.put("backgroundColor", "Color");
        props.put("elevation", "number");
        props.put("importantForAccessibility", "String");
        props.put("nativeID", "String");
        props.put("opacity", "number");
        props.put("renderToHardwareTextureAndroid", "boolean");
        props.put("rotation", "number");
        props.put("scaleX", "number");
        props.put("scaleY", "number");
        props.put("testID", "String");
        props.put("transform", "Array");
        props.put("translateX", "number");
        props.put("translateY", "number");
        props.put("zIndex", "number");
    }
}
