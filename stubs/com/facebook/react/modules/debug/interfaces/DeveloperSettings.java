// Stand-in for React Native's DeveloperSettings: developer options a debug module reads.
package com.facebook.react.modules.debug.interfaces;

public interface DeveloperSettings {
    boolean isAnimationFpsDebugEnabled();
}
