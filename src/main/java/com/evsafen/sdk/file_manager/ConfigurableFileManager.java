/*
 * Periodically prunes files in configured directories on a single Timer thread. enqueue flattens
 * the JSON config into one Config per directory, each inheriting unset keys from its enclosing
 * object and from built-in defaults, and keeps it only if its deviceType matches this device.
 * Every second, run takes each Config whose nextTime has passed, lists its files, filters them by
 * regex, sorts them and deletes those beyond the retain limit, then reschedules it loopInterval
 * seconds later. start is called once per instance, and stop cancels the timer and empties the
 * queue.
 */
package com.evsafen.sdk.file_manager;

import android.os.Build;
import android.text.TextUtils;

import com.evsafen.GlobalEnv;
import com.evsafen.sdk.utils.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigurableFileManager extends TimerTask {
    private static final String TAG = "ConfigurableFileManager";
    private Timer mTimer;
    /**
     * Ordered by nextTime so peek yields the Config due soonest; nextTime must not change while a
     * Config sits in the queue, which is why run polls it before rescheduling.
     */
    PriorityQueue<Config> mQueue = new PriorityQueue<>(5, new Comparator<Config>() {
        @Override
        public int compare(Config o1, Config o2) {
            return Long.compare(o1.nextTime, o2.nextTime);
        }
    });
    /**
     * Formats the oldest kept file's modification time in the summary log.
     */
    private SimpleDateFormat mSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public ConfigurableFileManager(JSONObject mConfig) {
        this.mConfig = mConfig;
    }

    private JSONObject mConfig;

    /**
     * Rebuilds the queue from the whole config; when no directory applies to this device no timer
     * is created, so a later stop does nothing.
     */
    public void start() {
        mQueue.clear();
        enqueue(null, mConfig);
        if (mQueue.isEmpty()) {
            return;
        }
        mTimer = new Timer("FileManager");
        // The first tick runs immediately and then every second; each Config's own delayStart and
        // loopInterval decide when it actually does work.
        mTimer.schedule(this, 0, 1000);
    }

    /**
     * Recursive: parent is null only for the root object, which then inherits from the defaults of
     * the no-argument Config.
     */
    private void enqueue(Config parent, JSONObject json) {
        if (json == null) {
            return;
        }
        Config c;
        if (parent == null) {
            c = new Config();
        } else {
            c = parent;
        }
        JSONArray dirs = json.optJSONArray("dirs");
        String udid = GlobalEnv.getEnvironment("UDID");
        boolean hasUdid = !TextUtils.isEmpty(udid);
        String model = Build.MODEL;
        if (dirs != null) {
            for (int i = 0; i < dirs.length(); i++) {
                String dir = dirs.optString(i);
                if (TextUtils.isEmpty(dir)) {
                    continue;
                }
                // Each directory gets its own Config, so one settings object yields one queue
                // entry per non-empty dir string.
                Config dirConfig = new Config(c, json, dir);
                // delayStart is in seconds; with the default 3, the first pass happens on the
                // first tick after three seconds.
                dirConfig.nextTime = System.currentTimeMillis() + dirConfig.delayStart * 1000L;
                // Checked in order: ALL, then UDID when the UDID environment value is set, then
                // NO_UDID when it is not, then the literal Build.MODEL. The default list holds
                // only UDID, so a device without a UDID skips a dir unless deviceType is set.
                if (dirConfig.deviceType.contains(Config.DEVICE_TYPE_ALL)) {
                    mQueue.add(dirConfig);
                } else if (hasUdid && dirConfig.deviceType.contains(Config.DEVICE_TYPE_UDID)) {
                    mQueue.add(dirConfig);
                } else if (!hasUdid && dirConfig.deviceType.contains(Config.DEVICE_TYPE_NO_UDID)) {
                    mQueue.add(dirConfig);
                } else if (dirConfig.deviceType.contains(model)) {
                    mQueue.add(dirConfig);
                } else {
                    Log.u(TAG, "enqueue skip " + dir + " " + dirConfig.deviceType + " " + model);
                }
            }
        }
        JSONArray subs = json.optJSONArray("subs");
        if (subs == null) {
            return;
        }
        // Holds this level's merged settings with no dir; each sub object inherits from it, so a
        // key set here applies to all nested dirs unless a sub overrides it.
        Config sc = new Config(c, json, null);
        for (int i = 0; i < subs.length(); i++) {
            JSONObject sub = subs.optJSONObject(i);
            if (sub == null) {
                continue;
            }
            enqueue(sc, sub);
        }
    }

    /**
     * Acts only when a timer was started; Timer.cancel does not interrupt a run already in
     * progress.
     */
    public void stop() {
        if (mTimer != null) {
            mQueue.clear();
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void run() {
        long now = System.currentTimeMillis();
        // The strict < means an entry rescheduled to exactly now, as with loopInterval 0, waits
        // for the next tick instead of repeating within this loop.
        while (!mQueue.isEmpty() && mQueue.peek().nextTime < now) {
            Config config = mQueue.poll();
            // Errors such as an unknown orderType or retainType are logged and the Config is still
            // rescheduled, so one bad entry does not stop the others.
            try {
                manageFile(config);
            } catch (Exception e) {
                Log.u(TAG, "managerFile error", e);
            }
            // The next run counts from this tick's start: loopInterval 7200 means two hours after
            // this tick, not two hours after the previous due time.
            config.nextTime = now + config.loopInterval * 1000L;
            mQueue.add(config);
        }
    }

    private void manageFile(Config config) throws Exception {
        File dir = new File(config.dir);
        if (dir.exists() && dir.isDirectory()) {
            ArrayList<FileItem> fileList = new ArrayList<>();
            // The offset is the directory path length plus one for the separator, so
            // /data/x/logs/a.txt under /data/x/logs (length 12, offset 13) gets relativePath
            // "a.txt".
            getAllFiles(dir, fileList, dir.getAbsolutePath().length() + 1, config.recursion);
            List<FileItem> matchList = matchFile(fileList, config.excludePattern, config.filterPattern);
            sortFiles(matchList, config.orderType, config.orderDesc);
            deleteFiles(dir, matchList, config);
        } else {
            Log.u(TAG, "dir not exists or not a directory: " + config.dir);
        }
    }

    /**
     * Collects plain files only; subdirectories are descended when recursion is set but are never
     * listed themselves, and a directory whose listFiles returns null contributes nothing.
     */
    private void getAllFiles(File dir, List<FileItem> list, int pathPre, boolean recursion) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                if (recursion) {
                    getAllFiles(file, list, pathPre, recursion);
                }
                continue;
            }
            list.add(new FileItem(file, pathPre));
        }
    }

    /**
     * Patterns are Java regexes matched against the whole relativePath, not a substring. A match
     * on exclude drops a file even if filter also matches it, and with neither set the input list
     * is returned as is.
     */
    private List<FileItem> matchFile(List<FileItem> all, String exclude, String filter) {
        boolean hasExclude = !TextUtils.isEmpty(exclude);
        boolean hasFilter = !TextUtils.isEmpty(filter);
        if (!hasExclude && !hasFilter) {
            return all;
        }

        List<FileItem> matched = new ArrayList<>();
        for (FileItem file : all) {
            if (hasExclude && file.relativePath.matches(exclude)) {
                continue;
            }
            if (hasFilter && !file.relativePath.matches(filter)) {
                continue;
            }
            matched.add(file);
        }
        return matched;
    }

    /**
     * Sorts ascending by the chosen key and reverses for desc; an empty orderType keeps directory
     * listing order, and an unknown one throws.
     */
    private void sortFiles(List<FileItem> list, String orderType, boolean desc) {
        if (TextUtils.isEmpty(orderType)) {
            return;
        }
        switch (orderType) {
            case Config.ORDER_TYPE_TIME:
                Collections.sort(list, new Comparator<FileItem>() {
                    @Override
                    public int compare(FileItem o1, FileItem o2) {
                        return Long.compare(o1.time, o2.time);
                    }
                });
                break;
            case Config.ORDER_TYPE_SIZE:
                Collections.sort(list, new Comparator<FileItem>() {
                    @Override
                    public int compare(FileItem o1, FileItem o2) {
                        return Long.compare(o1.size, o2.size);
                    }
                });
                break;
            case Config.ORDER_TYPE_NAME:
                Collections.sort(list, new Comparator<FileItem>() {
                    @Override
                    public int compare(FileItem o1, FileItem o2) {
                        return o1.relativePath.compareTo(o2.relativePath);
                    }
                });
                break;
            default:
                throw new IllegalArgumentException("unknown order type: " + orderType);
        }

        if (desc) {
            Collections.reverse(list);
        }
    }

    /**
     * Walks files in sorted order. The size and count limits apply to running totals, so once a
     * total reaches retainValue, that file and every later one are deleted; the time limit instead
     * tests each file on its own.
     */
    private void deleteFiles(File dir, List<FileItem> list, Config config) {
        String retainType = config.retainType;
        long retainValue = config.retainValue;

        if (TextUtils.isEmpty(retainType)) {
            return;
        }
        // For time retention retainValue is in seconds; the default 2,592,000 keeps files modified
        // within the last 30 days.
        long limitTime = System.currentTimeMillis() - retainValue * 1000;

        long minRetainTime = System.currentTimeMillis();
        long totalSize = 0;
        long totalCount = 0;
        long totalDeletedSize = 0;
        long totalDeletedCount = 0;
        for (FileItem file : list) {
            totalSize += file.size;
            totalCount++;

            boolean needDelete = false;
            switch (retainType) {
                case Config.RETAIN_TYPE_SIZE:
                    // Example: retainValue 100 with sizes 40, 50 and 30 gives totals 40, 90 and
                    // 120, so only the third file is deleted. The totals include deleted files.
                    needDelete = totalSize >= retainValue;
                    break;
                case Config.RETAIN_TYPE_TIME:
                    needDelete = limitTime >= file.time;
                    break;
                case Config.RETAIN_TYPE_COUNT:
                    // The count is compared after incrementing: retainValue 3 keeps the first two
                    // files and deletes the third onward.
                    needDelete = totalCount >= retainValue;
                    break;
                default:
                    throw new IllegalArgumentException("retainType error: " + retainType);
            }

            if (needDelete) {
                File f = new File(dir, file.relativePath);
                if (f.delete()) {
                    totalDeletedSize += file.size;
                    totalDeletedCount++;
                } else {
                    Log.u(TAG, "delete file failed: " + f.getAbsolutePath());
                }
            } else {
                // Tracks the oldest kept modification time for the log; it stays at the current
                // time when nothing is kept.
                minRetainTime = Math.min(minRetainTime, file.time);
            }
        }

        Log.u(TAG, "DeletedSize: " + totalDeletedSize + ", DeletedCount: " + totalDeletedCount
                + ", TotalSize: " + totalSize + ", TotalCount: " + totalCount
                + ", RetainMinTime: " + mSdf.format(new Date(minRetainTime))
                + ", RetainType: " + retainType + ", RetainValue: " + retainValue
                + ", OrderType: " + config.orderType + ", OrderDesc: " + config.orderDesc
                + ", FilterPattern: " + config.filterPattern + ", ExcludePattern: " + config.excludePattern
                + ", Recursion: " + config.recursion + ", DeviceType: " + config.deviceType
                + ", DelayStart: " + config.delayStart + ", LoopInterval: " + config.loopInterval
                + ", Dir: " + config.dir);
    }

    private static class FileItem {
        public final String relativePath;
        public final long time;
        public final long size;

        /**
         * Reads length and lastModified once at listing time; sorting and deletion use these
         * snapshots.
         */
        public FileItem(File file, int pathPre) {
            this.size = file.length();
            this.time = file.lastModified();
            this.relativePath = file.getAbsolutePath().substring(pathPre);
        }
    }

    /**
     * Rebuilds the comma-separated deviceType string so a child Config can fall back to its
     * parent's list through optString.
     */
    private static String join(String delimiter, List<String> elements) {
        StringBuilder buf = new StringBuilder();
        for (String element : elements) {
            if (buf.length() > 0) {
                buf.append(delimiter);
            }
            buf.append(element);
        }
        return buf.toString();
    }

    private static class Config {
        public static final String DEVICE_TYPE_ALL = "ALL";
        public static final String DEVICE_TYPE_NO_UDID = "NO_UDID";
        public static final String DEVICE_TYPE_UDID = "UDID";
        public static final String ORDER_TYPE_TIME = "time";
        public static final String ORDER_TYPE_SIZE = "size";
        public static final String ORDER_TYPE_NAME = "name";
        public static final String RETAIN_TYPE_TIME = "time";
        public static final String RETAIN_TYPE_SIZE = "size";
        public static final String RETAIN_TYPE_COUNT = "count";

        public final int delayStart;
        public final int loopInterval;
        public final boolean recursion;
        public final List<String> deviceType;
        public final String filterPattern;
        public final String excludePattern;
        public final String orderType;
        public final boolean orderDesc;
        public final String retainType;
        public final long retainValue;
        public final String dir;

        /**
         * Mutable due time in epoch milliseconds; it is the only non-final field and the queue's
         * ordering key.
         */
        public long nextTime;

        /**
         * Built-in defaults: first pass three seconds after start, repeat every 7200 s, no
         * recursion, UDID devices only, newest first by time, keep 30 days.
         */
        public Config() {
            this.delayStart = 3;
            this.loopInterval = 7200;
            this.recursion = false;
            this.deviceType = Arrays.asList(DEVICE_TYPE_UDID);
            this.filterPattern = "";
            this.excludePattern = "";
            this.orderType = ORDER_TYPE_TIME;
            this.orderDesc = true;
            this.retainType = RETAIN_TYPE_TIME;
            this.retainValue = 86400L * 30;
            this.dir = "";
        }

        public Config(Config parent, JSONObject json, String dir) {
            if (json == null) {
                json = new JSONObject();
            }
            if (parent == null) {
                parent = new Config();
            }
            this.delayStart = json.optInt("delayStart", parent.delayStart);
            this.loopInterval = json.optInt("loopInterval", parent.loopInterval);
            this.recursion = json.optBoolean("recursion", parent.recursion);
            // Splits on commas without trimming, so "ALL, UDID" yields " UDID" with a leading
            // space, which matches none of the checks.
            this.deviceType = Arrays.asList(json.optString("deviceType", join(",", parent.deviceType)).split(","));
            this.filterPattern = json.optString("filterPattern", parent.filterPattern);
            this.excludePattern = json.optString("excludePattern", parent.excludePattern);
            this.orderType = json.optString("orderType", parent.orderType);
            this.orderDesc = json.optBoolean("orderDesc", parent.orderDesc);
            this.retainType = json.optString("retainType", parent.retainType);
            this.retainValue = json.optLong("retainValue", parent.retainValue);
            // dir comes only from the argument and is never inherited; null marks a settings-only
            // Config.
            this.dir = dir;
        }
    }

}
