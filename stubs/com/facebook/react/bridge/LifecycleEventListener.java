// Stand-in for React Native's LifecycleEventListener: a module told when the host activity resumes, pauses, is destroyed.
package com.facebook.react.bridge;

public interface LifecycleEventListener {
    void onHostResume();

    void onHostPause();

    void onHostDestroy();

    /** The business the listener belongs to, for the fork's logs; none unless a listener names one. */
    default String getBizName() {
        return null;
    }
}
