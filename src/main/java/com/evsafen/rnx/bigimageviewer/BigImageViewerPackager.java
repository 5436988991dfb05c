/*
 * Registers the big image view manager with the app: newViewManagers returns the manager for the
 * current React Native runtime and newRN30ViewManagers returns the one from the rn30 package, so
 * either runtime can render the view.
 */
package com.evsafen.rnx.bigimageviewer;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.obdetro.adapter.RNXPackage;

import java.util.List;

public class BigImageViewerPackager extends RNXPackage {

    @Override
    public List<ViewManager> newViewManagers(ReactApplicationContext reactApplicationContext) {
        return ArraysAsViewManagers(
                new BigImageViewerManager()
        );
    }

    @Override
    public List<com.facebook.rn30.react.uimanager.ViewManager> newRN30ViewManagers(ReactApplicationContext reactApplicationContext) {
        return ArraysAsRN30ViewManagers(
                new com.evsafen.rnx.rn30.bigimageviewer.BigImageViewerManager()
        );
    }
}
