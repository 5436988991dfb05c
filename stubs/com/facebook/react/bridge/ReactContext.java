// Stand-in for React Native's ReactContext (maker's fork: project id, getCurrentActivityAsync).
// Keeps the current activity, the lifecycle/activity listeners and the native modules of its host;
// calls on JavaScript modules (getJSModule) are kept as JSCall records, so a test can read what
// JavaScript would have received.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

public class ReactContext extends ContextWrapper {

    /** One call made from Java on a JavaScript module, e.g. RCTDeviceEventEmitter.emit(name, data). */
    public static final class JSCall {
        public final Class<?> module;
        public final String method;
        public final Object[] args;

        JSCall(Class<?> module, String method, Object[] args) {
            this.module = module;
            this.method = method;
            this.args = args == null ? new Object[0] : args;
        }

        @Override
        public String toString() {
            return module.getSimpleName() + "." + method + Arrays.toString(args);
        }
    }

    private final CopyOnWriteArraySet<LifecycleEventListener> mLifecycleEventListeners = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<ActivityEventListener> mActivityEventListeners = new CopyOnWriteArraySet<>();
    private final List<AsyncActivityOperator> mPendingActivityOperators = new ArrayList<>();
    private final Map<Class<?>, Object> mJSModules = new HashMap<>();
    private final Map<String, NativeModule> mModulesByName = new LinkedHashMap<>();
    private final Map<Class<?>, NativeModule> mModulesByClass = new HashMap<>();
    private final Map<String, com.facebook.react.uimanager.ViewManager> mViewManagers = new LinkedHashMap<>();
    private final Map<String, com.facebook.rn30.react.uimanager.ViewManager> mRN30ViewManagers = new LinkedHashMap<>();
    private final List<JSCall> mJSCalls = Collections.synchronizedList(new ArrayList<JSCall>());
    private WeakReference<Activity> mCurrentActivity;
    private String mProjectId;
    private boolean mDestroyed;
    private HandlerThread mNativeModulesThread;
    private Handler mNativeModulesHandler;
    private HandlerThread mJSThread;
    private Handler mJSHandler;

    public ReactContext(Context base) {
        super(base);
    }

    // ---- host side: modules and JS calls ----

    /** Called by the host when a package's module is registered. */
    public void registerNativeModule(NativeModule module) {
        mModulesByName.put(module.getName(), module);
        mModulesByClass.put(module.getClass(), module);
    }

    /** Called by the host for each view manager of its packages. */
    public void registerViewManager(com.facebook.react.uimanager.ViewManager manager) {
        mViewManagers.put(manager.getName(), manager);
    }

    /** Called by the host for each view manager of the rn30 fork its packages give. */
    public void registerRN30ViewManager(com.facebook.rn30.react.uimanager.ViewManager manager) {
        mRN30ViewManagers.put(manager.getName(), manager);
    }

    public com.facebook.react.uimanager.ViewManager getViewManager(String name) {
        return mViewManagers.get(name);
    }

    public com.facebook.rn30.react.uimanager.ViewManager getRN30ViewManager(String name) {
        return mRN30ViewManagers.get(name);
    }

    public Collection<com.facebook.react.uimanager.ViewManager> getViewManagers() {
        return Collections.unmodifiableCollection(mViewManagers.values());
    }

    public Collection<com.facebook.rn30.react.uimanager.ViewManager> getRN30ViewManagers() {
        return Collections.unmodifiableCollection(mRN30ViewManagers.values());
    }

    public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        NativeModule module = mModulesByClass.get(nativeModuleInterface);
        if (module == null) {
            for (NativeModule m : mModulesByName.values()) {
                if (nativeModuleInterface.isInstance(m)) {
                    module = m;
                    break;
                }
            }
        }
        return nativeModuleInterface.cast(module);
    }

    public NativeModule getNativeModule(String moduleName) {
        return mModulesByName.get(moduleName);
    }

    public <T extends NativeModule> boolean hasNativeModule(Class<T> nativeModuleInterface) {
        return getNativeModule(nativeModuleInterface) != null;
    }

    public Collection<NativeModule> getNativeModules() {
        return Collections.unmodifiableCollection(mModulesByName.values());
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends JavaScriptModule> T getJSModule(final Class<T> jsInterface) {
        Object module = mJSModules.get(jsInterface);
        if (module == null) {
            module = Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            if (method.getDeclaringClass() == Object.class) {
                                switch (method.getName()) {
                                    case "hashCode":
                                        return System.identityHashCode(proxy);
                                    case "equals":
                                        return proxy == args[0];
                                    default:
                                        return jsInterface.getName();
                                }
                            }
                            onJSCall(new JSCall(jsInterface, method.getName(), args));
                            return null;
                        }
                    });
            mJSModules.put(jsInterface, module);
        }
        return (T) module;
    }

    protected void onJSCall(JSCall call) {
        mJSCalls.add(call);
    }

    /** The calls made on JavaScript modules so far, oldest first. */
    public List<JSCall> getJSCalls() {
        synchronized (mJSCalls) {
            return new ArrayList<>(mJSCalls);
        }
    }

    public boolean hasActiveCatalystInstance() {
        return !mDestroyed;
    }

    public void destroy() {
        mDestroyed = true;
        for (NativeModule module : mModulesByName.values()) {
            module.onCatalystInstanceDestroy();
        }
        if (mNativeModulesThread != null) {
            mNativeModulesThread.quit();
        }
        if (mJSThread != null) {
            mJSThread.quit();
        }
    }

    // ---- project id (maker's fork) ----

    public void setProjectId(String projectId) {
        mProjectId = projectId;
    }

    public String getProjectId() {
        return mProjectId;
    }

    // ---- activity and lifecycle ----

    public Activity getCurrentActivity() {
        return mCurrentActivity == null ? null : mCurrentActivity.get();
    }

    public boolean hasCurrentActivity() {
        return getCurrentActivity() != null;
    }

    /** Runs the operator now if there is a current activity, else when the next one resumes. */
    public void getCurrentActivityAsync(AsyncActivityOperator operator) {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            operator.operate(activity);
        } else {
            synchronized (mPendingActivityOperators) {
                mPendingActivityOperators.add(operator);
            }
        }
    }

    /** Starts the activity for a result from the current activity (maker's fork); false when there is none. */
    public boolean startActivityForResult(Intent intent, int code, android.os.Bundle bundle) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return false;
        }
        activity.startActivityForResult(intent, code, bundle);
        return true;
    }

    public void addLifecycleEventListener(LifecycleEventListener listener) {
        mLifecycleEventListeners.add(listener);
    }

    public void removeLifecycleEventListener(LifecycleEventListener listener) {
        mLifecycleEventListeners.remove(listener);
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        mActivityEventListeners.add(listener);
    }

    public void removeActivityEventListener(ActivityEventListener listener) {
        mActivityEventListeners.remove(listener);
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = new WeakReference<>(activity);
        for (LifecycleEventListener listener : mLifecycleEventListeners) {
            listener.onHostResume();
        }
        List<AsyncActivityOperator> pending;
        synchronized (mPendingActivityOperators) {
            pending = new ArrayList<>(mPendingActivityOperators);
            mPendingActivityOperators.clear();
        }
        if (activity != null) {
            for (AsyncActivityOperator operator : pending) {
                operator.operate(activity);
            }
        }
    }

    public void onHostPause() {
        for (LifecycleEventListener listener : mLifecycleEventListeners) {
            listener.onHostPause();
        }
    }

    public void onHostDestroy() {
        for (LifecycleEventListener listener : mLifecycleEventListeners) {
            listener.onHostDestroy();
        }
        mCurrentActivity = null;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : mActivityEventListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        mCurrentActivity = new WeakReference<>(activity);
        for (ActivityEventListener listener : mActivityEventListeners) {
            listener.onNewIntent(intent);
        }
    }

    // ---- threads ----

    public boolean isOnUiQueueThread() {
        return UiThreadUtil.isOnUiThread();
    }

    public void runOnUiQueueThread(Runnable runnable) {
        UiThreadUtil.runOnUiThread(runnable);
    }

    public synchronized void runOnJSQueueThread(Runnable runnable) {
        if (mJSHandler == null) {
            mJSThread = new HandlerThread("mqt_js");
            mJSThread.start();
            mJSHandler = new Handler(mJSThread.getLooper());
        }
        mJSHandler.post(runnable);
    }

    public synchronized boolean isOnJSQueueThread() {
        return mJSThread != null && mJSThread == Thread.currentThread();
    }

    public synchronized boolean isOnNativeModulesQueueThread() {
        return mNativeModulesThread != null && mNativeModulesThread == Thread.currentThread();
    }

    public synchronized void runOnNativeModulesQueueThread(Runnable runnable) {
        if (mNativeModulesHandler == null) {
            mNativeModulesThread = new HandlerThread("native_modules");
            mNativeModulesThread.start();
            mNativeModulesHandler = new Handler(mNativeModulesThread.getLooper());
        }
        mNativeModulesHandler.post(runnable);
    }
}
