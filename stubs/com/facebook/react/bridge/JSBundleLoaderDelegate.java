// Stand-in for React Native's JSBundleLoaderDelegate: what a JSBundleLoader loads its script into.
package com.facebook.react.bridge;

import android.content.res.AssetManager;

public interface JSBundleLoaderDelegate {
    void loadScriptFromAssets(AssetManager assetManager, String assetURL, boolean loadSynchronously);

    void loadScriptFromFile(String fileName, String sourceURL, boolean loadSynchronously);

    void setSourceURLs(String deviceURL, String remoteURL);
}
