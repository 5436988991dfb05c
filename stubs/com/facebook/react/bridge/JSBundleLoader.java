// Stand-in for React Native's JSBundleLoader: says where the JavaScript bundle of a host comes from.
// No JavaScript engine runs here: the host only records the source the loader names.
package com.facebook.react.bridge;

import android.content.Context;

public abstract class JSBundleLoader {

    public static JSBundleLoader createAssetLoader(final Context context, final String assetUrl, final boolean loadSynchronously) {
        return new JSBundleLoader() {
            @Override
            public String loadScript(JSBundleLoaderDelegate delegate) {
                delegate.loadScriptFromAssets(context.getAssets(), assetUrl, loadSynchronously);
                return assetUrl;
            }
        };
    }

    public static JSBundleLoader createFileLoader(final String fileName) {
        return createFileLoader(fileName, fileName, false);
    }

    public static JSBundleLoader createFileLoader(final String fileName, final String assetUrl, final boolean loadSynchronously) {
        return new JSBundleLoader() {
            @Override
            public String loadScript(JSBundleLoaderDelegate delegate) {
                delegate.loadScriptFromFile(fileName, assetUrl, loadSynchronously);
                return fileName;
            }
        };
    }

    /** Loads the script into the delegate; returns the source URL. */
    public abstract String loadScript(JSBundleLoaderDelegate delegate);
}
