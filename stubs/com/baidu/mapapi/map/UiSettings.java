// Stand-in for Baidu's com.baidu.mapapi.map.UiSettings (map SDK not available): which gestures
// the map view accepts (the stand-in view acts on taps, long presses and scrolling).
package com.baidu.mapapi.map;

public final class UiSettings {
    boolean zoomGestures = true;
    boolean scrollGestures = true;
    boolean rotateGestures = true;
    boolean overlookingGestures = true;

    UiSettings() {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
        overlookingGestures = enabled;
    }
}
