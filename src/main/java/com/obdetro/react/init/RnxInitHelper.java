package com.obdetro.react.init;

import android.app.Application;

import com.facebook.react.ReactPackage;
import com.obdetro.kit.EventConst;
import com.obdetro.react.modules.scheme.SchemeInternalInterceptor;
import com.evsafen.sdk.rxbus.RxBus;
import com.evsafen.sdk.rxbus.RxEvent;
import com.evsafen.sdk.utils.Log;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;

/**
 * Start-up of the React Native layer (an OnApplicationCreate method): the host manager with every
 * provided package, the root view manager and the shell's own schemes. The fields are assigned by
 * the generated AssignAcceptProp before it runs.
 */
public class RnxInitHelper {
    private static final String TAG = "RnxInitHelper";
    static final String PROVIDE_CLASS_PATH = "com.evsafen.standardwormpex.generated.ProvideClass";

    public static String mainProjectId;
    public static boolean keepScreenOn;
    public static String betaJSBranch;
    public static String defaultJSMode;
    public static String scheme;
    public static boolean backTimerEnable;
    public static boolean enableV8;
    public static boolean preInitX5;
    public static boolean enableBlockMonitor;
    public static boolean enableBlockCrash;

    public static void onCreate(Application application) {
        ReactHostManager.getInstance().setCustomReactPackages(createProvidedPackages());
        ReactHostManager.getInstance().init(application);
        RNXRootViewManager.getInstance().init(application);
        new SchemeInternalInterceptor().provide();
        registerStartInApplication();
    }

    /**
     * Screens opened without the launcher (a push, an IM screen) ask for the main project: its
     * engine is started without a view unless a host for it already exists.
     */
    private static void registerStartInApplication() {
        RxBus.inst().toObserver()
                .filter(new Predicate<RxEvent>() {
                    @Override
                    public boolean test(RxEvent rxEvent) throws Exception {
                        return rxEvent.type == EventConst.START_INIT_IN_APPLICATION;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RxEvent>() {
                    @Override
                    public void accept(RxEvent rxEvent) throws Exception {
                        if (ReactHostManager.getInstance().getReactNativeHost(mainProjectId) != null) {
                            return;
                        }
                        new DefaultFlowManager() {
                            @Override
                            protected ReactIniter getReactIniter() {
                                return ReactIniter.getBuilder()
                                        .setProjectID(mainProjectId)
                                        .setModuleName("naive")
                                        .setEmptyProgressDialog(true)
                                        .setShouldInitView(false)
                                        .build();
                            }
                        }.start();
                    }
                });
    }

    /**
     * One instance of each class the generated ProvideClass lists under ProvideReactPackage, in
     * its order. A class that cannot be made is logged and left out.
     */
    static ReactPackage[] createProvidedPackages() {
        List<ReactPackage> packages = new ArrayList<>();
        List<?> classes;
        try {
            Class<?> provideClass = Class.forName(PROVIDE_CLASS_PATH);
            classes = (List<?>) provideClass.getMethod("getProvideList", Class.class).invoke(null, ProvideReactPackage.class);
        } catch (Exception e) {
            Log.e(TAG, "no provided react packages", e);
            classes = null;
        }
        if (classes != null) {
            for (Object clz : classes) {
                try {
                    packages.add((ReactPackage) ((Class<?>) clz).newInstance());
                } catch (Exception | LinkageError e) {
                    Log.e(TAG, "cannot create " + clz, e);
                }
            }
        }
        return packages.toArray(new ReactPackage[0]);
    }
}
