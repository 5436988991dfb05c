// Stand-in for React Native's ReactInstanceManager (maker's fork: one host per project id).
// No JavaScript engine runs: creating the context makes a ReactApplicationContext, asks each package
// for its native modules and view managers and registers them on it (by name and by class), records
// the bundle the JSBundleLoader names, then tells the instance event listeners. Lifecycle and
// activity calls reach the modules' listeners; JavaScript calls are kept on the context (getJSCalls).
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.JSBundleLoader;
import com.facebook.react.bridge.JSBundleLoaderDelegate;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ReactRoot;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactInstanceManager {

    public interface ReactInstanceEventListener {
        void onReactContextInitialized(ReactContext context);
    }

    private final Application mApplication;
    private final String mProjectId;
    private final List<ReactPackage> mPackages;
    private final JSBundleLoader mBundleLoader;
    private final String mJSMainModulePath;
    private final boolean mUseDeveloperSupport;
    private final List<ReactInstanceEventListener> mReactInstanceEventListeners = new CopyOnWriteArrayList<>();
    private final List<ReactRoot> mAttachedRootViews = new CopyOnWriteArrayList<>();
    private LifecycleState mLifecycleState;
    private volatile ReactContext mCurrentReactContext;
    private boolean mHasStartedCreatingInitialContext;
    private Activity mCurrentActivity;
    private String mSourceURL;
    private DefaultHardwareBackBtnHandler mDefaultBackButtonImpl;

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    ReactInstanceManager(Application application, String projectId, List<ReactPackage> packages,
                         JSBundleLoader bundleLoader, String jsMainModulePath, boolean useDeveloperSupport,
                         LifecycleState initialLifecycleState) {
        mApplication = application;
        mProjectId = projectId;
        mPackages = new ArrayList<>(packages);
        mBundleLoader = bundleLoader;
        mJSMainModulePath = jsMainModulePath;
        mUseDeveloperSupport = useDeveloperSupport;
        mLifecycleState = initialLifecycleState;
    }

    public String getProjectId() {
        return mProjectId;
    }

    public List<ReactPackage> getPackages() {
        return Collections.unmodifiableList(mPackages);
    }

    public String getJSMainModulePath() {
        return mJSMainModulePath;
    }

    public boolean getDevSupportEnabled() {
        return mUseDeveloperSupport;
    }

    /** The bundle source the JSBundleLoader named when the context was made. */
    public String getSourceUrl() {
        return mSourceURL;
    }

    public boolean hasStartedCreatingInitialContext() {
        return mHasStartedCreatingInitialContext;
    }

    /**
     * Starts making the context. As with the real host, the context is ready later (here: on the
     * main looper's next turn), and the listeners are told then.
     */
    public void createReactContextInBackground() {
        mHasStartedCreatingInitialContext = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setupReactContext(createReactContext());
            }
        });
    }

    public void recreateReactContextInBackground() {
        ReactContext old = mCurrentReactContext;
        mCurrentReactContext = null;
        if (old != null) {
            old.destroy();
        }
        createReactContextInBackground();
    }

    private ReactApplicationContext createReactContext() {
        final ReactApplicationContext reactContext = new ReactApplicationContext(mApplication);
        reactContext.setProjectId(mProjectId);
        for (ReactPackage reactPackage : mPackages) {
            List<NativeModule> modules = reactPackage.createNativeModules(reactContext);
            if (modules != null) {
                for (NativeModule module : modules) {
                    NativeModule existing = reactContext.getNativeModule(module.getName());
                    if (existing != null && !module.canOverrideExistingModule()) {
                        throw new IllegalStateException("Native module " + module.getClass().getSimpleName()
                                + " tried to override " + existing.getClass().getSimpleName()
                                + " for module name " + module.getName());
                    }
                    reactContext.registerNativeModule(module);
                }
            }
            List<ViewManager> viewManagers = reactPackage.createViewManagers(reactContext);
            if (viewManagers != null) {
                for (ViewManager viewManager : viewManagers) {
                    reactContext.registerViewManager(viewManager);
                }
            }
            List<com.facebook.rn30.react.uimanager.ViewManager> rn30ViewManagers = reactPackage.createRN30ViewManagers(reactContext);
            if (rn30ViewManagers != null) {
                for (com.facebook.rn30.react.uimanager.ViewManager viewManager : rn30ViewManagers) {
                    reactContext.registerRN30ViewManager(viewManager);
                }
            }
        }
        for (NativeModule module : reactContext.getNativeModules()) {
            module.initialize();
        }
        if (mBundleLoader != null) {
            mSourceURL = mBundleLoader.loadScript(new JSBundleLoaderDelegate() {
                @Override
                public void loadScriptFromAssets(AssetManager assetManager, String assetURL, boolean loadSynchronously) {
                    mSourceURL = assetURL;
                }

                @Override
                public void loadScriptFromFile(String fileName, String sourceURL, boolean loadSynchronously) {
                    mSourceURL = sourceURL;
                }

                @Override
                public void setSourceURLs(String deviceURL, String remoteURL) {
                    mSourceURL = deviceURL;
                }
            });
        }
        return reactContext;
    }

    private void setupReactContext(ReactApplicationContext reactContext) {
        mCurrentReactContext = reactContext;
        if (mLifecycleState == LifecycleState.RESUMED && mCurrentActivity != null) {
            reactContext.onHostResume(mCurrentActivity);
        }
        for (ReactRoot rootView : mAttachedRootViews) {
            rootView.onAttachedToReactInstance(reactContext);
        }
        for (ReactInstanceEventListener listener : mReactInstanceEventListeners) {
            listener.onReactContextInitialized(reactContext);
        }
    }

    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
        mReactInstanceEventListeners.add(listener);
    }

    public void removeReactInstanceEventListener(ReactInstanceEventListener listener) {
        mReactInstanceEventListeners.remove(listener);
    }

    // ---- root views ----

    public void attachRootView(ReactRoot rootView) {
        UiThreadUtil.assertOnUiThread();
        mAttachedRootViews.add(rootView);
        if (mCurrentReactContext != null) {
            rootView.onAttachedToReactInstance(mCurrentReactContext);
        } else if (!mHasStartedCreatingInitialContext) {
            createReactContextInBackground();
        }
    }

    public void detachRootView(ReactRoot rootView) {
        mAttachedRootViews.remove(rootView);
    }

    public List<ReactRoot> getAttachedRootViews() {
        return new ArrayList<>(mAttachedRootViews);
    }

    // ---- lifecycle ----

    public LifecycleState getLifecycleState() {
        return mLifecycleState;
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = activity;
        mLifecycleState = LifecycleState.RESUMED;
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onHostResume(activity);
        }
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        mDefaultBackButtonImpl = defaultBackButtonImpl;
        onHostResume(activity);
    }

    /** A back press goes to JavaScript ("hardwareBackPress"); with no context yet, to the activity's default handling. */
    public void onBackPressed() {
        UiThreadUtil.assertOnUiThread();
        ReactContext reactContext = mCurrentReactContext;
        if (reactContext == null) {
            if (mDefaultBackButtonImpl != null) {
                mDefaultBackButtonImpl.invokeDefaultOnBackPressed();
            }
        } else {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("hardwareBackPress", null);
        }
    }

    public void onHostPause() {
        mLifecycleState = LifecycleState.BEFORE_RESUME;
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onHostPause();
        }
    }

    public void onHostPause(Activity activity) {
        if (activity == mCurrentActivity) {
            onHostPause();
        }
    }

    public void onHostDestroy() {
        mLifecycleState = LifecycleState.BEFORE_CREATE;
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onHostDestroy();
        }
        mCurrentActivity = null;
        mDefaultBackButtonImpl = null;
    }

    public void onHostDestroy(Activity activity) {
        if (activity == mCurrentActivity) {
            onHostDestroy();
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent intent) {
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onNewIntent(mCurrentActivity, intent);
        }
    }

    public void destroy() {
        UiThreadUtil.assertOnUiThread();
        if (mCurrentReactContext != null) {
            mCurrentReactContext.destroy();
            mCurrentReactContext = null;
        }
        mHasStartedCreatingInitialContext = false;
        mAttachedRootViews.clear();
        mCurrentActivity = null;
    }
}
