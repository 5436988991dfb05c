/*
 * Receives a named event together with its data as a string.
 */
package com.garronix.im.base.sdkjni;

public interface IEventCallback {
    void handleCallback(String eventName, String strEventData);
}
