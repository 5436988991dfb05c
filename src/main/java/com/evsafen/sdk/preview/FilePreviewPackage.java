/*
 * Exposes ReadDocumentModule to React Native. The native module list holds a single new
 * ReadDocumentModule bound to the given React context.
 */
package com.evsafen.sdk.preview;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.obdetro.adapter.RNXPackage;

import java.util.Arrays;
import java.util.List;

public class FilePreviewPackage extends RNXPackage {
  @Override
  public List<NativeModule> newNativeModules(ReactApplicationContext reactContext) {
    return Arrays.<NativeModule>asList(new ReadDocumentModule(reactContext));
  }
}
