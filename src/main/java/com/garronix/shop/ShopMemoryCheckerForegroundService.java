/*
 * Service that, on supported devices, polls a memory reading written to a file and starts the main
 * app or JS engines when the reading stays below configured thresholds long enough. onCreate
 * starts two chains of tasks that schedule themselves again on a shared single-thread executor.
 * One reads the config after 1 s and then every 5 minutes and rebuilds the per-app rules. The
 * other ticks every 5 s, reads and deletes the file, and updates each rule's elapsed time. Both
 * chains run on that one thread, so after construction the rule list is only touched there, and
 * onDestroy makes pending and later tasks do nothing.
 */
package com.garronix.shop;

import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.garronix.im.base.util.FileUtils;
import com.garronix.im.base.util.LogUtil;
import com.garronix.im.base.util.ShopDeviceUtil;
import com.garronix.shop.survival.SurvivalService;
import com.evsafen.sdk.config.ConfigCenter;
import com.evsafen.sdk.wake_up.WakeupService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopMemoryCheckerForegroundService extends WakeupService {


    private static final String TAG = ShopMemoryCheckerForegroundService.class.getSimpleName();
    private static final int SHOP_FS_ID = 55555;

    private static final String MEMORY_CONFIG = "memoryConfig"; //唤醒进程的config键值
    private static final String MEMROY_CONFIG_APP_LIST = "appList";
    private static final String MEMROY_CONFIG_APP_LIST_NAME = "name";
    private static final String MEMROY_CONFIG_APP_LIST_SIZE = "memSize";
    private static final String MEMROY_CONFIG_APP_LIST_TIME = "durationTime";

    private static final String MAIN_PROCESS = "main-process";

    private static final String PACKAGE_NAME_CHECKED = "com.garronix.affair"; //内存测量时的包名

    private static final String mMemoryFileFolder = "/sdcard/";
    private static final String mMemoryFileName = "pda_affair_mem_usage.txt";
    private static final String mMemoryFilePath = mMemoryFileFolder + mMemoryFileName;

    /**
     * This is also the amount added to each rule's elapsed time on every tick in processAction, so
     * changing it changes both the polling rate and the counting.
     */
    private static final long DELAY_TIME_CHECK_MEMORY = 5000L; //循环检测内存
    private static final long DELAY_TIME_CHECK_CONFIG = 300000L; //从CONFIG读取配置的时间间隔
    private static final long DELAY_TIME_ONE_SECOND = 1000L; //首次读取配置时

    /**
     * Static, so all instances of this service share one worker thread, which outlives any single
     * instance.
     */
    private static ScheduledExecutorService mScheduledExecutorService =
            new ShopMemoryCheckerForegroundService.ShopScheduledThreadPoolExecutor(1);

    //防止重复启动的标志
    private AtomicBoolean mFirstStartFlag = new AtomicBoolean(true);
    /**
     * Written on the main thread in onDestroy and read on the executor thread, which is why it is
     * volatile.
     */
    private volatile boolean mDestroyed = false;
    /**
     * Text of the last applied memory config. When a later poll returns identical text it is
     * skipped, so rule counters are not reset.
     */
    private String mConfigMemoryJson = "";
    private List<JSEngineConfig> mStartJsEngineRule = new ArrayList<>();

    /**
     * Default rules used until a config is applied. Each gives a name, a threshold in the units of
     * the file's reading, and how many ms the reading must stay below that threshold.
     */
    public ShopMemoryCheckerForegroundService() {
        mStartJsEngineRule.add(new JSEngineConfig(MAIN_PROCESS, 300000, 10000L));
        mStartJsEngineRule.add(new JSEngineConfig("garronix-sharp-main", 280000, 10000L));
        mStartJsEngineRule.add(new JSEngineConfig("garronix-inspection", 260000, 20000L));
        mStartJsEngineRule.add(new JSEngineConfig("garronix-sharp", 200000, 60000L));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d(TAG, "onCreate");
        start();
    }

    private void start() {
        LogUtil.d(TAG, "start: mFirstStartFlag=" + mFirstStartFlag.get());
        // getAndSet lets only the first call per instance through, even on unsupported devices,
        // where nothing gets scheduled at all.
        if (!mFirstStartFlag.getAndSet(false)) {
            return;
        }
        if (!ShopDeviceUtil.isNLSDevice()) {
            return;
        }
        readConfigAfterOneSecond();
        startCheckMemory();
    }

    @Override
    public void onDestroy() {
        LogUtil.d(TAG, "onDestroy");
        mDestroyed = true;
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind() called with: intent = [" + intent + "]");
        return super.onBind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind() called with: intent = [" + intent + "]");
        return super.onUnbind(intent);
    }

    private void readConfiguration() {
        LogUtil.i(TAG, "E: readConfiguration");
        try {
            JSONObject moduleConfig = ConfigCenter.getInstance().getModuleConfig(MEMORY_CONFIG);

            int memSize = 0;
            int durationTime = 0;
            String name = "";
            if (moduleConfig == null) {
                LogUtil.i(TAG, "I: moduleConfig=" + moduleConfig);
                return;
            } else {
                LogUtil.i(TAG, "I: moduleConfig=" + moduleConfig.toString());
            }
            if (mConfigMemoryJson.equals(moduleConfig.toString())) {
                return;
            }
            mConfigMemoryJson = moduleConfig.toString();
            // A changed config replaces all rules and drops their elapsed counters. If appList is
            // absent the list stays empty, and no action is taken until a later config adds rules.
            mStartJsEngineRule.clear();

            if (moduleConfig.has(MEMROY_CONFIG_APP_LIST)) {
                JSONArray memJsonArray = moduleConfig.getJSONArray(MEMROY_CONFIG_APP_LIST);
                for (int i = 0; i < memJsonArray.length(); i++) {
                    JSONObject dataJson = memJsonArray.getJSONObject(i);
                    // An entry that lacks a key, or has an empty name or a non-positive or
                    // non-integer size or time, is skipped without affecting the others. An
                    // element that is not an object throws to the outer catch and ends the loop,
                    // keeping only the entries added so far.
                    if (!dataJson.has(MEMROY_CONFIG_APP_LIST_NAME) ||
                            !dataJson.has(MEMROY_CONFIG_APP_LIST_SIZE) ||
                            !dataJson.has(MEMROY_CONFIG_APP_LIST_TIME)) {
                        continue;
                    }

                    try {
                        name = dataJson.getString(MEMROY_CONFIG_APP_LIST_NAME);
                    } catch (JSONException e) {
                        name = "";
                    }
                    try {
                        memSize = dataJson.getInt(MEMROY_CONFIG_APP_LIST_SIZE);
                    } catch (JSONException e) {
                        memSize = -1;
                    }
                    try {
                        durationTime = dataJson.getInt(MEMROY_CONFIG_APP_LIST_TIME);
                    } catch (JSONException e) {
                        durationTime = -1;
                    }

                    //有异常数据，略过
                    if (TextUtils.isEmpty(name) || memSize <= 0 || durationTime <= 0) {
                        continue;
                    }
                    mStartJsEngineRule.add(new JSEngineConfig(name, memSize, durationTime));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取内存记录文件获取已用内存，读取后删除该文件
     */
    private int getApplicationUsedMemorySize(String packageName) {
        LogUtil.i(TAG, "Enter getApplicationUsedMemorySize(): packageName=" + packageName);
        int size;
        // Returns the integer on the file's first line: -1 when the file is absent, and -2 when
        // the line is empty, blank or not an integer. The file is deleted after every read, so
        // each reading is consumed only once.
        if (FileUtils.isFileExist(mMemoryFileFolder, mMemoryFileName)) {
            File aimFile = new File(mMemoryFilePath);
            String memoryText = FileUtils.readFirstLine(aimFile, null);
            if (!TextUtils.isEmpty(memoryText)) {
                String trimmedText = memoryText.trim();
                size = -2;
                if (!TextUtils.isEmpty(trimmedText)) {
                    try {
                        size = Integer.valueOf(trimmedText);
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "Error while parse " + memoryText, e);
                    }
                }
            } else {
                size = -2;
            }
            aimFile.delete();
        } else {
            size = -1;
        }
        LogUtil.i(TAG, "Exit getApplicationUsedMemorySize(): size=" + size);
        return size;
    }

    private void processAction(int size) {
        for (int i = 0; i < mStartJsEngineRule.size(); i++) {
            JSEngineConfig config = mStartJsEngineRule.get(i);
            // A reading below the threshold adds 5000 ms. For example, garronix-sharp-main
            // (280000, 10000 ms) with readings of 250000 goes to 5000, 10000 and then 15000 >
            // 10000 on the third tick, so it fires and resets, firing about every 15 s while
            // memory stays low. A reading at or above the threshold resets the counter, so only
            // consecutive low readings count.
            if (config.getMemSize() > size) {
                config.setHasDurationTime(config.getHasDurationTime() + DELAY_TIME_CHECK_MEMORY);
                if (config.getHasDurationTime() > config.getDurationTime()) {
                    // The main-process rule starts SurvivalService. Every other rule name is sent
                    // as the projectId extra of a START_JS_ENGINE broadcast.
                    if (MAIN_PROCESS.equals(config.getName())) {
                        LogUtil.i(TAG, "=====启动主应用: " + MAIN_PROCESS);
                        Intent intent = new Intent(this, SurvivalService.class);
                        startService(intent);
                    } else {
                        LogUtil.i(TAG, "=====启动JSEngine: " + config.getName());
                        Intent intent = new Intent("com.garronix.sharp.android.START_JS_ENGINE");
                        intent.putExtra("projectId", config.getName());
                        sendBroadcast(intent);
                    }
                    config.setHasDurationTime(0L);
                }
            } else {
                config.setHasDurationTime(0L);
            }
        }
    }

    public void startCheckMemory() {
        LogUtil.i(TAG, "E: startCheckMemory");
        postDelay(new Runnable() {
            @Override
            public void run() {
                int size = 0;
                if (ShopDeviceUtil.isNLSDevice()) {
                    size = getApplicationUsedMemorySize(PACKAGE_NAME_CHECKED);
                }
                // A missing or unreadable file, or an unsupported device, gives 0, which is below
                // every positive threshold, so all rules count up as if memory were low.
                if (size < 0) {
                    size = 0;
                }
                processAction(size);
                // Posted again only after processing, so ticks are at least 5 s apart, and an
                // exception thrown before this point ends the loop.
                startCheckMemory();
            }
        }, DELAY_TIME_CHECK_MEMORY);
    }

    private void readConfigAfterOneSecond() {
        LogUtil.i(TAG, "E: readConfigAfterOneSecond");
        postDelay(new Runnable() {
            @Override
            public void run() {
                readConfiguration();
                // Polling every 5 minutes begins only after this first read, 1 s after start.
                startPollConfig();
            }
        }, DELAY_TIME_ONE_SECOND);
    }

    private void startPollConfig() {
        LogUtil.i(TAG, "E: startPollConfig");
        postDelay(new Runnable() {
            @Override
            public void run() {
                readConfiguration();
                startPollConfig(); //5分钟读取配置一次
            }
        }, DELAY_TIME_CHECK_CONFIG);
    }

    /**
     * Checked twice: no new task is queued after destroy, and a task queued before destroy does
     * nothing when it runs. That also ends its chain, because it never posts itself again.
     */
    private void postDelay(final Runnable task, long delay) {
        if (mDestroyed) {
            return;
        }
        mScheduledExecutorService.schedule(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed) {
                    task.run();
                }
            }
        }, delay, TimeUnit.MILLISECONDS);
    }

    /**
     * A rule plus its running counter: hasDurationTime is the ms of consecutive low readings that
     * processAction has accumulated.
     */
    private class JSEngineConfig {

        private String name;
        private int memSize;
        private long durationTime;
        private long hasDurationTime;
        private boolean isStart;

        public JSEngineConfig(String name, int memSize, long durationTime) {
            this.name = name;
            this.memSize = memSize;
            this.durationTime = durationTime;
            this.hasDurationTime = 0;
            this.isStart = false;
            LogUtil.i(TAG, "name=" + name + "; memSize=" + memSize + "; durationTime="
                    + durationTime);
        }

        public String getName() {
            return name;
        }

        public Integer getMemSize() {
            return memSize;
        }

        public long getDurationTime() {
            return durationTime;
        }

        public long getHasDurationTime() {
            return hasDurationTime;
        }

        public boolean isStart() {
            return isStart;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setMemSize(int memSize) {
            this.memSize = memSize;
        }

        public void setDurationTime(long durationTime) {
            this.durationTime = durationTime;
        }

        public void setHasDurationTime(long hasDurationTime) {
            this.hasDurationTime = hasDurationTime;
        }

        public void setStart(boolean start) {
            isStart = start;
        }
    }

    private static class ShopScheduledThreadPoolExecutor extends ScheduledThreadPoolExecutor {
        public ShopScheduledThreadPoolExecutor(int corePoolSize) {
            super(corePoolSize);
        }

        @Override
        protected void afterExecute(Runnable r, Throwable t) {
            super.afterExecute(r, t);
            // Scheduled tasks run inside a Future that holds their exception, so get() rethrows it
            // here on the worker thread. An interrupted, failed or cancelled task each becomes a
            // RuntimeException.
            Future<?> future = (Future<?>) r;
            try {
                future.get();
            } catch (InterruptedException e) {
                throw new RuntimeException("InterruptedException: 线程池中发现异常,被中断", e);
            } catch (ExecutionException e) {
                throw new RuntimeException("ExecutionException: 线程池中发现异常,被中断", e);
            } catch (CancellationException exception) {
                throw new RuntimeException("CancellationException: 线程池中发现异常,被中断", exception);
            }
            if (t != null) {
                LogUtil.e(TAG, "afterExecute: t=" + t.fillInStackTrace());
                throw new RuntimeException("Exception: afterExecute:", t);
            }
        }
    }
}
