// Stand-in for React Native's BaseViewManager: the props every React Native view has (colour,
// opacity, transforms, accessibility, ids), applied to the Android View.
package com.facebook.react.uimanager;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class BaseViewManager<T extends View, C extends LayoutShadowNode> extends ViewManager<T, C> {

    /** nativeID, testID, accessibilityRole/Actions/Value/Hint that a plain View has no field for. */
    private static final Map<View, Map<String, Object>> sViewTags = new WeakHashMap<>();

    private static void putTag(View view, String name, Object value) {
        Map<String, Object> tags = sViewTags.get(view);
        if (tags == null) {
            tags = new HashMap<>();
            sViewTags.put(view, tags);
        }
        tags.put(name, value);
    }

    /** The value of a prop kept for the view by name (e.g. "nativeID", "testID"). */
    public static Object getViewTag(View view, String name) {
        Map<String, Object> tags = sViewTags.get(view);
        return tags == null ? null : tags.get(name);
    }

    @ReactProp(name = "backgroundColor", defaultInt = 0, customType = "Color")
    public void setBackgroundColor(T view, int backgroundColor) {
        view.setBackgroundColor(backgroundColor);
    }

    @ReactProp(name = "transform")
    public void setTransform(T view, ReadableArray matrix) {
        view.setTranslationX(0);
        view.setTranslationY(0);
        view.setRotation(0);
        view.setRotationX(0);
        view.setRotationY(0);
        view.setScaleX(1);
        view.setScaleY(1);
        if (matrix == null) {
            return;
        }
        for (int i = 0; i < matrix.size(); i++) {
            ReadableMap transform = matrix.getMap(i);
            String type = transform.keySetIterator().nextKey();
            switch (type) {
                case "translateX":
                    view.setTranslationX(PixelUtil.toPixelFromDIP(transform.getDouble(type)));
                    break;
                case "translateY":
                    view.setTranslationY(PixelUtil.toPixelFromDIP(transform.getDouble(type)));
                    break;
                case "scale":
                    view.setScaleX((float) transform.getDouble(type));
                    view.setScaleY((float) transform.getDouble(type));
                    break;
                case "scaleX":
                    view.setScaleX((float) transform.getDouble(type));
                    break;
                case "scaleY":
                    view.setScaleY((float) transform.getDouble(type));
                    break;
                case "rotate":
                case "rotateZ":
                    view.setRotation(degrees(transform, type));
                    break;
                case "rotateX":
                    view.setRotationX(degrees(transform, type));
                    break;
                case "rotateY":
                    view.setRotationY(degrees(transform, type));
                    break;
                default:
                    break;
            }
        }
    }

    private static float degrees(ReadableMap transform, String key) {
        if (transform.getType(key) == com.facebook.react.bridge.ReadableType.String) {
            String s = transform.getString(key);
            if (s.endsWith("rad")) {
                return (float) Math.toDegrees(Double.parseDouble(s.substring(0, s.length() - 3)));
            }
            if (s.endsWith("deg")) {
                s = s.substring(0, s.length() - 3);
            }
            return Float.parseFloat(s);
        }
        return (float) Math.toDegrees(transform.getDouble(key));
    }

    @ReactProp(name = "opacity", defaultFloat = 1.f)
    public void setOpacity(T view, float opacity) {
        view.setAlpha(opacity);
    }

    @ReactProp(name = "elevation")
    public void setElevation(T view, float elevation) {
        view.setElevation(PixelUtil.toPixelFromDIP(elevation));
    }

    @ReactProp(name = "zIndex")
    public void setZIndex(T view, float zIndex) {
        view.setZ(zIndex);
    }

    @ReactProp(name = "renderToHardwareTextureAndroid")
    public void setRenderToHardwareTexture(T view, boolean useHWTexture) {
        view.setLayerType(useHWTexture ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_NONE, null);
    }

    @ReactProp(name = "testID")
    public void setTestId(T view, String testId) {
        putTag(view, "testID", testId);
    }

    @ReactProp(name = "nativeID")
    public void setNativeId(T view, String nativeId) {
        putTag(view, "nativeID", nativeId);
    }

    @ReactProp(name = "accessibilityLabel")
    public void setAccessibilityLabel(T view, String accessibilityLabel) {
        view.setContentDescription(accessibilityLabel);
    }

    @ReactProp(name = "accessibilityHint")
    public void setAccessibilityHint(T view, String accessibilityHint) {
        putTag(view, "accessibilityHint", accessibilityHint);
    }

    @ReactProp(name = "accessibilityRole")
    public void setAccessibilityRole(T view, String accessibilityRole) {
        putTag(view, "accessibilityRole", accessibilityRole);
    }

    @ReactProp(name = "accessibilityActions")
    public void setAccessibilityActions(T view, ReadableArray accessibilityActions) {
        putTag(view, "accessibilityActions", accessibilityActions);
    }

    @ReactProp(name = "accessibilityValue")
    public void setAccessibilityValue(T view, ReadableMap accessibilityValue) {
        putTag(view, "accessibilityValue", accessibilityValue);
    }

    @ReactProp(name = "accessibilityState")
    public void setViewState(T view, ReadableMap accessibilityState) {
        if (accessibilityState == null) {
            return;
        }
        if (accessibilityState.hasKey("selected")) {
            view.setSelected(accessibilityState.getBoolean("selected"));
        }
        if (accessibilityState.hasKey("disabled")) {
            view.setEnabled(!accessibilityState.getBoolean("disabled"));
        }
    }

    @ReactProp(name = "accessibilityLiveRegion")
    public void setAccessibilityLiveRegion(T view, String liveRegion) {
        if (liveRegion == null || liveRegion.equals("none")) {
            view.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_NONE);
        } else if (liveRegion.equals("polite")) {
            view.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        } else if (liveRegion.equals("assertive")) {
            view.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_ASSERTIVE);
        }
    }

    @ReactProp(name = "importantForAccessibility")
    public void setImportantForAccessibility(T view, String importantForAccessibility) {
        if (importantForAccessibility == null || importantForAccessibility.equals("auto")) {
            view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        } else if (importantForAccessibility.equals("yes")) {
            view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        } else if (importantForAccessibility.equals("no")) {
            view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        } else if (importantForAccessibility.equals("no-hide-descendants")) {
            view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
    }

    @ReactProp(name = "rotation")
    public void setRotation(T view, float rotation) {
        view.setRotation(rotation);
    }

    @ReactProp(name = "scaleX", defaultFloat = 1f)
    public void setScaleX(T view, float scaleX) {
        view.setScaleX(scaleX);
    }

    @ReactProp(name = "scaleY", defaultFloat = 1f)
    public void setScaleY(T view, float scaleY) {
        view.setScaleY(scaleY);
    }

    @ReactProp(name = "translateX")
    public void setTranslateX(T view, float translateX) {
        view.setTranslationX(PixelUtil.toPixelFromDIP(translateX));
    }

    @ReactProp(name = "translateY")
    public void setTranslateY(T view, float translateY) {
        view.setTranslationY(PixelUtil.toPixelFromDIP(translateY));
    }
}
