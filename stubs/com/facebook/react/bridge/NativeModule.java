// Stand-in for React Native's NativeModule (maker's fork of com.facebook.react): a module the host registers by name.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();

    void initialize();

    boolean canOverrideExistingModule();

    void onCatalystInstanceDestroy();
}
