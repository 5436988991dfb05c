// Stand-in for React Native's Callback: a JavaScript function a module calls back with its results.
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
