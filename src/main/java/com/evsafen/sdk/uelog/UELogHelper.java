/*
 * Static entry point that picks one logging implementation at init and hands it out as a
 * process-wide singleton. init copies the upload URL and send interval into the implementation
 * classes, choosing the implementation from a single UELogImplSelect-annotated method or else from
 * a saved name. It then starts the implementation's timer and publishes it. getInstance and
 * getJSImplInstance throw until init has run, and the two may return the same object. The
 * ContextHolder built in init carries the context plus the filters and collectors registered
 * through the static add/remove methods. Subclasses supply saving, timers and the URL, while
 * saveLocal by default writes to logcat.
 */
package com.evsafen.sdk.uelog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.evsafen.sdk.cutandroll.CRDataManager;
import com.evsafen.standardwormpex.annotation.ProvideHelper;
import com.evsafen.standardwormpex.annotation.ProvideMethodWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

import okhttp3.HttpUrl;

import org.json.JSONObject;

public abstract class UELogHelper {
    public static final String MODULE_NAME = "UELog";
    public static final String OLD_LOG = "OLD_LOG";
    public static final String BLOG = "BLOG";
    private static final String IMPL_NAME = "implName";
    private static final Object sInstanceLock = new Object();
    /**
     * Written only inside init under sInstanceLock; volatile lets getInstance read it without
     * locking once it is set.
     */
    private static volatile UELogHelper sInstance;
    private static volatile UELogHelper sJSImplInstance;
    /**
     * 在 init 时创建
     */
    public static ContextHolder ctx;
    /**
     * Holds 10000 until init overwrites it with the caller's interval.
     */
    public static long sUelogSendTimeInterval = 10000;
    public static boolean sLocalLogEnableCompression;
    public static boolean sLocalLogEnableEncryption;
    private static SharedPreferences sharedPreferences;

    public static UELogHelper getInstance() {
        // The locked re-read only catches an init that finished concurrently; if init never ran,
        // this still throws.
        if (sInstance == null) {
            synchronized (sInstanceLock) {
                if (sInstance == null) {
                    throw new IllegalStateException("call init before getInstance");
                }
            }
        }
        return sInstance;
    }


    public static UELogHelper getJSImplInstance() {
        if (sJSImplInstance == null) {
            synchronized (sInstanceLock) {
                if (sJSImplInstance == null) {
                    throw new IllegalStateException("call init before getInstance");
                }
            }
        }
        return sJSImplInstance;
    }


    public static void init(Context context, boolean startJsTimer, long uelogSendTimeInterval, String uelogUrl,
                            boolean localLogEnableCompression, boolean localLogEnableEncryption) {
        sLocalLogEnableCompression = localLogEnableCompression;
        sLocalLogEnableEncryption = localLogEnableEncryption;
        init(context, startJsTimer, uelogSendTimeInterval, uelogUrl);
    }

    /**
     * Each call rebuilds the helpers and ctx and replaces the published instances.
     */
    public static void init(Context context, boolean startJsTimer, long uelogSendTimeInterval, String uelogUrl) {
        synchronized (sInstanceLock) {
            UELogImplSelect.Impl impl;
            UELogHelperJSImpl.URL = uelogUrl;
            UELogHelperShopImpl.URL = uelogUrl;

            UELogHelperJSImpl.NORMAL_TIME_INTERVAL = uelogSendTimeInterval;
            UELogHelperShopImpl.NORMAL_TIME_INTERVAL = uelogSendTimeInterval;

            // The urgent interval is half the normal one, e.g. 10000 gives 5000.
            UELogHelperJSImpl.URGENT_TIME_INTERVAL =
                    UELogHelperShopImpl.URGENT_TIME_INTERVAL =
                            uelogSendTimeInterval / 2;

            sUelogSendTimeInterval = uelogSendTimeInterval;
            ctx = new ContextHolder(context);
            sharedPreferences = context.getSharedPreferences("UELogHelper", Context.MODE_PRIVATE);
            // An annotated selector method takes priority over the saved preference.
            impl = getUelogImpl();
            if (impl == null) {
                String default_impl = "BLOG";
                // The saved name defaults to "BLOG" and is compared ignoring case; any other
                // stored string, e.g. saveImpl("OLD_LOG"), selects Old, so ShopOld can only come
                // from the annotation.
                String savedImpl = sharedPreferences.getString(IMPL_NAME, default_impl);
                if (default_impl.equalsIgnoreCase(savedImpl)) {
                    impl = UELogImplSelect.Impl.BLog;
                } else {
                    impl = UELogImplSelect.Impl.Old;
                }
            }
            Log.d("UELogHelper", "init " + impl.name());

            UELogHelper jsHelper;
            UELogHelper mainHelper;
            if (UELogImplSelect.Impl.BLog == impl) {
                // One BLog helper serves both main and JS logs; UELogCompat.init reads
                // ctx.context, so it must run after ctx is assigned above.
                mainHelper = jsHelper = new UELogHelperBlogImpl();
                //处理兼容性
                UELogCompat.init(startJsTimer);
            } else {
                if (UELogImplSelect.Impl.ShopOld == impl) {
                    //兼容旧新
                    UELogHelperJSImplForShop.URL = uelogUrl;
                    UELogHelperJSImplForShop.NORMAL_TIME_INTERVAL = uelogSendTimeInterval;
                    UELogHelperShopImpl.NORMAL_TIME_INTERVAL = uelogSendTimeInterval;

                    // In ShopOld mode the urgent interval is fixed at 500, replacing the
                    // half-interval set earlier.
                    UELogHelperJSImplForShop.URGENT_TIME_INTERVAL =
                            UELogHelperShopImpl.URGENT_TIME_INTERVAL =
                                    500;

                    CRDataManager.init(context);
                    mainHelper = jsHelper = UELogHelperJSImplForShop.getInstance(context);
                } else {
                    CRDataManager.init(context);//需要最先初始化
                    mainHelper = new UELogHelperShopImpl(context);
                    // The JS helper falls back to the main shop helper unless a separate JS timer
                    // was requested.
                    jsHelper = mainHelper;
                    if (startJsTimer) {
                        jsHelper = UELogHelperJSImpl.getInstance(context);
                        jsHelper.startTimer();
                    }
                }
            }
            // In the BLog and ShopOld branches jsHelper is this same object, so its timer starts
            // here too.
            mainHelper.startTimer();

            // Published only after the timer has started, so getInstance never returns an
            // unstarted helper.
            sInstance = mainHelper;
            sJSImplInstance = jsHelper;
        }
    }


    public static boolean isInit() {
        synchronized (sInstanceLock) {
            // True only once init has published both helpers.
            return sInstance != null && sJSImplInstance != null;
        }
    }


    private static UELogImplSelect.Impl getUelogImpl() {
        UELogImplSelect.Impl impl = null;
        List<ProvideMethodWrapper> methodList = ProvideHelper.getProvideMethod(UELogImplSelect.class);
        if (methodList != null && !methodList.isEmpty()) {
            // More than one annotated method throws; none leaves impl null, and init then falls
            // back to the saved preference.
            if (methodList.size() > 1) {
                throw new IllegalStateException("UELogImplSelect注解只支持注解在一个方法上，现在其存在于以下方法中：" + methodList.toString());
            }
            impl = (UELogImplSelect.Impl) methodList.get(0).invoke();


        }
        return impl;
    }


    public static void addUELogDataCollector(UELogHelper.UELogDataCollector collector) {
        // ctx is null until init creates it.
        if (ctx == null) {
            throw new IllegalStateException("call init before getInstance");
        }
        synchronized (ctx.collectors) {
            ctx.collectors.add(collector);
        }
    }

    public static void addUELogFilter(UELogHelper.UELogFilter filter) {
        if (ctx == null) {
            throw new IllegalStateException("call init before getInstance");
        }
        // The skip-list set orders filters by compareTo, needs no external lock, and ignores a
        // filter that compares equal to one already present.
        ctx.filters.add(filter);
    }

    public static void removeUELogFilter(UELogHelper.UELogFilter filter) {
        if (ctx == null) {
            throw new IllegalStateException("call init before getInstance");
        }
        ctx.filters.remove(filter);
    }

    /**
     * sharedPreferences is assigned in init, so this needs init to have run; the value is read
     * only on a later init without an annotated selector.
     */
    public static void saveImpl(String impl) {
        sharedPreferences.edit().putString(IMPL_NAME, impl).apply();
    }

    /**
     * 判断是否正在用Blog
     */
    public static boolean isBlogImpl() {
        return sInstance instanceof UELogHelperBlogImpl;
    }

    /**
     * The context argument is ignored.
     */
    public static UELogHelper getInstance(Context context) {
        return getInstance();
    }

    public abstract void startTimer();


    public abstract Handler obtainLogHandler();

    public abstract HttpUrl getHttpUrl();

    public abstract void saveLog(String key, String value);

    public abstract void saveLog(String log);

    public abstract void saveJSLog(JSONObject uelog);

    public abstract void saveLog(JSONObject uelog);

    public abstract void saveForce();

    public abstract void stopTimer();

    public abstract JSONObject addNativeKey(JSONObject uelog);

    /**
     * Local log (kept on the device, not sent as UELog). Levels: v=6 .. e=2. Implementations
     * without a local log write the line to logcat.
     */
    public void saveLocal(int level, JSONObject msg) {
        if (msg != null) {
            saveLocal(level, "Native", msg.toString());
        }
    }

    public void saveLocal(int level, String msg) {
        saveLocal(level, "Native", msg);
    }

    public void saveLocal(int level, String tag, String msg) {
        if (msg != null) {
            // Priority is 8 - level, clamped to VERBOSE(2)..ASSERT(7): level 6 gives 2, level 2
            // gives 6 (ERROR), and level 0 gives 8, clamped to 7.
            Log.println(Math.max(Log.VERBOSE, Math.min(Log.ASSERT, 8 - level)), tag, addLocalKey(msg));
        }
    }

    /**
     * Subclasses can decorate each local line here; the default returns it unchanged.
     */
    public String addLocalKey(String msg) {
        return msg;
    }




    /**
     * Comparable is required because filters are kept in a sorted set.
     */
    public interface UELogFilter extends Comparable<UELogFilter> {
        boolean filter(JSONObject uelog);
    }

    /**
     * 日志收集器
     */
    public interface UELogDataCollector {
        void addNativeKV(JSONObject bigWigLog);
    }

    /**
     * 本地日志收集器
     */
    public interface LocalLogDataCollector {
        void addLocalKV(String msg);
    }

    public static class ContextHolder {
        public final Context context;
        public final Set<UELogFilter> filters;
        public final List<UELogDataCollector> collectors;
        public final List<LocalLogDataCollector> localCollectors = new ArrayList<>(3);

        /**
         * Private, so only init can create the holder.
         */
        private ContextHolder(Context context) {
            this.context = context;
            this.filters = new ConcurrentSkipListSet<>();
            collectors = new ArrayList<>(3);
        }
    }
}
