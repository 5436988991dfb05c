// Stand-in for React Native's ReactInstanceManagerBuilder (maker's fork: setProjectId): collects what
// ReactInstanceManager is built from.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.JSBundleLoader;
import com.facebook.react.bridge.JSIModulePackage;
import com.facebook.react.bridge.JavaScriptExecutorFactory;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.devsupport.interfaces.RedBoxHandler;
import com.facebook.react.uimanager.UIImplementationProvider;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManagerBuilder {
    private final List<ReactPackage> mPackages = new ArrayList<>();
    private String mProjectId;
    private Application mApplication;
    private String mJSMainModulePath;
    private boolean mUseDeveloperSupport;
    private LifecycleState mInitialLifecycleState;
    private JSBundleLoader mJSBundleLoader;
    private String mJSBundleAssetUrl;
    private String mJSBundleFile;

    ReactInstanceManagerBuilder() {
    }

    public ReactInstanceManagerBuilder setProjectId(String projectId) {
        mProjectId = projectId;
        return this;
    }

    public ReactInstanceManagerBuilder setApplication(Application application) {
        mApplication = application;
        return this;
    }

    public ReactInstanceManagerBuilder setJSMainModulePath(String jsMainModulePath) {
        mJSMainModulePath = jsMainModulePath;
        return this;
    }

    public ReactInstanceManagerBuilder setUseDeveloperSupport(boolean useDeveloperSupport) {
        mUseDeveloperSupport = useDeveloperSupport;
        return this;
    }

    public ReactInstanceManagerBuilder setRedBoxHandler(RedBoxHandler redBoxHandler) {
        return this;
    }

    public ReactInstanceManagerBuilder setJavaScriptExecutorFactory(JavaScriptExecutorFactory factory) {
        return this;
    }

    public ReactInstanceManagerBuilder setUIImplementationProvider(UIImplementationProvider provider) {
        return this;
    }

    public ReactInstanceManagerBuilder setJSIModulesPackage(JSIModulePackage jsiModulePackage) {
        return this;
    }

    public ReactInstanceManagerBuilder setInitialLifecycleState(LifecycleState initialLifecycleState) {
        mInitialLifecycleState = initialLifecycleState;
        return this;
    }

    public ReactInstanceManagerBuilder addPackage(ReactPackage reactPackage) {
        mPackages.add(reactPackage);
        return this;
    }

    public ReactInstanceManagerBuilder setJSBundleLoader(JSBundleLoader jsBundleLoader) {
        mJSBundleLoader = jsBundleLoader;
        mJSBundleFile = null;
        return this;
    }

    public ReactInstanceManagerBuilder setJSBundleFile(String jsBundleFile) {
        if (jsBundleFile.startsWith("assets://")) {
            mJSBundleAssetUrl = jsBundleFile;
            mJSBundleLoader = null;
            return this;
        }
        mJSBundleFile = jsBundleFile;
        mJSBundleLoader = null;
        return this;
    }

    public ReactInstanceManagerBuilder setBundleAssetName(String bundleAssetName) {
        mJSBundleAssetUrl = bundleAssetName == null ? null : "assets://" + bundleAssetName;
        mJSBundleLoader = null;
        return this;
    }

    public ReactInstanceManager build() {
        if (mApplication == null) {
            throw new IllegalStateException("Application property has not been set with this builder");
        }
        // No JavaScript engine runs here, so a host without a bundle is allowed; the lifecycle
        // starts BEFORE_CREATE unless set.
        JSBundleLoader loader = mJSBundleLoader;
        if (loader == null && mJSBundleFile != null) {
            loader = JSBundleLoader.createFileLoader(mJSBundleFile);
        } else if (loader == null && mJSBundleAssetUrl != null) {
            loader = JSBundleLoader.createAssetLoader(mApplication, mJSBundleAssetUrl, false);
        }
        return new ReactInstanceManager(mApplication, mProjectId, mPackages, loader,
                mJSMainModulePath, mUseDeveloperSupport,
                mInitialLifecycleState == null ? LifecycleState.BEFORE_CREATE : mInitialLifecycleState);
    }
}
