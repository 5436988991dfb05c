/*
 * Routes each property update that React Native sends for a SignatureView to the matching setter
 * on SignatureViewManager, converting the untyped value first. setProperty casts the value to the
 * type the setter needs. For numeric, boolean and colour properties it turns a null into a
 * default, so a cleared prop resets the view. getProperties reports the same property names with
 * their type names, so the two methods must list the same keys. A name missing from the switch is
 * silently ignored.
 */
package com.garronix.sharp.android.signature;

import com.facebook.react.bridge.ColorPropConverter;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ViewManagerPropertyUpdater;

import java.util.Map;

public class SignatureViewManager$$PropsSetter
        implements ViewManagerPropertyUpdater.ViewManagerSetter<SignatureViewManager, SignatureView> {

    @Override
    public void setProperty(SignatureViewManager manager, SignatureView view, String name, Object val){
        // Names not listed have no case and fall through, so an unknown prop does nothing rather
        // than raising an error.
        switch(name){
			case "accessibilityActions":
                {
					manager.setAccessibilityActions(view, (ReadableArray) val);
                    break;
                }
			case "accessibilityHint":
                {
					manager.setAccessibilityHint(view, (String) val);
                    break;
                }
			case "accessibilityLabel":
                {
					manager.setAccessibilityLabel(view, (String) val);
                    break;
                }
			case "accessibilityLiveRegion":
                {
					manager.setAccessibilityLiveRegion(view, (String) val);
                    break;
                }
			case "accessibilityRole":
                {
					manager.setAccessibilityRole(view, (String) val);
                    break;
                }
			case "accessibilityState":
                {
					// The accessibilityState prop is handled by setViewState, not by a setter
					// named after the prop.
					manager.setViewState(view, (ReadableMap) val);
                    break;
                }
			case "accessibilityValue":
                {
					manager.setAccessibilityValue(view, (ReadableMap) val);
                    break;
                }
			case "backgroundColor":
                {
					// ColorPropConverter resolves the incoming colour value against the view's
					// context. A null (prop removed) becomes 0, which as an ARGB int is fully
					// transparent.
					Integer value = val != null ? ColorPropConverter.getColor(val, view.getContext()) : 0;
					manager.setBackgroundColor(view, value);
                    break;
                }
			case "elevation":
                {
					// JavaScript numbers cross the bridge as Double, so each numeric prop is
					// unboxed and narrowed to float. A value of another type would throw
					// ClassCastException here.
					float value = val != null ? ((Double) val).floatValue() : 0;
					manager.setElevation(view, value);
                    break;
                }
			case "importantForAccessibility":
                {
					manager.setImportantForAccessibility(view, (String) val);
                    break;
                }
			case "nativeID":
                {
					manager.setNativeId(view, (String) val);
                    break;
                }
			case "opacity":
                {
					// Opacity and the two scale props default to 1 rather than 0 when cleared, so
					// removing them restores full opacity and natural size instead of hiding the
					// view.
					float value = val != null ? ((Double) val).floatValue() : 1.f;
					manager.setOpacity(view, value);
                    break;
                }
			case "paintColor":
                {
					// Unlike the other scalar props, paintColor is passed through as a raw String,
					// so a null reaches SignatureView.setPaintColor unchanged.
					manager.setPaintColor(view, (String) val);
                    break;
                }
			case "paintWidth":
                {
					// A cleared paintWidth becomes 0 before it reaches
					// SignatureView.setPaintWidth.
					float value = val != null ? ((Double) val).floatValue() : 0;
					manager.setPaintWidth(view, value);
                    break;
                }
			case "renderToHardwareTextureAndroid":
                {
					// A null boolean becomes false, which turns hardware-texture rendering off.
					boolean value = val != null ? ((Boolean) val) : false;
					manager.setRenderToHardwareTexture(view, value);
                    break;
                }
			case "rotation":
                {
					float value = val != null ? ((Double) val).floatValue() : 0;
					manager.setRotation(view, value);
                    break;
                }
			case "scaleX":
                {
					float value = val != null ? ((Double) val).floatValue() : 1.f;
					manager.setScaleX(view, value);
                    break;
                }
			case "scaleY":
                {
					float value = val != null ? ((Double) val).floatValue() : 1.f;
					manager.setScaleY(view, value);
                    break;
                }
			case "testID":
                {
					manager.setTestId(view, (String) val);
                    break;
                }
			case "transform":
                {
					// The transform array is handed over as-is, including when it is null.
					manager.setTransform(view, (ReadableArray) val);
                    break;
                }
			case "translateX":
                {
					float value = val != null ? ((Double) val).floatValue() : 0;
					manager.setTranslateX(view, value);
                    break;
                }
			case "translateY":
                {
					float value = val != null ? ((Double) val).floatValue() : 0;
					manager.setTranslateY(view, value);
                    break;
                }
			case "zIndex":
                {
					float value = val != null ? ((Double) val).floatValue() : 0;
					manager.setZIndex(view, value);
                    break;
                }
		}
    }

    @Override
    public void getProperties(Map<String, String> props) {
                // Each type name here must agree with the cast in setProperty for the same key.
                // For example, paintWidth is declared "number", matching its Double-to-float
                // conversion.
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
                props.put("paintColor", "String");
                props.put("paintWidth", "number");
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
