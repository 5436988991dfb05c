package com.obdetro.react.init;

import com.facebook.react.bridge.JSBundleLoader;
import com.facebook.react.bridge.JSBundleLoaderDelegate;
import com.evsafen.sdk.utils.ApplicationUtil;

/**
 * Loads a project's bundle into the RN 0.30 runtime: the bundle of its loaded offline package, else
 * the one shipped in assets/PROJECT/index.android.bundle.
 */
public class RNXJSBundleLoader30 extends JSBundleLoader {
    private final ReactIniter mIniter;

    public RNXJSBundleLoader30(ReactIniter initer) {
        mIniter = initer;
    }

    @Override
    public String loadScript(JSBundleLoaderDelegate delegate) {
        String projectId = mIniter.projectID;
        RNXMonitor.RNX.noBizEnd(projectId);
        RNXMonitor.RNX.bizBegin(projectId);
        String source;
        String path = PreviewBundleLoader.inst.getBizPath(projectId);
        if (path != null) {
            delegate.loadScriptFromFile(path, path, false);
            source = path;
        } else {
            source = "assets://" + projectId + "/" + PreviewBundleLoader.BUNDLE_NAME;
            delegate.loadScriptFromAssets(ApplicationUtil.getContext().getAssets(), source, false);
        }
        RNXMonitor.RNX.bizEnd(projectId, "none");
        return source;
    }
}
