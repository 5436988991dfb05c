/*
 * Turns native, JS and key/value log calls into JSON or text lines, stamps them with app and
 * device fields, and writes them through BLog, while a timer polls a remote service for upload
 * tasks and sends matching log files. saveLog(JSONObject) is the hub: the string overloads wrap
 * their input into JSON and call it. It enriches the object through addNativeKey and captures
 * device identity into mRequestParam from the first object that carries device_id. It then writes
 * a local line through saveLocal and, unless a filter claims the entry, a numbered copy through
 * BLog.writeBLog. startTimer must run for polling to begin, and the polling task does nothing
 * until mRequestParam exists; upload work then runs serially on its own HandlerThread: pick files
 * by the task's time window, upload them with retries, and report the collected keys.
 */
package com.evsafen.sdk.uelog;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;
import com.evsafen.GlobalEnv;
import com.evsafen.sdk.blog.BLog;
import com.evsafen.sdk.blog.BLogUpLoadImpl;
import com.evsafen.sdk.uelog.bean.FinishTaskRequestParam;
import com.evsafen.sdk.uelog.bean.RequestParam;
import com.evsafen.sdk.uelog.bean.UploadTaskInfo;
import com.evsafen.sdk.uelog.network.RemoteServiceProvider;
import com.evsafen.sdk.utils.GZipUtils;
import com.evsafen.sdk.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.HttpUrl;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;

public class UELogHelperBlogImpl extends UELogHelper {
    public static final String TAG = "UELogHelperBLogImpl";
    private static final String LOCAL_KEY = "_local_tag";
    /**
     * Limit on one entry, measured in String characters (1,048,576), not encoded bytes; entries at
     * or above it are dropped, not truncated.
     */
    private static final long MAX_UELOG_SIZE = 1024 * 1024;
    /**
     * Bound for the persisted log_id counter; getLogId wraps back once the counter reaches it.
     */
    private static final long MAX_LOG_ID = 100000000;
    /**
     * Joda formatters are immutable and thread-safe, so one static instance serves every thread.
     */
    private static DateTimeFormatter fmt = org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss.SSS");
    private Handler handler;
    private Handler uploadHandler;
    private RequestParam mRequestParam;
    private TimerTask mTask;
    private Timer mTimer;
    private int retryTimes = 0;
    /**
     * Persists log_id under the MMKV id "uelog", so numbering continues across process restarts.
     */
    private MMKV kv = MMKV.mmkvWithID("uelog");
    /**
     * Cached counter; 0 means it has not yet been loaded from kv.
     */
    private volatile long logId;

    @Override
    public void saveLog(String key, String value) {
        try {
            JSONObject pushNative = new JSONObject();
            // The key is also stored under LOCAL_KEY so saveLog(JSONObject) uses it as the tag and
            // then strips it.
            pushNative.put("native_key", key);
            pushNative.put("native_value", value);
            pushNative.put(LOCAL_KEY, key);
            saveLog(pushNative);
        } catch (JSONException e) {
            Log.e(TAG, "Error while save log", e);
        }
    }

    @Override
    public void saveLog(String message) {
        JSONObject log = new JSONObject();
        try {
            // No LOCAL_KEY is set here, so the entry is tagged Native.
            log.put("native_key", "rnx_msg");
            log.put("native_value", message);
            saveLog(log);
        } catch (JSONException e) {
            Log.e(TAG, "Error while save log", e);
        }
    }

    @Override
    public void saveLocal(int level, JSONObject msg) {
        if (msg == null) return;
        saveLocal(level, "Native", msg.toString());
    }

    @Override
    public void saveLocal(int level, String msg) {
        saveLocal(level, "Native", msg);
    }

    @Override
    public void saveLocal(int level, String tag, String msg) {
        if (msg == null) return;
        // The logcat echo happens before the size check, so even oversized messages reach logcat
        // on devices that echo.
        printLogForShopDevices(level, tag, msg);
        try {
            // addLocalKey appends "vid: " and the version straight onto the end of the message,
            // with no separator.
            msg = addLocalKey(msg);
            String log = formatDate(System.currentTimeMillis()) + " [" + BLog.getLevelText(level) + "] " + tag + ": " + msg;
            // log 大小不能大于1M
            if (log.length() >= MAX_UELOG_SIZE) {
                WmonitorUtils.warning("UELog", "uelog_logsize_exceed1M", "单条log大于1MB,截取前200字符: " + log.substring(0, 200));
                return;
            }
            BLog.writeBLogLocal(level, log);
        } catch (Exception e) {
            Log.d(TAG, "UELogHelperBlogImpl saveLocal failed: " + e);
        }
    }

    private void printLogForShopDevices(int level, String tag, String msg) {
        // Only devices with a UDID environment value echo to logcat.
        if (GlobalEnv.getEnvironment("UDID") == null) {
            // 非综合屏设备, 通过 UDID 来判断
            return;
        }
        // Levels map 6 to verbose, 5 to debug, 4 to info, 3 to warning and 2 to error, with
        // anything else going to debug; saveLog writes at 4, so its entries show as info.
        switch (level) {
            case 6:
                android.util.Log.v(tag, msg);
                break;
            case 5:
                android.util.Log.d(tag, msg);
                break;
            case 4:
                android.util.Log.i(tag, msg);
                break;
            case 3:
                android.util.Log.w(tag, msg);
                break;
            case 2:
                android.util.Log.e(tag, msg);
                break;
            default:
                android.util.Log.d(tag, msg);
                break;
        }
    }

    @Override
    public void saveJSLog(JSONObject jsJson) {
        saveLog(jsJson);
    }

    @Override
    public void saveLog(JSONObject jsJson) {
        if (jsJson == null) return;
        // Runs first, so the added fields are seen by the filters and written with the entry.
        addNativeKey(jsJson);
        // 初始化请求参数参数信息
        try {
            // Built only once, from the first entry that has device_id; later entries never update
            // it.
            if (null == mRequestParam && jsJson.has("device_id")) {
                mRequestParam = new RequestParam();
                mRequestParam.setDeviceId(jsJson.optString("device_id"));
                // addNativeKey has already overwritten pid, so this captures GlobalEnv.getPid()
                // unless a collector replaced it.
                mRequestParam.setPid(jsJson.optString("pid"));
                mRequestParam.setGid(jsJson.optString("gid"));
                mRequestParam.setSn(jsJson.optString("sn"));
                mRequestParam.setUdid(jsJson.optString("udid"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String tag;
            if (!TextUtils.isEmpty(jsJson.optString(LOCAL_KEY))) {
                //JS调用saveLog时，以内部key作为标签
                tag = jsJson.optString(LOCAL_KEY);
            } else {
                //其他情况以Native作为标签，直接写入日志只有saveLog进入
                tag = "Native";
            }
            // Removed before filtering and serialisation so the internal tag key never appears in
            // stored JSON.
            jsJson.remove(LOCAL_KEY);
            // A filter returning true sends the entry to the local log only, without a log_id and
            // without the BLog.writeBLog copy.
            for (UELogFilter filter : ctx.filters) {
                if (filter.filter(jsJson)) {
                    saveLocal(4, tag, jsJson.toString());
                    return;
                }
            }
            // 写入一个本地的Id,便于定位问题
            synchronized (UELogHelperBlogImpl.class) {
                jsJson.put("log_id", getLogId());
            }
            String log = jsJson.toString();
            // Each unfiltered entry is written twice: as a formatted local line here and as raw
            // JSON through BLog.writeBLog below.
            saveLocal(4, tag, log);
            // log 大小不能大于1M
            if (log.length() >= MAX_UELOG_SIZE) {
                WmonitorUtils.warning("UELog", "uelog_logsize_exceed1M", "单条log大于1MB,截取前200字符: " + log.substring(0, 200));
                return;
            }
            BLog.writeBLog(4, log);
        } catch (JSONException e) {
            Log.e(TAG, "saveLog Failed:" + e);
        }
    }

    /**
     * Worked example: a fresh store loads 1 and returns 2; at 99,999,999 the call returns
     * 100,000,000, and the next one resets to 1 and returns 2.
     */
    private synchronized long getLogId() {
        if (this.logId == 0) {
            this.logId = kv.getLong("log_id", 1);
        }
        // 超过 1 亿回落到1
        if (this.logId >= MAX_LOG_ID) {
            this.logId = 1;
        }

        this.logId++;

        // Persisted on every call so restarts resume from the last number handed out.
        kv.putLong("log_id", this.logId);
        return this.logId;
    }

    @Override
    public void saveForce() {

    }

    @Override
    public JSONObject addNativeKey(JSONObject msg) {
        try {
            //客户端本地时间 2018-03-10 10:59:42.000
            msg.put("client_time", formatDate(System.currentTimeMillis()));
            // Milliseconds since boot, deep sleep included, so ordering does not depend on the
            // wall clock.
            msg.put("boot_time", SystemClock.elapsedRealtime());
            msg.put("app_version", GlobalEnv.getVid());
            msg.put("pid", GlobalEnv.getPid());
            msg.put("coordinate_system", "BD09");
            // Iterating under the list's monitor keeps writers that lock the same list from
            // changing it mid-loop.
            synchronized (ctx.collectors) {
                for (UELogDataCollector collector : ctx.collectors)
                    collector.addNativeKV(msg);
            }
        } catch (JSONException e) {
            Log.e(TAG, "addNativeKVError:" + e);
        }
        return msg;
    }

    @Override
    public String addLocalKey(String msg) {
        msg += "vid: " + GlobalEnv.getVid();
        synchronized (ctx.localCollectors) {
            for (LocalLogDataCollector collector : ctx.localCollectors)
                collector.addLocalKV(msg);
        }
        return msg;
    }

    @Override
    public void startTimer() {
        BLog.init();
        startPolling();
    }

    @Override
    public void stopTimer() {

    }

    public void startPolling() {
        // Timer and task are created once and reused; scheduling the same TimerTask again throws
        // IllegalStateException, so startPolling can succeed only once per instance.
        if (null == mTimer) mTimer = new Timer();
        if (null == mTask) {
            mTask = new TimerTask() {
                @Override
                public void run() {
                    // 调度接口
                    if (null != mRequestParam) {
                        // The blocking checkUploadTask call runs on the Timer thread, and the
                        // upload work is handed to the upload thread.
                        ArrayList<UploadTaskInfo> tasks = RemoteServiceProvider.get().checkUploadTask(mRequestParam);
                        doUploadLocalLog(tasks);
                    }

                }
            };
        }
        // First check 10,000 ms after start, then every 300,000 ms (5 minutes).
        mTimer.schedule(mTask, 10000, 300000);
    }

    private void doUploadLocalLog(final ArrayList<UploadTaskInfo> tasks) {
        // One dedicated thread does all upload work, so tasks run in the order returned and never
        // block the log handler.
        obtainUploadHandler().post(new Runnable() {
            @Override
            public void run() {
                // finishUpload is called for every task, even when uploads failed, reporting only
                // the keys that succeeded.
                for (UploadTaskInfo task : tasks) {
                    ArrayList<String> needUploadFiles = getNeedUploadFiles(task);
                    // 上传对应区间日志
                    ArrayList<String> keys = doUpload(needUploadFiles);
                    // 回调任务结束
                    finishUpload(task, keys);
                }
            }
        });
    }

    @Override
    public Handler obtainLogHandler() {
        if (handler == null) {
            // The thread is started before its looper is read, and it stays alive for later posts.
            HandlerThread thread = new HandlerThread("blog-handler");
            thread.start();
            handler = new Handler(thread.getLooper());
        }

        return handler;
    }

    private Handler obtainUploadHandler() {
        if (uploadHandler == null) {
            HandlerThread thread = new HandlerThread("blog-upload-task");
            thread.start();
            uploadHandler = new Handler(thread.getLooper());
        }
        return uploadHandler;
    }

    @Override
    public HttpUrl getHttpUrl() {
        return BLogUpLoadImpl.getHttpUrl();
    }

    private ArrayList<String> doUpload(ArrayList<String> files) {
        ArrayList<String> fileKeys = new ArrayList<>();
        // Each file gets one attempt here plus up to three in retryUploadFile, four at most; a
        // file failing all of them is left out, and keys keep file order.
        for (String filePath : files) {
            String key = RemoteServiceProvider.get().uploadLocalLog(filePath);
            if (!key.isEmpty()) {
                //成功上传记录key
                fileKeys.add(key);
            } else {
                //失败重试上传
                retryUploadFile(filePath, fileKeys);
            }
        }

        return fileKeys;
    }

    private void retryUploadFile(String filePath, ArrayList<String> fileKeys) {
        while (retryTimes < 3) {
            retryTimes++;
            String key = RemoteServiceProvider.get().uploadLocalLog(filePath);
            if (!key.isEmpty()) {
                //成功上传记录key
                fileKeys.add(key);
                break;
            }
        }
        // Reset after every file so the next failing file gets its own three retries.
        retryTimes = 0;
    }

    private void finishUpload(UploadTaskInfo task, ArrayList<String> fileKeys) {
        FinishTaskRequestParam param = new FinishTaskRequestParam();
        param.setPid(mRequestParam.getPid());
        param.setTaskId(task.getTaskId());
        param.setFileKeyList(fileKeys);
        param.setDeviceId(mRequestParam.getDeviceId());
        param.setGid(mRequestParam.getGid());
        param.setUdid(mRequestParam.getUdid());
        param.setSn(mRequestParam.getSn());
        param.setStartTime(task.getStartTime());
        param.setEndTime(task.getEndTime());
        RemoteServiceProvider.get().finishUpload(param);
    }

    private ArrayList<String> getNeedUploadFiles(UploadTaskInfo task) {
        ArrayList<String> uploadFiles = new ArrayList<>();
        ArrayList<String> allLogs = new ArrayList<>();

        // Both directories are scanned the same way and their selections joined.
        allLogs.add(BLog.getLocalLogDir());
        allLogs.add(BLog.getSimpleInitDir());
        File dir;
        for (String logDir : allLogs) {
            long maxCreateTimeBeforeTask = 0;
            List<File> filesBeforeTask = new ArrayList<>();
            dir = new File(logDir);
            if (!dir.isDirectory()) {
                continue;
            }

            // createTime is in milliseconds, so the task bounds are compared as milliseconds, both
            // ends inclusive.
            long taskStart = task.getStartTime();
            long taskEnd = task.getEndTime();
            File[] files = dir.listFiles();
            if (files == null) {
                continue;
            }
            for (File file : files) {
                long createTime = getCreateTime("LocalLog", file);
                // Names without the LocalLog marker or a parseable number give 0 and are never
                // uploaded.
                if (createTime == 0) {
                    continue;
                }
                if (createTime >= taskStart && createTime <= taskEnd) {
                    Log.d(TAG, "添加上报文件: " + file.getPath());
                    // With compression on, the path GZipUtils.compress returns is listed instead
                    // of the original.
                    uploadFiles.add(sLocalLogEnableCompression ? GZipUtils.compress(file.getPath()) : file.getPath());
                } else if (createTime < taskStart) {
                    maxCreateTimeBeforeTask = Math.max(maxCreateTimeBeforeTask, createTime);
                    filesBeforeTask.add(file);
                }
            }
            //添加task开始之前创建的最后一个文件
            if (maxCreateTimeBeforeTask > 0) {
                for (File file2 : filesBeforeTask) {
                    if (getCreateTime("LocalLog", file2) == maxCreateTimeBeforeTask) {
                        Log.d(TAG, "添加上报文件: " + file2.getPath());
                        uploadFiles.add(sLocalLogEnableCompression ? GZipUtils.compress(file2.getPath()) : file2.getPath());
                    }
                }
            }

        }

        return uploadFiles;
    }

    private static long getCreateTime(String type, File file) {
        long result = 0;
        try {
            String fileName = file.getName();
            int index = fileName.indexOf(type);
            if (index < 0) {
                return result;
            }
            fileName = fileName.substring(index + type.length());
            // The digits between type and the next underscore are read as seconds, so
            // "LocalLog1700000000_2.log" gives 1700000000000; a missing underscore or empty number
            // throws, is caught, and 0 is returned.
            result = Long.parseLong(fileName.substring(0, fileName.indexOf("_"))) * 1000;
        } catch (Exception e) {
            android.util.Log.e("UELogHelperBLogImpl", "Get Create Time Failed: " + file.getPath(), e);
        }
        return result;
    }

    /**
     * 时间格式化
     */
    private static String formatDate(long time) {
        // 0 renders as "-" rather than as the epoch.
        if (time == 0) {
            return "-";
        }
        return fmt.print(time);
    }

}
