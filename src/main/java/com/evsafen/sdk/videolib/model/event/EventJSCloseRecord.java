package com.evsafen.sdk.videolib.model.event;

/**
 * JS asked to close the recorder screen.
 */
public class EventJSCloseRecord {
}
