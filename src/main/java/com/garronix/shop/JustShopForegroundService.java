/*
 * Runs one process-wide timer on a single-thread scheduled executor that calls an idle handler and
 * a low-memory handler, each over the React instance managers held by ReactHostManager.
 * startSelfMemoryCheck first loads both intervals from the config center, then schedules a task
 * for 10 s later that posts itself again every second and calls each handler once its interval has
 * passed. All state is static, so every caller shares one timer, and the executor rethrows task
 * failures from afterExecute.
 */
package com.garronix.shop;

import com.facebook.react.ReactInstanceManager;
import com.obdetro.react.init.ReactHostManager;
import com.evsafen.sdk.config.ConfigCenter;
import com.evsafen.sdk.utils.Log;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class JustShopForegroundService {
    public static final String LOW_MEMORY_SELF_TIME_DELAY = "lowMemoryDelay";
    public static final String IDLE_SELF_TIME_DELAY = "idleTimeDelay";
    public static final String SELF_TIME_DELAY = "selfTrimTime";
    private static final String TAG = JustShopForegroundService.class.getSimpleName();
    private static ScheduledExecutorService mScheduledExecutorService = new
            ShopScheduledThreadPoolExecutor(1);

    private static boolean started = false;
    /**
     * The default intervals are in milliseconds: 5 s for idle and 60 s for low memory.
     * readConfiguration may replace them.
     */
    private static int idleDelay = (int)TimeUnit.SECONDS.toMillis(5L);

    private static int lowMemDelay = (int)TimeUnit.SECONDS.toMillis(60);

    private static long lastIdleTime = 0;
    private static long lastLowTime = 0;

    /**
     * Because the check of started is synchronized, a repeated or concurrent call does nothing;
     * nothing here stops or restarts the timer.
     */
    public static synchronized void startSelfMemoryCheck() {
        if (started) {
            return;
        }

        started = true;
        readConfiguration();

        lastIdleTime = System.currentTimeMillis();
        lastLowTime = System.currentTimeMillis();
        postDelay(new Runnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                // The comparison is strict and ticks are 1 s apart, so with the defaults the idle
                // handler fires on the first tick at 10 s and then about every 6 s (6000 > 5000).
                // The low-memory handler first fires at about 61 s and then about every 61 s.
                if ((now - lastIdleTime) > idleDelay) {
                    idleJSEngine();
                    lastIdleTime = now;
                }

                if ((now - lastLowTime) > lowMemDelay) {
                    lowMemJSEngine();
                    lastLowTime = now;
                }

                // Rescheduling comes last, so if a handler throws, no next tick is posted and the
                // timer stops.
                postDelay(this, TimeUnit.SECONDS.toMillis(1));
            }
        }, TimeUnit.SECONDS.toMillis(10));

    }


    private static void idleJSEngine() {
        for(ReactInstanceManager rim : ReactHostManager.getInstance().getReactInstanceManagerList()){
        }
    }

    private static void lowMemJSEngine() {
        for(ReactInstanceManager rim : ReactHostManager.getInstance().getReactInstanceManagerList()){
        }
    }

    /**
     * Values come from the "selfTrimTime" module in milliseconds. A missing module or key keeps
     * the current value, and a failing getInt leaves in place any value already assigned before
     * it.
     */
    private static void readConfiguration() {
        try {
            JSONObject moduleConfig =
                    ConfigCenter.getInstance().getModuleConfig(SELF_TIME_DELAY);
            if (moduleConfig == null) {
                return;
            }
            if (moduleConfig.has(LOW_MEMORY_SELF_TIME_DELAY)) {
                lowMemDelay = moduleConfig.getInt(LOW_MEMORY_SELF_TIME_DELAY);
            }
            if (moduleConfig.has(IDLE_SELF_TIME_DELAY)) {
                idleDelay = moduleConfig.getInt(IDLE_SELF_TIME_DELAY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void postDelay(Runnable task, long delay) {
        mScheduledExecutorService.schedule(task, delay, TimeUnit.MILLISECONDS);
    }

    private static class ShopScheduledThreadPoolExecutor extends ScheduledThreadPoolExecutor {
        public ShopScheduledThreadPoolExecutor(int corePoolSize) {
            super(corePoolSize);
        }

        @Override
        protected void afterExecute(Runnable r, Throwable t) {
            super.afterExecute(r, t);
            // A task given to schedule runs inside a Future that captures its exception instead of
            // passing it as t, so get() is what brings the failure out, and it is rethrown on the
            // worker thread.
            Future<?> future = (Future<?>) r;
            try {
                future.get();
            } catch (InterruptedException e) {
                e.printStackTrace();
                throw new RuntimeException("InterruptedException: 线程池中发现异常,被中断");
            } catch (ExecutionException e) {
                e.printStackTrace();
                throw new RuntimeException("ExecutionException: 线程池中发现异常,被中断");
            }
            if (t != null) {
                Log.e(TAG, "afterExecute: t=" + t.fillInStackTrace());
                throw new RuntimeException("Exception: afterExecute:", t);
            }
        }
    }

}
