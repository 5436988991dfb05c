// Stand-in for React Native's JavaScriptExecutorFactory: makes the JavaScript engine (none runs here).
package com.facebook.react.bridge;

public interface JavaScriptExecutorFactory {
}
