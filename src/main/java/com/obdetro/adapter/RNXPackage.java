package com.obdetro.adapter;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.obdetro.react.init.RNXMonitor;
import com.obdetro.tool.RNVersion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A ReactPackage for both runtimes: a package names its modules and view managers for the current
 * runtime and for RN 0.30, and the host's project decides which ones it gets. View managers that
 * are also called as modules ("both") are given as both.
 */
public abstract class RNXPackage implements ReactPackage {
    /** The "both" managers made for the host being built, so its module and view manager are one object. */
    private ReactApplicationContext mBothContext;
    private List<ViewManager> mBoth;
    private List<com.facebook.rn30.react.uimanager.ViewManager> mRN30Both;

    public List<NativeModule> newNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    public List<ViewManager> newViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    public List<com.facebook.rn30.react.uimanager.ViewManager> newRN30ViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    public List<ViewManager> newBothNativeModuleAndViewManager(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    public List<com.facebook.rn30.react.uimanager.ViewManager> newRN30BothNativeModuleAndViewManager(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    /** Called when a project's host is built anew after a failed load. */
    public void resetForProjectId(String projectId) {
    }

    private synchronized void makeBoth(ReactApplicationContext reactContext) {
        if (mBothContext != reactContext) {
            mBothContext = reactContext;
            mBoth = newBothNativeModuleAndViewManager(reactContext);
            mRN30Both = newRN30BothNativeModuleAndViewManager(reactContext);
        }
    }

    private List<ViewManager> both(ReactApplicationContext reactContext) {
        makeBoth(reactContext);
        return mBoth;
    }

    private List<com.facebook.rn30.react.uimanager.ViewManager> rn30Both(ReactApplicationContext reactContext) {
        makeBoth(reactContext);
        return mRN30Both;
    }

    private static boolean isRN30(ReactApplicationContext reactContext) {
        return RNVersion.get(reactContext.getProjectId()) == RNVersion.Version.RN30;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        String projectId = reactContext.getProjectId();
        String name = getClass().getName();
        RNXMonitor.RNX.newModuleBegin(projectId, name);
        List<NativeModule> modules = new ArrayList<>(newNativeModules(reactContext));
        if (isRN30(reactContext)) {
            modules.addAll(rn30Both(reactContext));
        } else {
            modules.addAll(both(reactContext));
        }
        RNXMonitor.RNX.newModuleEnd(projectId, name);
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        if (isRN30(reactContext)) {
            return Collections.emptyList();
        }
        List<ViewManager> managers = new ArrayList<>(newViewManagers(reactContext));
        managers.addAll(both(reactContext));
        return managers;
    }

    /** The RN 0.30 view managers, for hosts of RN 0.30 projects. */
    public List<com.facebook.rn30.react.uimanager.ViewManager> createRN30ViewManagers(ReactApplicationContext reactContext) {
        List<com.facebook.rn30.react.uimanager.ViewManager> managers = new ArrayList<>(newRN30ViewManagers(reactContext));
        managers.addAll(rn30Both(reactContext));
        return managers;
    }

    protected static List<NativeModule> ArraysAsNativeModules(NativeModule... modules) {
        return new ArrayList<>(Arrays.asList(modules));
    }

    protected static List<ViewManager> ArraysAsViewManagers(ViewManager... managers) {
        return new ArrayList<>(Arrays.asList(managers));
    }

    protected static List<com.facebook.rn30.react.uimanager.ViewManager> ArraysAsRN30ViewManagers(com.facebook.rn30.react.uimanager.ViewManager... managers) {
        return new ArrayList<>(Arrays.asList(managers));
    }

    @SafeVarargs
    protected static <T> List<T> addList(List<T> list, T... items) {
        List<T> result = new ArrayList<>(list);
        result.addAll(Arrays.asList(items));
        return result;
    }
}
