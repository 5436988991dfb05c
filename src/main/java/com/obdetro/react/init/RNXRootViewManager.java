/*
 * Builds React Native root views on request from the event bus and keeps them by the initer's uuid
 * until a clean event removes them. init must run first, since it stores the Application used to
 * build views and subscribes to two bus events: a create event, handled on the main thread, calls
 * initRootView, and a clean event drops the stored view. initRootView wraps an RN30 or newer root
 * view in a splash container, hands a custom or image splash to the splash native module, measures
 * against the screen size and starts the JS module. The view is stored and an initialized event
 * sent only once the root view gets its first child, and getRootView returns null before that.
 */
package com.obdetro.react.init;

import android.app.Application;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.uimanager.ReactRoot;
import com.facebook.rn30.ReactRootView;
import com.facebook.rn30.react.R;
import com.facebook.rn30.react.uimanager.DisplayMetricsHolder;
import com.obdetro.adapter.ArgumentsExt;
import com.obdetro.kit.EventConst;
import com.obdetro.react.CustomSplashProvider;
import com.obdetro.react.ReactRootViewWithSplash;
import com.obdetro.react.rn30.splashview.SplashViewManager;
import com.obdetro.tool.RNVersion;
import com.evsafen.sdk.rxbus.RxBus;
import com.evsafen.sdk.rxbus.RxEvent;
import com.evsafen.sdk.utils.ActivityStackUtil;
import com.evsafen.sdk.utils.Log;
import com.evsafen.standardwormpex.initutils.QUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class RNXRootViewManager {
    private static final RNXRootViewManager instance = new RNXRootViewManager();
    /**
     * Keyed by ReactIniter.uuid; written from onViewAdded and from the clean-event subscriber, and
     * read by getRootView.
     */
    private final Map<String, ReactRootViewWithSplash> rootViewMap = new HashMap<>();
    private Application application;

    /**
     * Reflective handle to View's protected onMeasure, made accessible once in the static block so
     * initRootView can measure a container from outside the View class.
     */
    private static Method mOnMeasure;

    static {
        try {
            mOnMeasure = View.class.getDeclaredMethod("onMeasure", int.class, int.class);
        } catch (NoSuchMethodException e) {
            Log.e("RNXRootViewManager", e.getMessage(), e);
        }
        mOnMeasure.setAccessible(true);
    }

    public static RNXRootViewManager getInstance() {
        return instance;
    }

    public void init(Application app) {
        this.application = app;

        // The create subscription switches to the main thread, so views are built there; the clean
        // subscription below has no observeOn and runs on whichever thread delivers the event.
        RxBus.inst().toObserver()
                .filter(new Predicate<RxEvent>() {
                    @Override
                    public boolean test(RxEvent rxEvent) throws Exception {
                        return rxEvent.type == EventConst.CREATE_ROOT_VIEW;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RxEvent>() {
                    @Override
                    public void accept(RxEvent rxEvent) throws Exception {
                        ReactIniter reactIniter = (ReactIniter) rxEvent.data;
                        initRootView(reactIniter);
                    }
                });

        RxBus.inst()
                .toObserver()
                .filter(new Predicate<RxEvent>() {
                    @Override
                    public boolean test(RxEvent rxEvent) throws Exception {
                        // The instanceof check means clean events carrying another kind of payload
                        // are ignored here.
                        return rxEvent.type == EventConst.CLEAN_FLOW && rxEvent.data instanceof ReactIniter;
                    }
                })
                .subscribe(new Consumer<RxEvent>() {
                    @Override
                    public void accept(RxEvent event) throws Exception {
                        ReactIniter initer = (ReactIniter) event.data;
                        // After removal getRootView returns null for this uuid.
                        rootViewMap.remove(initer.uuid);
                    }
                });
    }

    private void initRootView(final ReactIniter initer) {
        QUtil.traceBegin("createRootView");

        // Outer container that holds both the splash and the React root; it is what gets stored,
        // measured and returned by getRootView.
        final ReactRootViewWithSplash splashReactRootView = new ReactRootViewWithSplash(new ContextThemeWrapper(application, R.style.Theme_ReactNative_AppCompat_Light));

        // The instance manager comes from the host registered for this projectID, and
        // startReactApplication later runs the module on it.
        ReactInstanceManager reactInstanceManager = ReactHostManager.getInstance().getReactNativeHost(initer.projectID).getReactInstanceManager();

        ReactRoot reactRootView = null;
        // RNVersion chooses between the RN30 root view class and the com.facebook.react one; both
        // anonymous subclasses do the same first-child work.
        if (RNVersion.get(initer.projectID) == RNVersion.Version.RN30) {
            reactRootView = new ReactRootView(new ContextThemeWrapper(application, R.style.Theme_ReactNative_AppCompat_Light)) {
                // Limits the work to the first onViewAdded, so storing and the
                // INITIALIZED_ROOT_VIEW event happen once per root view even as more children are
                // added.
                private boolean firstIn = true;

                @Override
                public void onViewAdded(View child) {
                    super.onViewAdded(child);
                    if (!firstIn) {
                        return;
                    }

                    firstIn = false;
                    QUtil.traceBegin("rootViewInited");

                    //上报Monitor
                    RNXMonitor.JS.rootViewAdded(initer.projectID);

                    // The container becomes visible to getRootView only from here, after a child
                    // exists, not when it is built.
                    rootViewMap.put(initer.uuid, splashReactRootView);
                    // Listeners receive the same initer, so they can look the view up by its uuid.
                    RxBus.inst().send(new RxEvent(EventConst.INITIALIZED_ROOT_VIEW, initer));
                    QUtil.traceEnd();
                }
            };
        } else {
            // Same first-child hook as the RN30 branch, for the other root view class.
            reactRootView = new com.facebook.react.ReactRootView(new ContextThemeWrapper(application, R.style.Theme_ReactNative_AppCompat_Light)) {
                private boolean firstIn = true;

                @Override
                public void onViewAdded(View child) {
                    super.onViewAdded(child);
                    if (!firstIn) {
                        return;
                    }

                    firstIn = false;
                    QUtil.traceBegin("rootViewInited");

                    //上报Monitor
                    RNXMonitor.JS.rootViewAdded(initer.projectID);

                    rootViewMap.put(initer.uuid, splashReactRootView);
                    RxBus.inst().send(new RxEvent(EventConst.INITIALIZED_ROOT_VIEW, initer));
                    QUtil.traceEnd();
                }
            };
        }

        splashReactRootView.setReactRootView(reactRootView);

        // A custom splash is used only when requested and the Application implements
        // CustomSplashProvider; otherwise a positive launchImageId selects an image splash, and
        // with neither no splash is set. Either way the splash is also handed to the
        // SplashViewManager module of the project's current React context, which must already
        // exist at this point.
        if (initer.launchImageCustomImpl && application instanceof CustomSplashProvider) {
            splashReactRootView.setSplashView(((CustomSplashProvider) application).setCustomSplashImpl(application));
            // The native module class differs by RN version, matching the root view branch above.
            if (RNVersion.get(initer.projectID) == RNVersion.Version.RN30) {
                ReactHostManager.getInstance().getReactInstanceManager(initer.projectID).getCurrentReactContext()
                        .getNativeModule(SplashViewManager.class).setSplashView(splashReactRootView.getSplashView());
            } else {
                ReactHostManager.getInstance().getReactInstanceManager(initer.projectID).getCurrentReactContext()
                        .getNativeModule(com.obdetro.react.views.splashview.SplashViewManager.class).setSplashView(splashReactRootView.getSplashView());
            }
        } else if (initer.launchImageId > 0) {
            splashReactRootView.setSplashImage(initer.launchImageId);
            if (RNVersion.get(initer.projectID) == RNVersion.Version.RN30) {
                ReactHostManager.getInstance().getReactInstanceManager(initer.projectID).getCurrentReactContext()
                        .getNativeModule(SplashViewManager.class).setSplashView(splashReactRootView.getSplashImage());
            } else {
                ReactHostManager.getInstance().getReactInstanceManager(initer.projectID).getCurrentReactContext()
                        .getNativeModule(com.obdetro.react.views.splashview.SplashViewManager.class).setSplashView(splashReactRootView.getSplashImage());
            }
        }

        //re-measure ReactRootView
        DisplayMetrics screenDisplayMetrics = DisplayMetricsHolder.getScreenDisplayMetrics();
        //invoke protected onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        try {
            // Calls onMeasure directly with AT_MOST specs of the screen size, e.g. widthPixels
            // 1080 and heightPixels 1920, so the container has a measured size limited to the
            // screen; if the reflective call fails, the exception is swallowed and the view stays
            // unmeasured.
            mOnMeasure.invoke(splashReactRootView, View.MeasureSpec.makeMeasureSpec(screenDisplayMetrics.widthPixels, View.MeasureSpec.AT_MOST)
                    , View.MeasureSpec.makeMeasureSpec(screenDisplayMetrics.heightPixels, View.MeasureSpec.AT_MOST));
        } catch (InvocationTargetException | IllegalAccessException e) {
        }

        // launchOptions become the initial props bundle; vcTag is set to the activity stack's next
        // unique key at the moment the view is built, the same kind of key RNPageStack uses as a
        // page tag.
        Bundle toBundle = ArgumentsExt.toBundle(initer.launchOptions);
        toBundle.putInt("vcTag", ActivityStackUtil.getNextUniquekey());
        // Each root view class is cast to its own type to start the module, following the class
        // chosen above.
        if (reactRootView instanceof ReactRootView) {
            ((ReactRootView) reactRootView).startReactApplication(
                    reactInstanceManager,
                    initer.moduleName,
                    toBundle
            );
        } else {
            ((com.facebook.react.ReactRootView) reactRootView).startReactApplication(
                    reactInstanceManager,
                    initer.moduleName,
                    toBundle
            );
        }
        //上报Monitor
        RNXMonitor.JS.runAppBegin(initer.projectID, (initer.launchImageId > 0 || initer.launchImageCustomImpl));

        // Closes the createRootView trace opened at the start; the rootViewInited trace is opened
        // and closed separately inside onViewAdded.
        QUtil.traceEnd();
    }

    /**
     * Returns null until the root view's first child has been added, and again after the clean
     * event for this uuid.
     */
    public synchronized ReactRootViewWithSplash getRootView(ReactIniter initer) {
        return rootViewMap.get(initer.uuid);
    }
}
