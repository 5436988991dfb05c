/*
 * Wires the statistics pipeline together as an eagerly created singleton. The Builder copies
 * settings into LogConfig; init then sets the target URL, starts LogStoreManager, begins disk
 * scanning if the device is on Wi-Fi, and runs a WorkerScheduler on a cached thread pool over the
 * LogMsgLine queue. sendMsg wraps each event in its own batch on that queue, and shutdown moves
 * what is still queued back to disk.
 */
package com.garronix.im.base.statistics.transit;

import android.content.Context;

import com.garronix.im.base.statistics.bean.StatisticsBean;
import com.garronix.im.base.statistics.bean.StatisticsBeanFactory;
import com.garronix.im.base.util.LogUtil;
import com.garronix.im.base.util.NetworkUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SendService {
    private static final String TAG = "SendService";
    private static final SendService instance;

    static {
        instance = new SendService();
    }

    LogStoreManager logStoreManager;
    LogMsgLine line;
    ExecutorService executorService;
    WorkerScheduler scheduler;
    /**
     * Gates sendMsg; set at the end of init and cleared first in shutdown.
     */
    volatile boolean flag = false;

    private SendService() {
    }

    public static SendService getInstance() {
        return instance;
    }

    /**
     * Runs once until shutdown; a second call while flag is set changes nothing, including the
     * target URL.
     */
    public void init(String target, Context context, boolean varifyWifi) {
        if (!flag) {
            LogConfig.TARGET_URL = target;
            LogConfig.varifyWifi = varifyWifi;
            logStoreManager = LogStoreManager.getInstance();
            logStoreManager.init(context);

            // This method starts scanning only when Wi-Fi is on at the moment of the call.
            if(NetworkUtils.isWifi(context)) {
                logStoreManager.startScanning();
            }

            line = LogMsgLine.getInstance();
            executorService = Executors.newCachedThreadPool();
            scheduler = new WorkerScheduler(executorService, line, LogConfig.ADJUSTMENT_PERIOD, LogConfig.MAX_WORKERS);
            executorService.execute(scheduler);
            flag = true;
        }
    }

    /**
     * Order matters: flag is cleared so sendMsg stops queuing, the pool is interrupted so workers
     * stop taking, then batches left on the queue go to the write queue, and stop finally flushes
     * them to disk.
     */
    public synchronized void shutdown() {
        flag = false;
        if(executorService != null) {
            executorService.shutdownNow();
        }

        if(logStoreManager !=null && line != null){
            try{
                // Each remaining batch's events become separate lines; the loop ends when the
                // queue is empty or a take is interrupted.
                while (line.size() > 0) {
                    StatisticsBean bean = line.take();
                    logStoreManager.putWriteLine(bean.events);
                }
            } catch (InterruptedException e) {
                LogUtil.e(TAG, "take data error", e);
            } finally {
                logStoreManager.stop();
            }
        }
    }

    /**
     * Events are dropped, after the debug log, before init, after shutdown, or when null. Blocks
     * while 30 batches are queued and holds the service lock meanwhile.
     */
    public synchronized void sendMsg(StatisticsBean.StatisticsEvent event, boolean statistics) {
        LogUtil.d(TAG, "put data :" + event);
        if (flag && event != null) {
            StatisticsBean bean = StatisticsBeanFactory.createBean();
            bean.events.add(event);
            try {
                line.put(bean);
            } catch (InterruptedException e) {
                LogUtil.e(TAG, "写入发送队列异常", e);
                // An interrupted put falls back to storing the event on disk.
                logStoreManager.putWriteLine(event);
            }
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Writes all four builder values into LogConfig, including appVersion, which is 0 unless
     * setAppVersion was called.
     */
    private static void setBuilder(Builder builder) {
        LogConfig.version = builder.version;
        LogConfig.clientName = builder.ctype;
        LogConfig.enableEcrypt = builder.encrypt;
        LogConfig.appVersion = builder.appVersion;
    }

    public static class Builder {
        /**
         * Defaults come from LogConfig as it stands when builder() is called.
         */
        private String version = LogConfig.version;
        private boolean encrypt = LogConfig.enableEcrypt;
        private String ctype = LogConfig.clientName;
        private int appVersion;

        private Builder() {
        }

        public Builder setVersion(String version) {
            this.version = version;
            return this;
        }

        public Builder setEncrypt(boolean encrypt) {
            this.encrypt = encrypt;
            return this;
        }

        public Builder setCtype(String ctype) {
            this.ctype = ctype;
            return this;
        }

        public Builder setAppVersion(int appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        /**
         * Only updates LogConfig and returns the singleton; it does not call init. Call it before
         * beans are created, since headers and events read these values when they are built.
         */
        public SendService build() {
            SendService.setBuilder(this);
            return SendService.instance;
        }
    }




}
