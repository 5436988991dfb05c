/*
 * Routes React Native prop updates for the map view to the matching BMapViewManager setter, and
 * tells the framework which props exist and what kind of value each takes. setProperty switches on
 * the prop name and casts the raw value to the type that setter expects. For primitive props it
 * swaps a null for a fixed default before the call. getProperties publishes the same names, each
 * with a type tag, so the two methods must list identical names: a name missing from the switch is
 * silently ignored.
 */
package com.garronix.goldshop.android.bmapview;

import com.facebook.react.bridge.ColorPropConverter;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ViewManagerPropertyUpdater;

import java.util.Map;

/**
 * Holds no state; each call depends only on its arguments, so one instance can serve every map
 * view.
 */
public class BMapViewManager$$PropsSetter implements ViewManagerPropertyUpdater.ViewManagerSetter<BMapViewManager, BMapView> {
    @Override
    public void setProperty(BMapViewManager manager, BMapView node, String name, Object value) {
        // Numbers from the bridge arrive as Double and are narrowed to float, and booleans are
        // unboxed. Strings, maps and arrays pass through as they are, null included, so those
        // setters must accept null. A name that matches no case does nothing.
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
                // The accessibilityState prop goes to setViewState, not to a setter named after
                // the prop.
                manager.setViewState(node, (ReadableMap) value);
                break;
            case "accessibilityValue":
                manager.setAccessibilityValue(node, (ReadableMap) value);
                break;
            case "annotations":
                manager.setAnnotations(node, (ReadableArray) value);
                break;
            case "backgroundColor":
                // The color is converted with the view's own context so the converter can resolve
                // values that depend on it. Null becomes 0, which as an ARGB int is fully
                // transparent.
                manager.setBackgroundColor(node, value == null ? 0 : ColorPropConverter.getColor(value, node.getContext()));
                break;
            case "elevation":
                manager.setElevation(node, value == null ? 0.0f : ((Double) value).floatValue());
                break;
            case "importantForAccessibility":
                manager.setImportantForAccessibility(node, (String) value);
                break;
            case "location":
                manager.setLocation(node, (ReadableMap) value);
                break;
            case "mapPadding":
                manager.setMapPadding(node, (ReadableMap) value);
                break;
            case "mapType":
                manager.setMapType(node, (String) value);
                break;
            case "maxZoomLevel":
                // Zoom bounds, like zoomLevel, become 0.0f on null, so clearing one of them hands
                // the view a zero value.
                manager.setMaxZoomLevel(node, value == null ? 0.0f : ((Double) value).floatValue());
                break;
            case "minZoomLevel":
                manager.setMinZoomLevel(node, value == null ? 0.0f : ((Double) value).floatValue());
                break;
            case "nativeID":
                manager.setNativeId(node, (String) value);
                break;
            case "opacity":
                // Opacity and both scale factors default to the identity value 1.0f, while
                // translations, rotation, elevation and zIndex default to 0.0f. For example, an
                // opacity of 0.5 becomes 0.5f and null becomes 1.0f.
                manager.setOpacity(node, value == null ? 1.0f : ((Double) value).floatValue());
                break;
            case "renderToHardwareTextureAndroid":
                // Booleans become false on null, so clearing renderToHardwareTextureAndroid,
                // rotateEnabled, scrollEnabled or zoomEnabled turns that feature off.
                manager.setRenderToHardwareTexture(node, value == null ? false : (boolean) value);
                break;
            case "rotateEnabled":
                // The JS prop rotateEnabled is routed to the manager method as it is declared
                // there, setRetateEnabled.
                manager.setRetateEnabled(node, value == null ? false : (boolean) value);
                break;
            case "rotation":
                manager.setRotation(node, value == null ? 0.0f : ((Double) value).floatValue());
                break;
            case "scaleX":
                manager.setScaleX(node, value == null ? 1.0f : ((Double) value).floatValue());
                break;
            case "scaleY":
                manager.setScaleY(node, value == null ? 1.0f : ((Double) value).floatValue());
                break;
            case "scrollEnabled":
                manager.setScrollEnabled(node, value == null ? false : (boolean) value);
                break;
            case "testID":
                manager.setTestId(node, (String) value);
                break;
            case "transform":
                manager.setTransform(node, (ReadableArray) value);
                break;
            case "translateX":
                manager.setTranslateX(node, value == null ? 0.0f : ((Double) value).floatValue());
                break;
            case "translateY":
                manager.setTranslateY(node, value == null ? 0.0f : ((Double) value).floatValue());
                break;
            case "userTrackingMode":
                manager.setUserTrackingMode(node, (String) value);
                break;
            case "zIndex":
                manager.setZIndex(node, value == null ? 0.0f : ((Double) value).floatValue());
                break;
            case "zoomEnabled":
                manager.setZoomEnabled(node, value == null ? false : (boolean) value);
                break;
            case "zoomLevel":
                manager.setZoomLevel(node, value == null ? 0.0f : ((Double) value).floatValue());
                break;
        }
    }

    @Override
    public void getProperties(Map<String, String> props) {
        // Each tag names the value its setProperty case expects. Array means ReadableArray, Map
        // means ReadableMap, number means a Double narrowed to float, and Color means a value run
        // through ColorPropConverter. Every key here must match a case label in setProperty.
        props.put("accessibilityActions", "Array");
        props.put("accessibilityHint", "String");
        props.put("accessibilityLabel", "String");
        props.put("accessibilityLiveRegion", "String");
        props.put("accessibilityRole", "String");
        props.put("accessibilityState", "Map");
        props.put("accessibilityValue", "Map");
        props.put("annotations", "Array");
        props.put("backgroundColor", "Color");
        props.put("elevation", "number");
        props.put("importantForAccessibility", "String");
        props.put("location", "Map");
        props.put("mapPadding", "Map");
        props.put("mapType", "String");
        props.put("maxZoomLevel", "number");
        props.put("minZoomLevel", "number");
        props.put("nativeID", "String");
        props.put("opacity", "number");
        props.put("renderToHardwareTextureAndroid", "boolean");
        props.put("rotateEnabled", "boolean");
        props.put("rotation", "number");
        props.put("scaleX", "number");
        props.put("scaleY", "number");
        props.put("scrollEnabled", "boolean");
        props.put("testID", "String");
        props.put("transform", "Array");
        props.put("translateX", "number");
        props.put("translateY", "number");
        props.put("userTrackingMode", "String");
        props.put("zIndex", "number");
        props.put("zoomEnabled", "boolean");
        props.put("zoomLevel", "number");
    }
}
