package com.evsafen.sdk.view.formattext;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.obdetro.adapter.RNXPackage;

import java.util.Arrays;
import java.util.List;

/**
 * Registers the TextInputFormat view manager for both React Native runtimes, each built against
 * that runtime's own classes.
 */
public class TextInputFormatReactPackage extends RNXPackage {

  public TextInputFormatReactPackage() {
  }

  @Override
  public List<ViewManager> newViewManagers(ReactApplicationContext reactContext) {
    return Arrays.<ViewManager>asList(
        new TextInputFormatManager());
  }

  /**
   * Same manager for the rn30 runtime.
   */
  @Override
  public List<com.facebook.rn30.react.uimanager.ViewManager> newRN30ViewManagers(ReactApplicationContext reactContext) {
    return Arrays.<com.facebook.rn30.react.uimanager.ViewManager>asList(
        new com.evsafen.sdk.view.formattext.rn30.TextInputFormatManager()
    );
  }
}
