/*
 * Applies JavaScript props to a MVCameraPreview by matching each prop name to a typed setter on
 * FacePPModule. getProperties lists the same names with their type labels. setProperty turns a
 * null value into a default, chosen per type, before each call.
 */
package com.obdetro.react.modules.facepp;

import com.facebook.react.bridge.ColorPropConverter;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ViewManagerPropertyUpdater;
import com.obdetro.react.modules.facepp.camera.MVCameraPreview;

import java.util.Map;

public class FacePPModule$$PropsSetter implements ViewManagerPropertyUpdater.ViewManagerSetter<FacePPModule, MVCameraPreview> {
    @Override
    public void setProperty(FacePPModule viewManager, MVCameraPreview node, String name, Object value) {
        // Each case casts the raw bridge value to the type its setter expects. A value of the
        // wrong type, such as a string sent for "opacity", fails here with a ClassCastException.
        switch (name) {
        case "faceRectangle":
            // A null value, sent when the prop is removed, becomes false rather than reaching the
            // setter as null, because the setter takes a primitive boolean.
            Boolean faceRectangle = value != null ? (Boolean) value : false;
            viewManager.setFaceRectangle(node, faceRectangle);
            break;
        case "distinguishTimeInterval":
            // JavaScript numbers reach this method as Double, so an integer prop is read through
            // intValue, which truncates. For example, 250.9 becomes 250, and a cleared prop
            // becomes 0.
            int distinguishTimeInterval = 
                value != null ? ((Double) value).intValue() : 0;
            viewManager.setDistinguishTimeInterval(node, distinguishTimeInterval);
            break;
        case "recommendPreviewSize":
            // Map, array and string props are passed through even when null, so each setter must
            // handle a cleared prop itself. setCameraPreviewSize does this by returning early.
            ReadableMap recommendPreviewSize = (ReadableMap) value;
            viewManager.setCameraPreviewSize(node, recommendPreviewSize);
            break;
        case "debug":
            Boolean debug = value != null ? (Boolean) value : false;
            viewManager.setDebugMode(node, debug);
            break;
        case "backgroundColor":
            int backgroundColor = 
                value != null ? ColorPropConverter.getColor(value, node.getContext()) : 0;
            viewManager.setBackgroundColor(node, backgroundColor);
            break;
        case "opacity":
            // Opacity and the two scale props default to 1.0 when cleared, while elevation,
            // zIndex, rotation and translations default to 0.0. In each case the cleared prop gets
            // the value that leaves the view unchanged.
            float opacity = value != null ? ((Double) value).floatValue() : 1.0f;
            viewManager.setOpacity(node, opacity);
            break;
        case "elevation":
            float elevation = value != null ? ((Double) value).floatValue() : 0.0f;
            viewManager.setElevation(node, elevation);
            break;
        case "zIndex":
            float zIndex = value != null ? ((Double) value).floatValue() : 0.0f;
            viewManager.setZIndex(node, zIndex);
            break;
        case "rotation":
            float rotation = value != null ? ((Double) value).floatValue() : 0.0f;
            viewManager.setRotation(node, rotation);
            break;
        case "scaleX":
            float scaleX = value != null ? ((Double) value).floatValue() : 1.0f;
            viewManager.setScaleX(node, scaleX);
            break;
        case "scaleY":
            float scaleY = value != null ? ((Double) value).floatValue() : 1.0f;
            viewManager.setScaleY(node, scaleY);
            break;
        case "translateX":
            float translateX = value != null ? ((Double) value).floatValue() : 0.0f;
            viewManager.setTranslateX(node, translateX);
            break;
        case "translateY":
            float translateY = value != null ? ((Double) value).floatValue() : 0.0f;
            viewManager.setTranslateY(node, translateY);
            break;
        case "testID":
            String testID = (String) value;
            viewManager.setTestId(node, testID);
            break;
        case "renderToHardwareTextureAndroid":
            Boolean renderToHardwareTextureAndroid = value != null ? (Boolean) value : false;
            viewManager.setRenderToHardwareTexture(node, renderToHardwareTextureAndroid);
            break;
        case "accessibilityHint":
            String accessibilityHint = (String) value;
            viewManager.setAccessibilityHint(node, accessibilityHint);
            break;
        case "accessibilityLabel":
            String accessibilityLabel = (String) value;
            viewManager.setAccessibilityLabel(node, accessibilityLabel);
            break;
        case "accessibilityLiveRegion":
            String accessibilityLiveRegion = (String) value;
            viewManager.setAccessibilityLiveRegion(node, accessibilityLiveRegion);
            break;
        case "importantForAccessibility":
            String importantForAccessibility = (String) value;
            viewManager.setImportantForAccessibility(node, importantForAccessibility);
            break;
        case "transform":
            ReadableArray transform = (ReadableArray) value;
            viewManager.setTransform(node, transform);
            break;
        case "accessibilityRole":
            String accessibilityRole = (String) value;
            viewManager.setAccessibilityRole(node, accessibilityRole);
            break;
        // The JavaScript name accessibilityState is routed to setViewState, so the prop name and
        // the setter name differ here.
        case "accessibilityState":
            ReadableMap accessibilityState = (ReadableMap) value;
            viewManager.setViewState(node, accessibilityState);
            break;
        case "nativeID":
            String nativeID = (String) value;
            viewManager.setNativeId(node, nativeID);
            break;
        case "accessibilityActions":
            ReadableArray accessibilityActions = (ReadableArray) value;
            viewManager.setAccessibilityActions(node, accessibilityActions);
            break;
        case "accessibilityValue":
            ReadableMap accessibilityValue = (ReadableMap) value;
            viewManager.setAccessibilityValue(node, accessibilityValue);
            break;
        // Names with no case, for example a prop only defined for another platform, are ignored
        // without error.
        default:
            break;
        }
    }

    @Override
    public void getProperties(Map<String, String> props) {
        props.put("faceRectangle", "boolean");
        props.put("distinguishTimeInterval", "number");
        props.put("recommendPreviewSize", "Map");
        props.put("debug", "boolean");
        props.put("backgroundColor", "Color");
        props.put("opacity", "number");
        props.put("elevation", "number");
        props.put("zIndex", "number");
        props.put("rotation", "number");
        props.put("scaleX", "number");
        props.put("scaleY", "number");
        props.put("translateX", "number");
        props.put("translateY", "number");
        props.put("testID", "String");
        props.put("renderToHardwareTextureAndroid", "boolean");
        props.put("accessibilityHint", "String");
        props.put("accessibilityLabel", "String");
        props.put("accessibilityLiveRegion", "String");
        props.put("importantForAccessibility", "String");
        props.put("transform", "Array");
        props.put("accessibilityRole", "String");
        props.put("accessibilityState", "Map");
        props.put("nativeID", "String");
        props.put("accessibilityActions", "Array");
        props.put("accessibilityValue", "Map");
    }
}
