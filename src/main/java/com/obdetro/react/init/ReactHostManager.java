/*
 * Keeps one React Native host per project id and moves each through a fixed load sequence driven
 * by RxBus events. An INIT_RNX event first resolves the project's RN version, then on the main
 * thread checkOrCreateHost builds a new RNXHost, retries an errored one, reports success, or
 * queues the request. A state handler on the main thread accepts only events that advance a host
 * exactly one step through INIT_RNX, LOADED_RNX_PLATFORM, LOADED_BUSIESS_QP and LOAD_RNX_SUCCESS,
 * and accepts LOADING_RNX_ERROR from any state. A third subscriber, on the resource IO looper, can
 * hold back the success notification during the first QP update request, releasing it after a
 * configured timeout or rebuilding the host once a newer package is prepared. The host records
 * live in mHostInfo, which the creation path and the public lookup methods lock on the map itself.
 */
package com.obdetro.react.init;

import android.app.Application;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.Toast;

import com.facebook.infer.annotation.Assertions;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JSBundleLoader;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMarker;
import com.facebook.react.bridge.ReactMarkerConstants;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.debug.AnimationsDebugModule;
import com.facebook.react.modules.network.ReactCookieJarContainer;
import com.facebook.rn30.MainReactPackage;
import com.obdetro.adapter.RNXPackage;
import com.obdetro.kit.EventConst;
import com.obdetro.react.devsupport.RNXDevSettingImpl;
import com.obdetro.reswizard.core.QPIOUtils;
import com.obdetro.reswizard.core.ResWizard;
import com.obdetro.reswizard.rxevent.FirstUpdateInfoProvider;
import com.obdetro.tool.RNVersion;
import com.evsafen.GlobalEnv;
import com.evsafen.sdk.config.ConfigCenter;
import com.evsafen.sdk.okhttp3.OkHttpClientFactory;
import com.evsafen.sdk.recovery.RecoveryModelManager;
import com.evsafen.sdk.rxbus.RxBus;
import com.evsafen.sdk.rxbus.RxEvent;
import com.evsafen.sdk.tinker.BaseApplication;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.HandlerProvider;
import com.evsafen.sdk.utils.Log;
import com.evsafen.sdk.utils.OkHttpClientProvider;
import com.evsafen.standardwormpex.initutils.QUtil;
import com.evsafen.standardwormpex.toast.ShadowToast;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class ReactHostManager {

    /**
     * Read by checkOrCreateHost on the main thread; volatile so that a write made on another
     * thread is seen there.
     */
    private volatile boolean forceUpdating = false;
    /**
     * Eagerly created singleton; every subscriber and RNXHost reaches shared state through
     * getInstance().
     */
    private static final ReactHostManager mInstance = new ReactHostManager();

    /**
     * Init requests that arrived while a host for the same project was still loading;
     * notifySuccess removes and answers the matching entries once that project succeeds.
     */
    private List<ReactIniter> loadQueue = new CopyOnWriteArrayList<>();

    /**
     * Builds the ReactInstanceManager for one ReactIniter, choosing the package list and bundle
     * loader from the RN version recorded for that project id.
     */
    private static class RNXHost extends ReactNativeHost {

        private final ReactIniter mIniter;
        private final Application mApplication;

        public RNXHost(Application application, ReactIniter initer) {
            super(application);
            mIniter = initer;
            mApplication = application;
        }

        @Override
        protected ReactInstanceManager createReactInstanceManager() {
            // The two markers bracket the whole build so its duration can be measured.
            ReactMarker.logMarker(ReactMarkerConstants.BUILD_REACT_INSTANCE_MANAGER_START);
            ReactInstanceManagerBuilder builder =
                    ReactInstanceManager.builder()
                            .setProjectId(mIniter.projectID)
                            .setApplication(mApplication)
                            .setJSMainModulePath(getJSMainModuleName())
                            .setUseDeveloperSupport(getUseDeveloperSupport())
                            .setRedBoxHandler(getRedBoxHandler())
                            .setJavaScriptExecutorFactory(getJavaScriptExecutorFactory())
                            .setUIImplementationProvider(getUIImplementationProvider())
                            .setJSIModulesPackage(getJSIModulePackage())
                            .setInitialLifecycleState(LifecycleState.BEFORE_CREATE);

            // getPackages is evaluated here, during the build, so the custom packages must already
            // be set at this point.
            for (ReactPackage reactPackage : getPackages()) {
                builder.addPackage(reactPackage);
            }

            // getJSBundleLoader below returns a new loader in both of its branches, so the loader
            // branch is the one taken; the file and asset fallbacks are reached only if that
            // override returns null.
            String jsBundleFile = getJSBundleFile();
            JSBundleLoader jsBundleLoader = getJSBundleLoader();
            if (jsBundleLoader != null) {
                builder.setJSBundleLoader(jsBundleLoader);
            } else if (jsBundleFile != null) {
                builder.setJSBundleFile(jsBundleFile);
            } else {
                // Assertions.assertNotNull throws when no asset name is available, so a build
                // never proceeds without some bundle source.
                builder.setBundleAssetName(Assertions.assertNotNull(getBundleAssetName()));
            }
            ReactInstanceManager reactInstanceManager = builder.build();
            ReactMarker.logMarker(ReactMarkerConstants.BUILD_REACT_INSTANCE_MANAGER_END);
            return reactInstanceManager;
        }

        @Override
        public boolean getUseDeveloperSupport() {
            // Developer support is on in every environment except production.
            return !GlobalEnv.isProduct();
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // RN30 projects get the rn30 MainReactPackage plus the custom packages; every other
            // version gets the shell MainReactPackage, the custom packages and an extra
            // RNXPackage, so setCustomReactPackages must have been called before the first host is
            // built.
            if (RNVersion.get(mIniter.projectID) == RNVersion.Version.RN30) {
                List<ReactPackage> packages = new ArrayList<>();
                packages.add(new MainReactPackage());
                ReactPackage[] customReactPackages = ReactHostManager.getInstance().getCustomReactPackages();
                packages.addAll(Arrays.asList(customReactPackages));
                return packages;
            } else {
                List<ReactPackage> packages = new ArrayList<>();
                packages.add(new com.facebook.react.shell.MainReactPackage());
                ReactPackage[] customReactPackages = ReactHostManager.getInstance().getCustomReactPackages();
                packages.addAll(Arrays.asList(customReactPackages));
                // Adds a package whose only native module is an AnimationsDebugModule bound to the
                // dev settings of this host's project id.
                packages.add(new RNXPackage() {
                    @Override
                    public List<NativeModule> newNativeModules(ReactApplicationContext reactContext) {
                        return ArraysAsNativeModules(
                                new AnimationsDebugModule(
                                        reactContext, RNXDevSettingImpl.get(reactContext, mIniter.projectID)));
                    }
                });
                return packages;
            }
        }

        @Override
        protected JSBundleLoader getJSBundleLoader() {
            // The loader class is chosen per project version, the same way as the package list
            // above.
            if (RNVersion.get(mIniter.projectID) == RNVersion.Version.RN30) {
                return new RNXJSBundleLoader30(mIniter);
            } else {
                return new RNXJSBundleLoader63(mIniter);
            }
        }

        @Override
        protected String getBundleAssetName() {
            // Asset name used only by the asset fallback in createReactInstanceManager.
            return "index.bundle";
        }

        @Override
        protected String getJSMainModuleName() {
            // Module path passed to the builder for developer-support bundle loading.
            return "index.android.js";
        }
    }


    /**
     * Per-project record; mHostState holds one of the EventConst states and starts at INIT_RNX,
     * and mReactNativeHost is null when the record was made while forceUpdating was set.
     */
    private static class HostInfo {
        private int mHostState = EventConst.INIT_RNX;
        private ReactInstanceManager mReactInstanceManager;
        private ReactNativeHost mReactNativeHost;
        private ReactIniter mReactIniter;

        public HostInfo(ReactNativeHost reactNativeHost, ReactIniter initer) {
            mReactNativeHost = reactNativeHost;
            mReactIniter = initer;
        }
    }

    private Application application;
    /**
     * Keyed by project id; at most one HostInfo per project, and createHost overwrites the entry
     * when a host is rebuilt.
     */
    private final Map<String, HostInfo> mHostInfo = new HashMap<>();

    private static final String WCONFIG_KEY_APP_CONIG = "app_config";
    /**
     * Config key under app_config whose boolean value overrides waitQPUpdate.
     */
    private static final String WCONFIG_KEY_ENABLE_WAIT_QP = "delayPushVCByQPFirstCheckUpdate";

    /**
     * Defaults used when the config center holds no value; each is read once and then cached by
     * the wait subscriber, so later changes are not picked up.
     */
    public static boolean waitQPUpdate = false;
    public static int waitQPTimeout;

    private ReactHostManager() {
    }


    public static ReactHostManager getInstance() {
        return mInstance;
    }


    /**
     * 初始化网络配置，并注册RNX相关的事件处理
     */
    public void init(Application application) {
        // Kept for createHost, so init must run before any INIT_RNX event reaches this manager.
        this.application = application;
        // Replaces the shared OkHttp client with one that uses ReactCookieJarContainer as its
        // cookie jar.
        OkHttpClientProvider.replaceOkHttpClient(
                new OkHttpClientFactory() {
                    @Override
                    public OkHttpClient replace(OkHttpClient.Builder builder) {
                        return builder.cookieJar(new ReactCookieJarContainer()).build();
                    }
                });
        // All three subscribers listen on the same bus; each filters for its own event types.
        registerCreateRNX();
        registerRNXStateHandler();

        registerWaitUpdateHandler();
    }

    /**
     * 业务创建时，拉取最新的qp包信息后再执行初始化
     */
    private void registerWaitUpdateHandler() {
        // Only the QP request events and LOADED_BUSIESS_QP pass the filter; all of them are
        // handled on the QP IO looper, so the subscriber's fields such as mWorkMap are touched
        // from that one thread, while the chains themselves run on the main thread.
        RxBus.inst().toObserver()
                .filter(new Predicate<RxEvent>() {

                    private final HashSet<Integer> mHandedEvents = new HashSet<>(
                            Arrays.asList(
                                    com.obdetro.reswizard.rxevent.EventConst.START_REQUEST_QP_INFOS,
                                    com.obdetro.reswizard.rxevent.EventConst.REQUEST_QP_INFOS_FAILED,
                                    com.obdetro.reswizard.rxevent.EventConst.UPDATE_NO_QP,
                                    com.obdetro.reswizard.rxevent.EventConst.SHOULD_UPDATE_QP,
                                    com.obdetro.reswizard.rxevent.EventConst.PREPARE_QP_SUCCESS,
                                    com.obdetro.reswizard.rxevent.EventConst.REQUEST_FINISHED,
                                    EventConst.LOADED_BUSIESS_QP
                            )
                    );

                    @Override
                    public boolean test(RxEvent rxEvent) throws Exception {
                        // Membership test against the fixed set of event types built above.
                        return mHandedEvents.contains(rxEvent.type);
                    }
                })
                .observeOn(
                        AndroidSchedulers.from(QPIOUtils.getIOHandler().getLooper())
                )
                .subscribe(new Consumer<RxEvent>() {

                    /**
                     * 流程标识:App启动时间基于{@link BaseApplication}类的sInitBootTime
                     */
                    private final long mInitTime = BaseApplication.sInitBootTime;

                    /**
                     * 记录QP拉取请求的次数，用于判断首次QP更新拉取
                     */
                    private int mQPRequestCounter = 0;

                    /**
                     * 是否正在请求QP信息
                     */
                    private boolean mQPRequesting = true;

                    // One CancelableFlowChain per project id: either a placeholder with a null
                    // initer that records a timeout and time seen before the business loaded, or a
                    // chain scheduled on mMainHandler that will release the success notification.
                    private Map<String, CancelableFlowChain> mWorkMap = new HashMap<>();

                    // Chains are posted here so that run() executes on the main thread, which it
                    // asserts.
                    private Handler mMainHandler = new Handler(HandlerProvider.getMainHandler().getLooper());

                    // One-shot task whose finined flag lets exactly one of run() and
                    // cancelIfUnfinished() take effect, even though run() is on the main thread
                    // and cancelling happens on the IO looper.
                    class CancelableFlowChain implements Runnable {
                        public final AtomicBoolean finined = new AtomicBoolean(false);
                        public final int maxWaitTime;
                        public final String projectId;
                        public final ReactIniter initer;
                        /**
                         * Time at which the business was first blocked; carried over when a chain
                         * is rescheduled, so the logged blocking time covers the whole wait.
                         */
                        public final long blockingBeginTime;

                        public CancelableFlowChain(String projectId, ReactIniter initer, int maxWaitTime, long blockingBeginTime) {
                            this.maxWaitTime = maxWaitTime;
                            this.projectId = projectId;
                            this.initer = initer;
                            this.blockingBeginTime = blockingBeginTime;
                        }

                        @Override
                        public void run() {
                            UiThreadUtil.assertOnUiThread();
                            // 时间到了,
                            if (!finined.compareAndSet(false, true)) {
                                // Already cancelled or already run: a second execution must not
                                // notify twice.
                                return;
                            }
                            // Placeholder chains only record timing and never notify.
                            if (initer == null) {
                                return;
                            }
                            // Logs how long, in elapsedRealtime milliseconds, the project stayed
                            // blocked.
                            Log.u("wait_qp_update_blocking_time", initer.projectID + ":" + (SystemClock.elapsedRealtime() - blockingBeginTime));
                            HostInfo hostInfo = mHostInfo.get(initer.projectID);
                            RNXMonitor.RNX.coldFlowBlockingEnd(initer.projectID);
                            RNXMonitor.RNX.coldFlowReloadEnd(initer.projectID);
                            // Success is reported only while the host still sits at
                            // LOADED_BUSIESS_QP; a host that reloadIfPossible has marked
                            // LOADING_RNX_ERROR is not notified.
                            if (hostInfo != null && EventConst.LOADED_BUSIESS_QP == hostInfo.mHostState) {
                                notifySuccess(initer);
                            }
                        }


                        /**
                         * Returns true when the caller should go on and reschedule or reload;
                         * returns false when the chain already ran or was cancelled, or when it is
                         * a placeholder whose deadline has not passed. In every case the chain
                         * ends up marked finished, so any later call returns false.
                         */
                        public boolean cancelIfUnfinished() {
                            if (!finined.compareAndSet(false, true)) {
                                return false;
                            }
                            /**
                             * 如果在QP文件拉取之前，移除此任务
                             */
                            mMainHandler.removeCallbacks(this);
                            // Example: boot time 1000, maxWaitTime 5000, now 3000 gives diff 3000
                            // > 0, so a placeholder still inside its window returns false; at now
                            // 7000 the diff is -1000 and it returns true.
                            if (initer == null && diff(SystemClock.elapsedRealtime(), maxWaitTime) > 0) {
                                /**
                                 * 还未过更新限制时间，并且initer未加载，无需处理
                                 */
                                return false;
                            } else {
                                return true;
                            }
                        }
                    }

                    // The app_config value wins over the static waitQPUpdate default; the result
                    // is cached on first use for the life of this subscriber.
                    private boolean waitQPEnabled() {
                        if (waitQPCache != null) {
                            return waitQPCache;
                        }
                        JSONObject jsonObjectConfig = ConfigCenter.getInstance().getJsonObjectConfig(WCONFIG_KEY_APP_CONIG);
                        boolean enable = waitQPUpdate;
                        if (jsonObjectConfig != null) {
                            enable = jsonObjectConfig.optBoolean(WCONFIG_KEY_ENABLE_WAIT_QP, enable);
                        }
                        waitQPCache = enable;
                        return waitQPCache;
                    }

                    /**
                     * 是否第一屏场景
                     */
                    private boolean inFirstQPRequesting() {
                        /**
                         * 第一屏场景，本次请求未完成。
                         */
                        return mQPRequestCounter <= 1 && mQPRequesting;
                    }

                    // Null means not yet read from the config center.
                    private Boolean waitQPCache = null;
                    private Integer configTimeoutCache = null;

                    // Timeout in milliseconds from localPackage/qpUpdateTimeout, falling back to
                    // the static waitQPTimeout; cached after the first read.
                    private int getConfigTimeout() {
                        if (configTimeoutCache != null) {
                            return configTimeoutCache;
                        }
                        JSONObject jsonObjectConfig = ConfigCenter.getInstance().getJsonObjectConfig("localPackage");
                        int timeout = waitQPTimeout;
                        if (jsonObjectConfig != null) {
                            timeout = jsonObjectConfig.optInt("qpUpdateTimeout", timeout);
                        }
                        configTimeoutCache = timeout;
                        return configTimeoutCache;
                    }

                    // Time left until the deadline, counted from app boot time rather than from
                    // the event. Example: boot 1000, maxWaitTime 3000, now 2500 gives 1500 left;
                    // now 4500 gives -500, already past.
                    private long diff(long elapsedRealtime, int maxWaitTime) {
                        return mInitTime + maxWaitTime - elapsedRealtime;
                    }

                    // Schedules a real chain for the deadline, or posts it at once if the deadline
                    // has passed, and overwrites any map entry for the project.
                    private void delayRun(ReactIniter initer, long elapsedRealtime, int maxWaitTime, long blockingBeginTime) {
                        // 阻塞流程的时间，是从当前的拉取点到差量包更新进来。
                        CancelableFlowChain chain = new CancelableFlowChain(initer.projectID, initer, maxWaitTime, blockingBeginTime);
                        long diff = diff(elapsedRealtime, maxWaitTime);
                        if (diff > 0) {
                            mMainHandler.postDelayed(chain, diff);
                        } else {
                            mMainHandler.post(chain);
                        }
                        mWorkMap.put(initer.projectID, chain);
                    }

                    /**
                     * 块流程的时候需要注意，块流程前可能已经有QP更新了。
                     * 已有记录时沿用其等待时间。
                     */
                    private void blockingFlow(ReactIniter initer, long elapsedRealtime, int maxWaitTime) {
                        // A placeholder left earlier by updateFlow supplies its own timeout, so a
                        // package update announced before the business loaded still sets the wait.
                        CancelableFlowChain chain = mWorkMap.get(initer.projectID);
                        delayRun(initer, elapsedRealtime, chain != null ? chain.maxWaitTime : maxWaitTime, elapsedRealtime);
                    }

                    private String packageId2ProjectId(String packageId) {
                        // Removes the 8-character suffix "_android", so "abc_android" maps to
                        // project "abc" and any other id is returned unchanged.
                        return packageId.endsWith("_android") ? packageId.substring(0, packageId.length() - 8) : packageId;
                    }

                    // With no chain or only a placeholder, records a fresh placeholder with the
                    // newer time and timeout; otherwise cancels the scheduled chain and
                    // reschedules it with the package's timeout, keeping the original
                    // blockingBeginTime.
                    private void updateFlow(String packageId, long elapsedRealtime, int maxWaitTimeOnQPUpdating) {
                        String projectId = packageId2ProjectId(packageId);
                        CancelableFlowChain cancelableFlowChain = mWorkMap.get(projectId);
                        // 如果生成了新的cancelableFlowChain，块流程再重新生成也没事
                        if (cancelableFlowChain == null || cancelableFlowChain.initer == null) {
                            // 数据别空的越晚，记录的拉取点也就越新，用新的取样，或者block流程还没开始取样
                            mWorkMap.put(projectId, new CancelableFlowChain(projectId, null, maxWaitTimeOnQPUpdating, elapsedRealtime));
                            return;
                        }
                        if (cancelableFlowChain.cancelIfUnfinished()) {
                            delayRun(cancelableFlowChain.initer, elapsedRealtime, maxWaitTimeOnQPUpdating, cancelableFlowChain.blockingBeginTime);
                        }
                        return;
                    }

                    // Runs when a package has been prepared: if the project is still blocked, it
                    // swaps in the new package and has the main thread mark the host errored and
                    // rebuild it, so the business starts from the new bundle.
                    private void reloadIfPossible(String packageId, long elapsedRealtime) {
                        final com.obdetro.reswizard.core.model.Package loadedPackage = ResWizard.getInstance().getLoadedPackage(packageId);
                        // Nothing is reloaded unless a loaded package record exists for this id
                        // with a non-zero isLoaded.
                        if (loadedPackage == null || loadedPackage.isLoaded ==0) {
                            return;
                        }
                        final String projectId = packageId2ProjectId(packageId);
                        // The chain is taken out of the map so that releaseAllFlow and
                        // releaseIfNoUpdate can no longer fire it.
                        CancelableFlowChain cancelableFlowChain = mWorkMap.remove(projectId);
                        if (cancelableFlowChain == null) {
                            return;
                        }
                        // If the chain already fired, the host was already notified and no reload
                        // happens.
                        if (!cancelableFlowChain.cancelIfUnfinished()) {
                            return;
                        }

                        /**
                         * 取异步的样本，说明当前初始化流程已经被block住了。
                         * 后续是否要更新，是根据 diff 来阻塞。
                         * 但是不管需不需要阻塞，我们都需要准备好qp再回调执行。
                         */
                        updateFlow(projectId, elapsedRealtime, 0);

                        // The host is rebuilt only when replaceSinglePackage returns true.
                        if (!ResWizard.getInstance().replaceSinglePackage(packageId)) {
                            return;
                        }

                        // Blocks the IO looper until the main thread has marked the host errored,
                        // so this subscriber handles no further QP event before then; the count is
                        // released before checkOrCreateHost, so the wait does not include the
                        // rebuild.
                        CountDownLatch latch = new CountDownLatch(1);
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                HostInfo hostInfo = mHostInfo.get(projectId);
                                if (hostInfo == null) {
                                    latch.countDown();
                                    return;
                                }
                                RNXMonitor.RNX.coldFlowBlockingEnd(projectId);
                                RNXMonitor.RNX.coldFlowReloadStart(projectId);
                                // 强制销毁
                                hostInfo.mHostState = EventConst.LOADING_RNX_ERROR;
                                latch.countDown();
                                synchronized (mHostInfo) {
                                    checkOrCreateHost(hostInfo.mReactIniter);
                                }
                            }
                        });
                        try {
                            latch.await();
                        } catch (InterruptedException e) {
                            // An interrupted wait is rethrown unchecked and ends this event's
                            // handling with an error.
                            throw new RuntimeException(e);
                        }
                    }

                    // Used once waiting is off or the first request is over: fires every
                    // still-pending chain with no delay and forgets all records.
                    private void releaseAllFlow() {
                        for (Map.Entry<String, CancelableFlowChain> entry : mWorkMap.entrySet()) {
                            runIfUnfinished(entry.getValue());
                        }
                        mWorkMap.clear();
                    }

                    // Releases the projects that have no entry in the update list, since nothing
                    // new will arrive for them; their finished entries stay in mWorkMap.
                    private void releaseIfNoUpdate(Collection<com.obdetro.reswizard.core.model.Package> packages) {
                        Set<String> packageIds = new HashSet<>();
                        for (com.obdetro.reswizard.core.model.Package p : packages) {
                            packageIds.add(packageId2ProjectId(p.packageId));
                        }

                        for (Map.Entry<String, CancelableFlowChain> entry : mWorkMap.entrySet()) {
                            if (packageIds.contains(entry.getKey())) {
                                continue;
                            }
                            runIfUnfinished(entry.getValue());
                        }
                    }

                    // A new zero-wait chain is posted instead of the old one, because
                    // cancelIfUnfinished has marked the old one finished and its run() would
                    // return at once.
                    private void runIfUnfinished(CancelableFlowChain chain) {
                        if (chain == null) {
                            return;
                        }
                        if (!chain.cancelIfUnfinished()) {
                            return;
                        }
                        if (chain.initer != null) {
                            mMainHandler.post(new CancelableFlowChain(chain.projectId, chain.initer, 0, chain.blockingBeginTime));
                        }
                        return;
                    }

                    @Override
                    public void accept(RxEvent rxEvent) throws Exception {
                        // One timestamp per event, shared by all branches below.
                        long elapsedRealtime = SystemClock.elapsedRealtime();

                        // Every request start raises the counter, so only the first request can
                        // satisfy inFirstQPRequesting.
                        if (rxEvent.type == com.obdetro.reswizard.rxevent.EventConst.START_REQUEST_QP_INFOS) {
                            mQPRequesting = true;
                            mQPRequestCounter++;
                            /**
                             * 新的请求QP请求的时候，就记录下开启。
                             */
                            if (waitQPEnabled() && inFirstQPRequesting()) {
                                RNXMonitor.RNX.coldFirstQPRequestStart();
                            }
                        }
                        // Any of these three events ends the current request.
                        if (rxEvent.type == com.obdetro.reswizard.rxevent.EventConst.REQUEST_QP_INFOS_FAILED
                                || rxEvent.type == com.obdetro.reswizard.rxevent.EventConst.UPDATE_NO_QP
                                || rxEvent.type == com.obdetro.reswizard.rxevent.EventConst.REQUEST_FINISHED) {
                            if (waitQPEnabled() && inFirstQPRequesting()) {
                                RNXMonitor.RNX.coldFirstQPRequestEnd();
                            }
                            mQPRequesting = false;
                        }


                        /**
                         * 业务已经加载，初始化已经被block住,记录被阻塞的开始时间点elapsedRealtime
                         */
                        if (rxEvent.type == EventConst.LOADED_BUSIESS_QP) {
                            // The event data is the ReactIniter. blockingFlow always schedules a
                            // chain; when waiting is off or the first request is over, the else
                            // branch below releases it at once through releaseAllFlow.
                            ReactIniter data = (ReactIniter) rxEvent.data;
                            blockingFlow(data, elapsedRealtime, getConfigTimeout());
                            if (waitQPEnabled() && inFirstQPRequesting()) {
                                RNXMonitor.RNX.coldFlowBlockingStart(data.projectID);
                            }
                        }

                        if (waitQPEnabled() && inFirstQPRequesting()) {
                            /**
                             * 记录QP更新信息的数据，在块流程的过程中会有更新操作
                             * 都采用收到的时间作为取样点，更新block流程时间
                             */
                            if (rxEvent.type == com.obdetro.reswizard.rxevent.EventConst.SHOULD_UPDATE_QP) {
                                // The event data is a list whose element at index 1 is the
                                // collection of business packages to be updated.
                                Collection<com.obdetro.reswizard.core.model.Package> busPackages =
                                        (Collection<com.obdetro.reswizard.core.model.Package>) ((List<?>) rxEvent.data).get(1);
                                // 释放没有更新的业务流程
                                releaseIfNoUpdate(busPackages);
                                for (com.obdetro.reswizard.core.model.Package pack : busPackages) {
                                    // Each package's own timeout replaces the configured one for
                                    // its project.
                                    updateFlow(pack.packageId, elapsedRealtime, pack.timeout);
                                    RNXMonitor.RNX.coldQPDownloadStart(packageId2ProjectId(pack.packageId));
                                }
                            }

                            if (rxEvent.type == com.obdetro.reswizard.rxevent.EventConst.PREPARE_QP_SUCCESS) {
                                // The first element of the event's list is the package that was
                                // just prepared.
                                com.obdetro.reswizard.core.model.Package data
                                        = ((List<com.obdetro.reswizard.core.model.Package>) rxEvent.data).get(0);
                                reloadIfPossible(data.packageId, elapsedRealtime);
                                RNXMonitor.RNX.coldQPDownloadEnd(packageId2ProjectId(data.packageId));
                            }
                        } else {
                            // Outside the first-request window nothing stays blocked.
                            releaseAllFlow();
                        }
                    }
                });
    }

    /**
     * Shared by every RNXHost through getPackages and by the retry path in checkOrCreateHost.
     */
    private ReactPackage[] customReactPackages;

    public ReactPackage[] getCustomReactPackages() {
        return customReactPackages;
    }

    public void setCustomReactPackages(ReactPackage[] customReactPackages) {
        this.customReactPackages = customReactPackages;
    }

    /**
     * 通知成功
     */
    private void notifySuccess(ReactIniter initer0) {
        // Sends success for the given initer, then for each queued initer of the same project; the
        // loop runs backwards so remove(i) does not shift entries not yet visited.
        RxBus.inst().send(new RxEvent(EventConst.LOAD_RNX_SUCCESS, initer0));
        // 通知队列中等待同一业务的初始化请求
        for (int i = loadQueue.size() - 1; i >= 0; i--) {
            ReactIniter initer = loadQueue.get(i);
            if (initer0.projectID.equals(initer.projectID)) {
                loadQueue.remove(i);
                RxBus.inst().send(new RxEvent(EventConst.LOAD_RNX_SUCCESS, initer));
            }
        }
    }


    /**
     * 创建初始化
     */
    private void registerCreateRNX() {
        // This subscriber has no observeOn. The version lookup is handed to QUtil.shadowRun and
        // host creation to QUtil.mainRun; since checkOrCreateHost asserts the UI thread, mainRun
        // must deliver there. The version has to be recorded before the host is built, because
        // RNXHost reads it.
        RxBus.inst().toObserver().filter(new Predicate<RxEvent>() {
            @Override
            public boolean test(RxEvent rxEvent) throws Exception {
                return EventConst.INIT_RNX == rxEvent.type;
            }
        }).subscribe(new Consumer<RxEvent>() {
            @Override
            public void accept(RxEvent rxEvent) throws Exception {
                final ReactIniter data = (ReactIniter) rxEvent.data;
                QUtil.shadowRun(new Runnable() {
                    @Override
                    public void run() {
                        getRNVersion(data.projectID);
                        QUtil.mainRun(new Runnable() {
                            @Override
                            public void run() {
                                QUtil.traceBegin("CreateReactHost");
                                synchronized (mHostInfo) {
                                    checkOrCreateHost(data);
                                }
                                QUtil.traceEnd();
                            }
                        }, "CreateReactHost");
                    }
                }, "GetRNVersion");
            }
        });
    }

    /**
     * 获取RN Version, 需使用synchronized.
     *
     * @param projectID：业务包id
     */
    private void getRNVersion(String projectID) {
        // Holds the map lock so the lookup cannot interleave with host creation. It is skipped
        // when a non-errored record exists, and on failure the exception is recorded for the
        // project instead of a version.
        synchronized (mHostInfo) {
            if (mHostInfo.containsKey(projectID)) {
                HostInfo hostInfo = mHostInfo.get(projectID);
                if (hostInfo.mHostState != EventConst.LOADING_RNX_ERROR) {
                    // 已有未出错的HostInfo时无需重新获取
                    return;
                }
            }
            try {
                RNXVersionHelper rnxVersionHelper = new RNXVersionHelper();
                RNVersion.Version version = rnxVersionHelper.getRNVersionByProjectId(projectID);
                RNVersion.getRNVersionHolder().set(projectID, version);
            } catch (Exception e) {
                RNVersion.getRNVersionHolder().set(projectID, e);
            }
        }
    }


    /**
     * Must run on the main thread; the callers here also hold the mHostInfo lock. Depending on the
     * record it creates a host, retries an errored one, repeats the success notice, or queues the
     * request until the running load finishes.
     */
    private void checkOrCreateHost(ReactIniter initer) {
        UiThreadUtil.assertOnUiThread();
        // 强制更新期间只记录HostInfo，不创建实例
        if (forceUpdating) {
            // A record made here has no host and stays at INIT_RNX.
            synchronized (mHostInfo) {
                HostInfo hostInfo = new HostInfo(null, initer);
                mHostInfo.put(initer.projectID, hostInfo);
            }
            return;
        }

        HostInfo hostInfo = mHostInfo.get(initer.projectID);

        if (hostInfo == null) {
            createHost(initer);
            return;
        }

        if (hostInfo.mHostState == EventConst.LOADING_RNX_ERROR) {

            /**
             * 调用业务加载重试的时候，需要重置对应的业务的bundle资源
             */
            for (ReactPackage reactPackage : customReactPackages) {
                if (reactPackage instanceof RNXPackage) {
                    ((RNXPackage) reactPackage).resetForProjectId(initer.projectID);
                }
            }

            // The old manager is destroyed before the new host is built; its pending context
            // callback is then ignored by the identity check in createHost.
            hostInfo.mReactInstanceManager.destroy();
            mHostInfo.remove(hostInfo);
            createHost(initer);
        } else if (hostInfo.mHostState == EventConst.LOAD_RNX_SUCCESS) {
            notifySuccess(initer);
        } else {
            // 其它状态先加入等待队列。
            loadQueue.add(initer);
        }
    }


    /**
     * Registers the HostInfo first, builds the manager through RNXHost, and starts JS context
     * creation in the background; the listener then advances the state to LOADED_RNX_PLATFORM.
     */
    private void createHost(final ReactIniter initer) {
        UiThreadUtil.assertOnUiThread();
        // 创建新实例
        String projectId = initer.projectID;
        RNXMonitor.RNX.noBizBegin(initer.projectID);
        PreviewBundleLoader.inst.startReadBiz(initer.projectID);
        Assertions.assertNotNull(ApplicationUtil.getApplication(), "Application has been recycled");
        final RNXHost reactHost = new RNXHost(application, initer);
        final HostInfo hostInfo = new HostInfo(reactHost, initer);
        // The new record replaces any older one for the project, and its state is set back to
        // INIT_RNX.
        mHostInfo.put(projectId, hostInfo);
        hostInfo.mHostState = EventConst.INIT_RNX;
        // ReactNativeHost builds the manager on its first getReactInstanceManager call, which runs
        // createReactInstanceManager; the next call returns the same instance.
        hostInfo.mReactInstanceManager = reactHost.getReactInstanceManager();
        final ReactInstanceManager reactInstanceManager = reactHost.getReactInstanceManager();
        reactInstanceManager.createReactContextInBackground();
        reactInstanceManager.addReactInstanceEventListener(
                new ReactInstanceManager.ReactInstanceEventListener() {
                    @Override
                    public void onReactContextInitialized(ReactContext context) {
                        // One-shot: the listener removes itself so a later context reload does not
                        // send the event again.
                        reactInstanceManager.removeReactInstanceEventListener(this);
                        // A host rebuilt in the meantime has replaced this record, so a late
                        // callback from the old instance is only logged.
                        if (mHostInfo.get(initer.projectID) != hostInfo) {
                            Log.u("RNX_FLOW_BROKEN", "old_rnx_destroy_but_invoked_onReactContextInitialized");
                            return;
                        }
                        RxBus.inst().send(new RxEvent(EventConst.LOADED_RNX_PLATFORM, initer));
                    }
                });
    }


    /**
     * The list order defines the legal progression; an event is applied only if its index is
     * exactly one past the host's current state, except the error event.
     */
    private void registerRNXStateHandler() {
        final List<Integer> states = Arrays.asList(
                EventConst.INIT_RNX,
                EventConst.LOADED_RNX_PLATFORM,
                EventConst.LOADED_BUSIESS_QP,
                EventConst.LOAD_RNX_SUCCESS,
                EventConst.LOADING_RNX_ERROR
        );

        RxBus.inst().toObserver().filter(new Predicate<RxEvent>() {
            @Override
            public boolean test(RxEvent rxEvent) throws Exception {
                return states.contains(rxEvent.type);
            }
        }).observeOn(
                AndroidSchedulers.mainThread()
        ).subscribe(new Consumer<RxEvent>() {
            @Override
            public void accept(RxEvent rxEvent) throws Exception {
                // Defensive: the filter already admits only listed types.
                int eventIndex = states.indexOf(rxEvent.type);
                if (eventIndex < 0) {
                    return;
                }
                final ReactIniter initer = (ReactIniter) rxEvent.data;
                HostInfo hostInfo = mHostInfo.get(initer.projectID);
                // Events for projects without a record are ignored.
                if (hostInfo == null) {
                    return;
                }
                // An error is accepted from any state; no listed event has a higher index, so only
                // a rebuild in checkOrCreateHost leaves this state.
                if (rxEvent.type == EventConst.LOADING_RNX_ERROR) {
                    hostInfo.mHostState = rxEvent.type;
                    return;
                }
                int stateIndex = states.indexOf(hostInfo.mHostState);
                if (stateIndex < 0) {
                    return;
                }
                // 状态只允许按顺序推进一步
                if (eventIndex - stateIndex != 1) {
                    Log.u("RNX_FLOW_BROKEN", "state_err: [" + stateIndex + " -> " + eventIndex + "]" + initer);
                    return;
                }
                hostInfo.mHostState = rxEvent.type;

                // Once the platform is up, the business load is triggered by sending
                // LOADED_BUSIESS_QP, which both this handler and the wait subscriber receive.
                if (rxEvent.type == EventConst.LOADED_RNX_PLATFORM){

                    if (RecoveryModelManager.getInstance().isInFirstRecoveryModel()) {
                        // If the first-update listener is called back during registration, showTip
                        // is already false and no toast appears.
                        final AtomicBoolean showTip = new AtomicBoolean(true);
                        Log.d("RecoveryModelManager", "in first recovery model block flow");
                        /**
                         * 首次更新完成后再继续加载业务，未完成时弹出提示
                         */
                        FirstUpdateInfoProvider.getInstance().addFirstUpdateListenerWithStick(new FirstUpdateInfoProvider.FirstUpdateFinishLisener() {
                            @Override
                            public void onFirstUpdateFinished() {
                                Log.d("RecoveryModelManager", "first recovery model load biz");
                                showTip.set(false);
                                RxBus.inst().send(new RxEvent(EventConst.LOADED_BUSIESS_QP, initer));

                            }
                        });

                        if (showTip.get()) {
                            ShadowToast.show(Toast.makeText(ApplicationUtil.getContext(), "检测到多次崩溃，App正在更新，请稍后...", Toast.LENGTH_LONG));
                        }

                    } else {
                        RxBus.inst().send(new RxEvent(EventConst.LOADED_BUSIESS_QP, initer));
                    }
                }
            }
        });
    }


    /**
     * May return null even when a record exists, because records made during forceUpdating carry
     * no host.
     */
    public ReactNativeHost getReactNativeHost(String projectId) {
        synchronized (mHostInfo) {
            HostInfo info = mHostInfo.get(projectId);
            return info != null ? info.mReactNativeHost : null;
        }
    }

    /**
     * getReactInstanceManager on a host builds the manager if it was not built yet.
     */
    public ReactInstanceManager getReactInstanceManager(String projectId) {
        ReactNativeHost reactNativeHost = getReactNativeHost(projectId);
        return reactNativeHost == null ? null : reactNativeHost.getReactInstanceManager();
    }


    /**
     * Lists only the managers of hosts that reached LOAD_RNX_SUCCESS.
     */
    public List<ReactInstanceManager> getReactInstanceManagerList() {
        synchronized (mHostInfo) {
            List<ReactInstanceManager> mList = new ArrayList<>();
            if (mHostInfo != null) {
                Collection<HostInfo> hostInfos = mHostInfo.values();
                for (HostInfo info : hostInfos) {
                    if (info != null && info.mHostState == EventConst.LOAD_RNX_SUCCESS) {
                        mList.add(info.mReactInstanceManager);
                    }
                }
            }
            return mList;
        }
    }

    /**
     * True only for a record in LOAD_RNX_SUCCESS; loading, errored or missing records give false.
     */
    public boolean hasCompleteReactHost(String projectId) {
        synchronized (mHostInfo) {
            HostInfo info = mHostInfo.get(projectId);
            return (info != null && (info.mHostState == EventConst.LOAD_RNX_SUCCESS)) ? true : false;
        }

    }

    /**
     * Returns the first RESUMED manager in HashMap iteration order, which is unspecified when
     * several are resumed; null when none is.
     */
    public ReactInstanceManager getTopReactInstanceManager() {
        synchronized (mHostInfo) {
            for (HostInfo hostInfo : mHostInfo.values()) {
                if (LifecycleState.RESUMED.equals(hostInfo.mReactInstanceManager.getLifecycleState())) {
                    return hostInfo.mReactInstanceManager;
                }
            }
            return null;
        }
    }

    /**
     * Returns the initer stored with the current record, which a rebuild replaces.
     */
    public ReactIniter getReactIniter(String projectId) {
        synchronized (mHostInfo) {
            HostInfo info = mHostInfo.get(projectId);
            return info != null ? info.mReactIniter : null;
        }
    }

}
