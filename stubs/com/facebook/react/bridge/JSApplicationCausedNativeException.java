// Stand-in for React Native's JSApplicationCausedNativeException: a native error caused by a bad value from JavaScript.
package com.facebook.react.bridge;

public class JSApplicationCausedNativeException extends RuntimeException {
    public JSApplicationCausedNativeException(String detailMessage) {
        super(detailMessage);
    }

    public JSApplicationCausedNativeException(String detailMessage, Throwable t) {
        super(detailMessage, t);
    }
}
