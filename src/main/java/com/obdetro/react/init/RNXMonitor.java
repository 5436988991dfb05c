/*
 * Measures app cold start and React Native startup phases as named begin/end spans and reports
 * their durations and slow-phase warnings through WmonitorUtils. For watched phases, each begin
 * also starts a WarningLogHandler keyed by phase name plus project id. Its baseline is the median
 * of up to five past durations kept in the "AppInitTime" preferences. The matching end removes
 * that handler, asks BGLogger how much of the interval was spent in the background, and saves the
 * new duration only when that was zero. Finished per-project spans are copied into the shared
 * sGlobal list, which log() prints as a table sorted by begin time. Callers must pair each begin
 * with its end for the same project, and several reports run later on the shadow handler.
 */
package com.obdetro.react.init;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.evsafen.GlobalEnv;
import com.evsafen.sdk.config.ConfigCenter;
import com.evsafen.sdk.errors.ErrorStackUtil;
import com.evsafen.sdk.errors.UncaughtExceptionManager;
import com.evsafen.sdk.tinker.BaseApplication;
import com.evsafen.sdk.uelog.WmonitorUtils;
import com.evsafen.sdk.utils.AppStateUtil;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.HandlerProvider;
import com.evsafen.sdk.utils.Log;
import com.evsafen.standardwormpex.initutils.QUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class RNXMonitor {
    private static final String TAG = "RNXMonitor";

    /**
     * Elapsed realtime in milliseconds, so warning begin times, end times and saved durations in
     * this class are milliseconds since boot.
     */
    public static long now() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * Random once per process, so every report from one app run carries the same MonitorId.
     */
    private static final String ID = UUID.randomUUID().toString();
    private static final String LOG_VERSION = "V10";
    private static final String IDX_COLD_TOTAL = "appmonitor_total_time";

    /**
     * Process-wide span list: addToGlobal copies finished per-project spans into it, and App.end
     * adds annotation spans to it directly.
     */
    private static final TagLogger sGlobal = new TagLogger();
    /**
     * Holds one active warning handler per key (phase name plus project id). A second begin with
     * the same key replaces the entry, and checkOrWarningEnd removes it.
     */
    private static Map<String, WarningLogHandler> sWarningMap = new ConcurrentHashMap<>();

    /**
     * Creates and caches one TagLogger per project id on first use, so the begin and end calls for
     * a project reach the same logger.
     */
    private static TagLogger getLogger(Map<String, TagLogger> taggerMap, String key) {
        TagLogger taLogger = taggerMap.get(key);
        if (taLogger == null) {
            taLogger = new TagLogger();
            taggerMap.put(key, taLogger);
        }
        return taLogger;
    }

    /**
     * Parses comma-separated multipliers, e.g. the default "1.25,1.5,2,4,8" becomes {1.25, 1.5,
     * 2.0, 4.0, 8.0}; a non-numeric entry makes Double.valueOf throw NumberFormatException to the
     * caller.
     */
    private static double[] transGrads(String grads) {
        String[] array = grads.split(",");
        int length = array.length;
        double[] results = new double[length];
        for (int index = 0; index < length; ++index) {
            results[index] = Double.valueOf(array[index]);
        }
        return results;
    }

    private static final int EXTRA_SIZE = 150;
    private static final String KEY_WARNING_LEVEL = "warning_level";
    private static final String KEY_GRADS = "warning_grads";
    private static final String DEFAULT_GRADS = "1.25,1.5,2,4,8";
    /**
     * Multipliers of the baseline, indexed by the warning level the runner below receives;
     * replaced from preferences in App.begin and from ConfigCenter on a config change.
     */
    private static double[] sWarnningGrads = transGrads(DEFAULT_GRADS);
    /**
     * Level indexes at or above this value are reported as exceptions; lower ones are only logged
     * as fluctuations.
     */
    private static int sWarningLevel = 1;

    /**
     * The handler gets the median saved duration for the combined key as its baseline, or baseTime
     * when no history exists, along with the current time and the grads. Only keyRaw names the
     * reported metrics, so all projects share one metric, while projectID goes into the extras and
     * the history key.
     */
    private static void checkOrWarningBegin(String keyRaw, String projectID, final int baseTime) {
        final String key = strcat(keyRaw, projectID);
        sWarningMap.put(key, new WarningLogHandler(getBaseTime(key, baseTime), now(), sWarnningGrads, new WarningLogHandler.Runner() {
            @Override
            public void run(int $baseTime, long beginTime, int $level, double[] grads, long bgTime) {
                // A positive bgTime from the handler means the delay included background time, so
                // it is only logged as ignored, and no exception or counter is raised.
                if (bgTime > 0) {
                    log("WarningType", "ignore_background_warning", "history", sp.getString(key, ""), "baseTime", $baseTime, "level", grads[$level], "WarningKey", keyRaw, "bgTime", bgTime, "ProjectId", projectID);
                    return;
                }
                // "history" is the raw saved string, newest first, so the report shows the
                // durations the baseline was taken from.
                JSONObject extra = getExtra("history", sp.getString(key, ""), "baseTime", $baseTime, "level", grads[$level], "bgTime", bgTime);
                // Example with baseTime 1000, default grads and sWarningLevel 1: level 0 (1.25x)
                // is logged as "fluctuate", while level 2 reports an exception "exceed to  2000.0"
                // with a dump of all threads.
                if ($level >= sWarningLevel) {
                    WmonitorUtils.exception("appmonitor", keyRaw, "exceed to  " + $baseTime * grads[$level], null, extra);
                    String threadInfo = UncaughtExceptionManager.getAllThreadInfos();
                    GlobalEnv.isProduct();
                    log("history", sp.getString(key, ""), "baseTime", $baseTime, "level", grads[$level], "ThreadInfo", threadInfo, "WarningType", "too_long", "WarningKey", keyRaw, "ProjectId", projectID, "bgTime", bgTime);
                } else {
                    log("history", sp.getString(key, ""), "baseTime", $baseTime, "level", grads[$level], "WarningType", "fluctuate", "WarningKey", keyRaw, "ProjectId", projectID, "bgTime", bgTime);
                }
                // Every firing that is not ignored, whatever its level, bumps the
                // "<keyRaw>_timeout" counter tagged with the project and multiplier.
                WmonitorUtils.counter(keyRaw + "_timeout", 1d, put(put(new JSONObject(), "projectId", projectID), "level", grads[$level]), extra);
            }
        }));
    }

    private static final int HIS_SIZE = 5;

    /**
     * Sorts the history and takes the element at size/2. For example, "1200,900,1000" sorts to
     * [900,1000,1200], and index 1 gives 1000; with four entries, index 2 picks the upper middle
     * value. The passed base is used only when nothing was ever saved for the key.
     */
    private static int getBaseTime(String key, int base) {
        String all = sp.getString(key, null);
        if (all == null) return base;
        String[] array = all.split(",");
        List<Integer> t = new ArrayList<>(array.length);
        for (String entry : array) {
            t.add(Integer.valueOf(entry));
        }
        Collections.sort(t);
        int midIndex = t.size() / 2;
        return t.get(midIndex);
    }


    /**
     * Created during class initialization, so ApplicationUtil.getContext() must already return a
     * context when RNXMonitor is first used. Histories and config values stored here survive
     * across launches.
     */
    private static SharedPreferences sp = ApplicationUtil.getContext().getSharedPreferences("AppInitTime", Context.MODE_PRIVATE);

    /**
     * Prepends the new duration and keeps at most HIS_SIZE values. Saving 700 over
     * "800,900,1000,1100,1200" keeps four old ones and writes "700,800,900,1000,1100", while a
     * three-entry history simply grows to four.
     */
    private static void saveTime(String key, int t) {
        StringBuilder builder = new StringBuilder("" + t);
        String all = sp.getString(key, null);
        if (all == null) {
            sp.edit().putString(key, builder.toString()).apply();
            return;
        }
        String[] old = all.split(",");
        // 新值在前，最多保留 HIS_SIZE 条历史
        int count = old.length < HIS_SIZE ? old.length : HIS_SIZE - 1;
        for (int i = 0; i < count; ++i) {
            builder.append(",").append(old[i]);
        }
        sp.edit().putString(key, builder.toString()).apply();
    }

    /**
     * Wraps JSONObject.put, whose checked JSONException (e.g. for a NaN double) is logged and
     * swallowed. Returns the same object so calls nest as put(put(obj, a, x), b, y).
     */
    public static JSONObject put(JSONObject object, String k, Object v) {
        try {
            object.put(k, v);
        } catch (Exception e) {
            Log.e(TAG, ErrorStackUtil.getCrashStack(e));
        }
        return object;
    }

    /**
     * 插入任意  k,v
     *
     * @param ors 按 key, value 成对传入，key 或 value 为 null 的一对会被跳过
     * @return
     */
    public static JSONObject getExtra(Object... ors) {
        // Keys sit at even positions and values right after them, so an odd trailing argument has
        // no partner and is dropped; a repeated key keeps its later value.
        JSONObject object = new JSONObject();
        if (ors != null && ors.length > 0) {
            for (int i = 1; i < ors.length; i += 2) {
                if (ors[i - 1] != null && ors[i] != null) {
                    put(object, ors[i - 1].toString(), ors[i]);
                }
            }
        }
        // Added after the caller's pairs, so these three keys overwrite any caller value of the
        // same name.
        put(object, "MonitorVersion", LOG_VERSION);
        put(object, "IsForeground", AppStateUtil.isOnForeground());
        put(object, "MonitorId", ID);
        return object;
    }

    /**
     * Builds the extras from key/value pairs, then sends them with the current global span table.
     */
    public static void log(Object... ors) {
        JSONObject object = getExtra(ors);
        log(object);
    }


    /**
     * Attaches the global span table, ordered by begin time, under the key "Events:" (trailing
     * colon included) and sends the extras through Log.u.
     */
    public static void log(final JSONObject extra) {

        List<TagLogger.TTag> tags = new ArrayList<TagLogger.TTag>(sGlobal.tags);
        // The list was copied first, so this report still lists every tag. Only the shared list
        // drops all but the last 20 copied entries for later reports; the sublist is valid because
        // the size exceeds 150.
        if (tags.size() > EXTRA_SIZE) {
            sGlobal.tags.removeAll(new ArrayList<TagLogger.TTag>(tags.subList(0, tags.size() - 20)));
        }
        Collections.sort(tags, new Comparator<TagLogger.TTag>() {
            @Override
            public int compare(TagLogger.TTag o1, TagLogger.TTag o2) {
                return o1.begin < o2.begin ? -1 : (o1.begin == o2.begin ? 0 : 1);
            }
        });
        // Columns: During = end - begin, FromInit = begin - boot time, Start, End, Diff = begin
        // minus the previous row's end (a gap when positive, an overlap when negative).
        StringBuilder builder = new StringBuilder(String.format(Locale.CHINA, "%15s %15s %15s %15s %15s %30s", "During", "FromInit", "Start", "End", "Diff", "TagName"));
        long base = BaseApplication.sInitBootTime;
        // Seeding lastEnd with the first span's end makes the first row's Diff equal to minus its
        // own duration. For example, span A at 100..150 gives Diff -50, and a following span B at
        // 160..200 gives Diff 10.
        long lastEnd = tags.size() > 0 ? tags.get(0).end : 0;
        long maxDuring = 0;
        long maxDiff = 0;
        long maxEnd = 0;
        for (TagLogger.TTag tag : tags) {
            long during = tag.end - tag.begin;
            long fromAppCreate = tag.begin - base;
            long diff = tag.begin - lastEnd;
            builder.append("\n").append(String.format(Locale.CHINA, "%15s %15s %15s %15s %15s %30s", during, fromAppCreate, tag.begin, tag.end, diff, tag.tag));
            lastEnd = tag.end;
            if (maxDuring < during) {
                maxDuring = during;
            }
            if (maxDiff < diff) {
                maxDiff = diff;
            }
            if (maxEnd < tag.end) {
                maxEnd = tag.end;
            }
        }
        String duringEvents = builder.toString();
        GlobalEnv.isProduct();
        put(extra, "Events:", duringEvents);
        Log.u(extra);
    }

    /**
     * Returns the BGLogger background time between the warning's start and now. Returns -1 when no
     * warning is running for the key, either never begun or already ended. Callers report only a
     * result of 0, so both -1 and positive values end up in their "ignored" log.
     */
    private static long checkOrWarningEnd(String keyRaw, String projectID, boolean saveTime) {
        final String key = strcat(keyRaw, projectID);
        WarningLogHandler handler = sWarningMap.remove(key);
        if (handler == null) return -1;
        long endTime = now();
        long bgTime = BGLogger.getInstance().bgTime(handler.beginTime, endTime);
        // Only runs with zero background time enter the history, so background pauses do not raise
        // later baselines; saveTime false ends the warning without recording anything.
        if (saveTime && bgTime == 0) {
            saveTime(key, (int) (endTime - handler.beginTime));
        }
        handler.cancel();
        return bgTime;
    }

    private static long checkOrWarningEnd(String key, String projectId) {
        return checkOrWarningEnd(key, projectId, true);
    }

    /**
     * Copies a finished span into the global list with the project id appended, e.g.
     * "appmonitor_rnx_biz" for project p1 becomes "appmonitor_rnx_biz__p1", keeping begin, end and
     * mark.
     */
    private static void addToGlobal(TagLogger.TTag from, String projectID) {
        TagLogger.TTag tTag = new TagLogger.TTag(from.begin, strcat(from.tag, projectID));
        tTag.end = from.end;
        tTag.mark = from.mark;
        sGlobal.tags.add(tTag);
    }

    /**
     * Joins with "__" and drops a null side: strcat("a", null) is "a", and two nulls give "".
     * Every warning key and global span name is built this way.
     */
    private static String strcat(String low, String top) {
        if (low == null && top == null) {
            return "";
        }
        if (low == null) {
            return top;
        }
        if (top == null) {
            return low;
        }
        return low + "__" + top;
    }

    /**
     * Times Application onCreate and opens the cold-start total span that JS.splashDetached later
     * closes.
     */
    public static class App {
        private static final String IDX_TAG = "appmonitor_app_on_create";
        /**
         * Nesting depth of begin/end calls; only the outermost begin and the matching outermost
         * end do any work.
         */
        private static int flag = 0;

        public static void rnxbaseBegin() {
            begin();
        }

        public static void rnxbaseEnd(final BaseApplication application) {
            end(application);
        }

        public static void begin() {

            // Example: begin, begin, end, end moves flag 0→1→2→1→0, so only the first begin and
            // the last end get past these checks.
            if (flag++ != 0) {
                return;
            }

            QUtil.traceBegin("app_on_create");

            // The total span starts at the recorded boot time, not now, and goes straight into
            // sGlobal.unmatchMap under IDX_COLD_TOTAL instead of through sGlobal.begin;
            // JS.splashDetached ends it by that name.
            TagLogger.TTag total = new TagLogger.TTag(BaseApplication.sInitBootTime, IDX_COLD_TOTAL);
            sGlobal.unmatchMap.put(total.tag, total);
            TagLogger.TTag tTag = sGlobal.begin(IDX_TAG);
            // Read before the two warnings start, so grads and level stored by the config listener
            // during an earlier run apply to this launch.
            sWarnningGrads = transGrads(sp.getString(KEY_GRADS, DEFAULT_GRADS));
            sWarningLevel = sp.getInt(KEY_WARNING_LEVEL, sWarningLevel);
            // 20000 and 3000 ms are only starting baselines, used until a duration has been saved
            // for these keys.
            checkOrWarningBegin(total.tag, null, 20000);
            checkOrWarningBegin(tTag.tag, null, 3000);
        }

        public static void end(final BaseApplication application) {
            if (--flag != 0) {
                return;
            }

            TagLogger.TTag tTag = sGlobal.end(IDX_TAG);
            long bgTime = checkOrWarningEnd(tTag.tag, null);
            // The average is reported only for a run with no background time; -1 or a positive
            // background time leads to the ignore log instead.
            if (bgTime == 0) {
                WmonitorUtils.average(tTag.tag, tTag.end - tTag.begin, null, getExtra());
            } else {
                RNXMonitor.log("WarningType", "ignore_background_stat", "ignoreValue", tTag.end - tTag.begin, "WarningKey", tTag.tag, "bgTime", bgTime);
            }

            // Each config change updates the in-memory grads and level and also writes them to
            // preferences, where App.begin reads them on the next launch.
            ConfigCenter.getInstance().registConfigChangeListener(new ConfigCenter.ConfigChangeListener() {
                @Override
                public void onConfigChange() {
                    String grads = ConfigCenter.getInstance().getStringConfig(KEY_GRADS, DEFAULT_GRADS);
                    sWarningLevel = ConfigCenter.getInstance().getIntConfig(KEY_WARNING_LEVEL, sWarningLevel);
                    sWarnningGrads = transGrads(grads);
                    sp.edit().putString(KEY_GRADS, grads).apply();
                    sp.edit().putInt(KEY_WARNING_LEVEL, sWarningLevel).apply();
                }
            });

            // Runs later on the shadow handler. Each annotation name i becomes a span from
            // times[i][0] to times[i][1], e.g. "Init" becomes "appmonitor_app_c___Init". Missing
            // or mismatched arrays skip the whole step, and any exception, such as a row shorter
            // than two, is only logged.
            HandlerProvider.getShadowHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        long[][] times = application.getOnApplicationCreateAnnotationTimes();
                        String[] keys = application.getOnApplicationCreateAnnotationNames();
                        if (times == null || keys == null || times.length != keys.length) {
                            Log.i(TAG, "NO ");
                            return;
                        }
                        for (int i = 0; i < keys.length; ++i) {
                            String s = keys[i];
                            TagLogger.TTag tag = new TagLogger.TTag(times[i][0], strcat("appmonitor_app_c_", s));
                            tag.end = times[i][1];
                            sGlobal.tags.add(tag);
                        }
                    } catch (Exception e) {
                        Log.i(TAG, ErrorStackUtil.getCrashStack(e));
                    }
                }
            });
            // Closes the "app_on_create" trace opened by the outermost begin.
            QUtil.traceEnd();
        }
    }

    /**
     * Times the splash activity against an 8000 ms starting baseline.
     */
    public static class Splash {
        private static final String IDX_TAG = "appmonitor_splash_activity";
        /**
         * When false, end still stops the warning but saves no duration, so non-cold splash runs
         * leave the history unchanged.
         */
        private static boolean isCold = true;

        public static void begin() {
            TagLogger.TTag tTag = sGlobal.begin(IDX_TAG);
            checkOrWarningBegin(tTag.tag, null, 8000);
        }

        public static void setCold(boolean isCold) {
            Splash.isCold = isCold;
        }

        public static void end() {
            TagLogger.TTag tTag = sGlobal.end(IDX_TAG);
            long bgTime = checkOrWarningEnd(tTag.tag, null, isCold);
            if (bgTime == 0) {
                WmonitorUtils.average(tTag.tag, tTag.end - tTag.begin, null, getExtra());
            } else {
                // "bgTime" is passed twice; getExtra keeps the later value, which is the same.
                RNXMonitor.log("WarningType", "ignore_background_stat", "ignoreValue", tTag.end - tTag.begin, "WarningKey", tTag.tag, "bgTime", bgTime, "bgTime", bgTime);
            }
        }
    }

    /**
     * Per-project React Native startup spans, held in a logger map separate from RNX's. A
     * project's logger lives from its first call until the runnable posted by activityEnter or
     * splashDetached removes it.
     */
    public static class JS {
        public static final String IDX_TAG = "appmonitor_js_prepare";
        private static Map<String, TagLogger> loggerMap = new ConcurrentHashMap<>();
        /**
         * Shared by all projects: the latest runAppBegin sets it, and the end calls rebuild the
         * warning key from its current value, so it must still equal the value used at begin.
         */
        private static boolean hasSplash = false;

        public static void runAppBegin(final String projectId, final boolean $hasSplash) {
            QUtil.traceBegin("run_app");
            hasSplash = $hasSplash;
            TagLogger tagLogger = getLogger(loggerMap, projectId);
            tagLogger.begin("appmonitor_run_app");
            // Example: hasSplash true and project p1 give the key
            // "appmonitor_js_prepare__true__p1", so runs with and without a splash keep separate
            // histories; 2000 ms is the starting baseline.
            checkOrWarningBegin(strcat(IDX_TAG, "" + hasSplash), projectId, 2000);
            QUtil.traceEnd();
        }

        public static void rootViewAdded(String projectId) {
            QUtil.traceBegin("root_view_added");
            TagLogger tagLogger = getLogger(loggerMap, projectId);
            TagLogger.TTag from = tagLogger.end("appmonitor_run_app");
            addToGlobal(from, projectId);
            QUtil.traceEnd();
        }

        public static void activityStart(String projectId) {
            QUtil.traceBegin("activity_start");
            TagLogger tagLogger = getLogger(loggerMap, projectId);
            tagLogger.begin("appmonitor_react_activity");
            QUtil.traceEnd();
        }

        public static void activityEnter(final String projectId) {
            TagLogger tagLogger = getLogger(loggerMap, projectId);
            final TagLogger.TTag tag = tagLogger.end("appmonitor_react_activity");
            addToGlobal(tag, projectId);
            // With a splash, splashDetached finishes the JS prepare measurement, so nothing is
            // reported here.
            if (!hasSplash) {
                HandlerProvider.getShadowHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Removing the logger means the next call for this project starts a fresh
                        // one, and a second runnable for the same project finds null and stops.
                        TagLogger logger = loggerMap.remove(projectId);
                        if (logger == null) {
                            return;
                        }
                        // The reported time runs from the begin of the first entry in this
                        // logger's tags to the end of the activity span.
                        TagLogger.TTag tTag0 = logger.tags.get(0);
                        TagLogger.TTag tTag1 = tag;
                        long bgTime = checkOrWarningEnd(strcat(IDX_TAG, "" + hasSplash), projectId);
                        if (bgTime == 0) {
                            WmonitorUtils.average(IDX_TAG, tTag1.end - tTag0.begin, put(put(new JSONObject(), "hasSplash", hasSplash), "projectId", projectId), getExtra());
                            log("WarningType", "normal", "ProjectId", projectId);
                        } else {
                            RNXMonitor.log("WarningType", "ignore_background_stat", "ProjectId", projectId, "ignoreValue", tTag1.end - tTag0.begin, "WarningKey", tag.tag, "bgTime", bgTime);
                        }
                    }
                });
            }
        }

        public static void splashAttached(String projectId) {
            QUtil.traceBegin("splash_attached");
            TagLogger tagLogger = getLogger(loggerMap, projectId);
            tagLogger.begin("appmonitor_splash_attached");
            QUtil.traceEnd();
        }

        /**
         * Ends the splash span, then on the shadow handler reports the JS prepare time as
         * activityEnter does. It also closes the cold-start total opened by App.begin and attaches
         * the RNX update-delay figures to it.
         */
        public static void splashDetached(final String projectId) {
            QUtil.traceBegin("splash_detached");
            TagLogger tagLogger = getLogger(loggerMap, projectId);
            final TagLogger.TTag tag = tagLogger.end("appmonitor_splash_attached");
            addToGlobal(tag, projectId);
            HandlerProvider.getShadowHandler().post(new Runnable() {
                @Override
                public void run() {
                    TagLogger logger = loggerMap.remove(projectId);
                    TagLogger.TTag tTag0 = logger.tags.get(0);
                    TagLogger.TTag tTag1 = tag;

                    long bgTime = checkOrWarningEnd(strcat(IDX_TAG, "" + hasSplash), projectId);
                    if (bgTime == 0) {
                        WmonitorUtils.average(IDX_TAG, tTag1.end - tTag0.begin, put(put(new JSONObject(), "hasSplash", hasSplash), "projectId", projectId), getExtra());
                    } else {
                        RNXMonitor.log("WarningType", "ignore_background_stat", "ProjectId", projectId, "ignoreValue", tTag1.end - tTag0.begin, "WarningKey", tag.tag, "bgTime", bgTime);
                    }

                    // Ends the cold-start total that App.begin opened with the boot time as its
                    // start.
                    TagLogger.TTag totalTTag = sGlobal.end(IDX_COLD_TOTAL);
                    bgTime = checkOrWarningEnd(totalTTag.tag, null);
                    if (bgTime == 0) {
                        WmonitorUtils.average(totalTTag.tag, totalTTag.end - totalTTag.begin, put(put(new JSONObject(), "hasSplash", hasSplash), "projectId", projectId),
                                getExtra("hasNewMainQP", RNX.hasNewMainQP, "useNewMainQP", RNX.useNewMainQP, "allDelay", RNX.allDelay(), "delayDetail", RNX.delayDetail()));
                        log("WarningType", "normal", "ProjectId", projectId, "hasNewMainQP", RNX.hasNewMainQP, "useNewMainQP", RNX.useNewMainQP, "allDelay", RNX.allDelay(), "entry_key", IDX_COLD_TOTAL,
                                "totalValue", totalTTag.end - totalTTag.begin, "entry_detail", RNX.delayDetail());
                    } else {
                        RNXMonitor.log("WarningType", "ignore_background_stat", "ProjectId", projectId, "ignoreValue", totalTTag.end - totalTTag.begin, "WarningKey", totalTTag.tag, "bgTime", bgTime,
                                "hasNewMainQP", RNX.hasNewMainQP, "useNewMainQP", RNX.useNewMainQP, "allDelay", RNX.allDelay(), "delayDetail", RNX.delayDetail());
                    }
                }
            });
            QUtil.traceEnd();
        }
    }

    /**
     * Per-project spans for the React Native container: platform and business bundle loading,
     * module creation, bridge setup, and the main project's cold-start update flow recorded in
     * timeAt.
     */
    public static class RNX {

        private static final String IDX_TAG = "appmonitor_rnx_no_biz";
        private static Map<String, TagLogger> loggerMap = new ConcurrentHashMap<>();
        /**
         * Written by platformEnd and read by noBizEnd's posted report, so that report carries a
         * status only if platformEnd ran for the project first.
         */
        private static Map<String, String> codeCacheMap = new ConcurrentHashMap<>();


        public static void noBizBegin(String projectId) {
            QUtil.traceBegin("no_biz_start");

            TagLogger tagLogger = getLogger(loggerMap, projectId);
            TagLogger.TTag tag = tagLogger.begin(IDX_TAG);
            // 5000 ms starting baseline; the trace closes within this call, while the span stays
            // open until noBizEnd.
            checkOrWarningBegin(tag.tag, projectId, 5000);
            QUtil.traceEnd();
        }

        /**
         * The span ends now, but checkOrWarningEnd runs in the posted runnable, so the warning's
         * end and background window extend until that runnable executes.
         */
        public static void noBizEnd(final String projectId) {
            QUtil.traceBegin("no_biz_end");

            TagLogger tagLogger = getLogger(loggerMap, projectId);
            final TagLogger.TTag tag = tagLogger.end(IDX_TAG);
            addToGlobal(tag, projectId);
            HandlerProvider.getShadowHandler().post(new Runnable() {
                @Override
                public void run() {
                    long bgTime = checkOrWarningEnd(tag.tag, projectId);
                    if (bgTime == 0) {
                        WmonitorUtils.average(tag.tag, tag.end - tag.begin, put(put(new JSONObject(), "projectId", projectId), "codeCacheStatus", codeCacheMap.get(projectId)), getExtra());
                    } else {
                        RNXMonitor.log("WarningType", "ignore_background_stat", "ProjectId", projectId, "ignoreValue", tag.end - tag.begin, "WarningKey", tag.tag, "bgTime", bgTime);
                    }
                }
            });
            QUtil.traceEnd();
        }

        public static void newModuleBegin(String projectId, String packageName) {
            // Names the trace after the last dot-separated segment: "com.x.MyPackage" gives
            // "MyPackage", and a name without a dot is used whole because lastIndexOf returns -1.
            // The trace stays open until newModuleEnd.
            QUtil.traceBegin(packageName.substring(packageName.lastIndexOf(".") + 1));

            TagLogger tagLogger = getLogger(loggerMap, projectId);
            tagLogger.begin("appmonitor_rnx_pkg_" + packageName);
        }

        public static void newModuleEnd(String projectId, String packageName) {
            TagLogger tagLogger = getLogger(loggerMap, projectId);
            TagLogger.TTag tag = tagLogger.end("appmonitor_rnx_pkg_" + packageName);
            addToGlobal(tag, projectId);
            QUtil.traceEnd();
        }

        /**
         * Opens the "load_plat" trace and a 500 ms baseline warning; platformEnd for the same
         * project closes both.
         */
        public static void platformBegin(String projectId) {
            QUtil.traceBegin("load_plat");

            TagLogger tagLogger = getLogger(loggerMap, projectId);
            TagLogger.TTag ttag = tagLogger.begin("appmonitor_rnx_platform");
            checkOrWarningBegin(ttag.tag, projectId, 500);
        }

        public static void platformEnd(String projectId, String codeCacheStatus) {
            TagLogger tagLogger = getLogger(loggerMap, projectId);
            TagLogger.TTag tag = tagLogger.end("appmonitor_rnx_platform");
            addToGlobal(tag, projectId);
            // Unlike the other ends, this reports no average; the duration still enters the
            // history when no background time was seen.
            checkOrWarningEnd(tag.tag, projectId);
            codeCacheMap.put(projectId, codeCacheStatus);
            QUtil.traceEnd();
        }

        /**
         * 10000 ms starting baseline; the "load_biz" trace opened here is closed by bizEnd.
         */
        public static void bizBegin(String projectId) {
            QUtil.traceBegin("load_biz");

            TagLogger tagLogger = getLogger(loggerMap, projectId);
            TagLogger.TTag ttag = tagLogger.begin("appmonitor_rnx_biz");
            checkOrWarningBegin(ttag.tag, projectId, 10000);
        }

        /**
         * Uses the status passed in, not the one platformEnd stored in codeCacheMap.
         */
        public static void bizEnd(final String projectId, final String codeCacheStatus) {


            TagLogger tagLogger = getLogger(loggerMap, projectId);
            final TagLogger.TTag tag = tagLogger.end("appmonitor_rnx_biz");
            addToGlobal(tag, projectId);
            HandlerProvider.getShadowHandler().post(new Runnable() {
                @Override
                public void run() {
                    long bgTime = checkOrWarningEnd(tag.tag, projectId);
                    if (bgTime == 0) {
                        WmonitorUtils.average(tag.tag, tag.end - tag.begin, put(put(new JSONObject(), "projectId", projectId), "codeCacheStatus", codeCacheStatus), getExtra());
                    } else {
                        RNXMonitor.log("WarningType", "ignore_background_stat", "ProjectId", projectId, "ignoreValue", tag.end - tag.begin, "WarningKey", tag.tag, "bgTime", bgTime);
                    }
                }
            });
            QUtil.traceEnd();
        }

        public static void readBizStart(String projectID) {

            // The trace and span opened here are closed by readBizEnd; loadRNJNI and registryBuild
            // pair the same way, while the bridge, const, native props and config string pairs
            // record spans only.
            QUtil.traceBegin("read_biz");
            TagLogger tagLogger = getLogger(loggerMap, projectID);
            tagLogger.begin("appmonitor_rnx_read_biz");

        }

        public static void readBizEnd(String projectID) {

            TagLogger tagLogger = getLogger(loggerMap, projectID);
            TagLogger.TTag tag = tagLogger.end("appmonitor_rnx_read_biz");
            addToGlobal(tag, projectID);
            QUtil.traceEnd();
        }

        public static void loadRNJNIStart(String projectID) {

            QUtil.traceBegin("load_rn_jni");
            TagLogger tagLogger = getLogger(loggerMap, projectID);
            tagLogger.begin("appmonitor_rnx_load_rn_jni");

        }

        public static void loadRNJNIEnd(String projectID) {

            TagLogger tagLogger = getLogger(loggerMap, projectID);
            TagLogger.TTag tag = tagLogger.end("appmonitor_rnx_load_rn_jni");
            addToGlobal(tag, projectID);
            QUtil.traceEnd();

        }

        public static void bridgeInitializeStart(String projectID) {
            TagLogger tagLogger = getLogger(loggerMap, projectID);
            tagLogger.begin("appmonitor_rnx_bridge_initialize");


        }

        public static void bridgeInitializeEnd(String projectID) {
            TagLogger tagLogger = getLogger(loggerMap, projectID);
            TagLogger.TTag tag = tagLogger.end("appmonitor_rnx_bridge_initialize");

            addToGlobal(tag, projectID);


        }

        public static void createConstStart(String projectID) {
            TagLogger tagLogger = getLogger(loggerMap, projectID);
            tagLogger.begin("appmonitor_rnx_create_const");


        }

        public static void createConstEnd(String projectID) {
            TagLogger tagLogger = getLogger(loggerMap, projectID);
            TagLogger.TTag tag = tagLogger.end("appmonitor_rnx_create_const");
            addToGlobal(tag, projectID);

        }


        public static void nativePropsStart(String projectID) {

            TagLogger tagLogger = getLogger(loggerMap, projectID);
            tagLogger.begin("appmonitor_rnx_native_props");


        }

        public static void nativePropsEnd(String projectID) {
            TagLogger tagLogger = getLogger(loggerMap, projectID);
            TagLogger.TTag tag = tagLogger.end("appmonitor_rnx_native_props");
            addToGlobal(tag, projectID);

        }

        public static void buildConfigStringStart(String projectID) {
            TagLogger tagLogger = getLogger(loggerMap, projectID);
            tagLogger.begin("appmonitor_rnx_build_config_string");


        }


        public static void buildConfigStringEnd(String projectID) {
            TagLogger tagLogger = getLogger(loggerMap, projectID);
            TagLogger.TTag tag = tagLogger.end("appmonitor_rnx_build_config_string");
            addToGlobal(tag, projectID);

        }

        public static void registryBuildStart(String projectID) {
            QUtil.traceBegin("registry_build");
            TagLogger tagLogger = getLogger(loggerMap, projectID);
            tagLogger.begin("appmonitor_rnx_registry_build");


        }

        public static void registryBuildEnd(String projectID) {
            TagLogger tagLogger = getLogger(loggerMap, projectID);
            TagLogger.TTag tag = tagLogger.end("appmonitor_rnx_registry_build");
            addToGlobal(tag, projectID);
            QUtil.traceEnd();

        }

        /**
         * Slot 0 is the boot time. Slots 1–4 hold offsets from boot for the first main-project
         * request, blocking start, download start and reload start. Slots 5 and 6 end up as the
         * blocking and reload durations. Zero means not yet recorded.
         */
        private final static long[] timeAt = {BaseApplication.sInitBootTime, 0, 0, 0, 0, 0, 0};

        /**
         * Writes the current offset from boot into slot i once, and only for the main project,
         * returning true when it wrote. Example: boot at 1000 and a call at 3500 store 2500.
         */
        private static boolean firstMain(int i, String projectId) {
            if (timeAt[i] != 0) {
                return false;
            }
            if (!RnxInitHelper.mainProjectId.equals(projectId)) {
                return false;
            }
            timeAt[i] = SystemClock.elapsedRealtime() - timeAt[0];
            return true;
        }


        /**
         * 冷启动时，Main业务的首次QP请求
         */
        public static void coldFirstQPRequestStart() {
            // Always uses the main project id, so this span and slot 1 belong to the main project
            // only.
            TagLogger tagLogger = getLogger(loggerMap, RnxInitHelper.mainProjectId);
            tagLogger.begin("appmonitor_rnx_first_qp");
            firstMain(1, RnxInitHelper.mainProjectId);
        }

        public static void coldFirstQPRequestEnd() {
            TagLogger tagLogger = getLogger(loggerMap, RnxInitHelper.mainProjectId);
            TagLogger.TTag tag = tagLogger.end("appmonitor_rnx_first_qp");
            addToGlobal(tag, RnxInitHelper.mainProjectId);
        }

        /**
         * 冷启动时，RN阻塞逻辑
         */
        public static void coldFlowBlockingStart(String projectId) {
            TagLogger tagLogger = getLogger(loggerMap, projectId);
            tagLogger.begin("appmonitor_rnx_update_blocking");
            firstMain(2, projectId);
        }

        public static void coldFlowBlockingEnd(String projectId) {
            TagLogger tagLogger = getLogger(loggerMap, projectId);
            TagLogger.TTag end = tagLogger.end("appmonitor_rnx_update_blocking");
            addToGlobal(end, projectId);
            // Example: blocking started 2500 ms after boot and ends at 3200 ms. Slot 5 first
            // stores 3200 and then becomes 3200 - 2500 = 700 ms. Only the main project's first
            // blocking end after a recorded start counts.
            if (timeAt[2] > 0) {
                if (firstMain(5, projectId)) {
                    timeAt[5] -= timeAt[2];
                }
            }
        }

        /**
         * Set only the first time the main project starts an update download in this process.
         */
        private static boolean hasNewMainQP = false;

        /**
         * 冷启动时，有更新的QP下载  不管有没有使用
         */
        public static void coldQPDownloadStart(String projectId) {
            TagLogger tagLogger = getLogger(loggerMap, projectId);
            tagLogger.begin("appmonitor_rnx_qp_downloading");
            if (firstMain(3, projectId)) {
                hasNewMainQP = true;
            }
        }

        public static void coldQPDownloadEnd(String projectId) {
            TagLogger tagLogger = getLogger(loggerMap, projectId);
            TagLogger.TTag end = tagLogger.end("appmonitor_rnx_qp_downloading");
            addToGlobal(end, projectId);
        }

        /**
         * 冷启动时，Main业务的 Reload
         */
        private static boolean useNewMainQP = false;

        /**
         * Sets useNewMainQP only the first time the main project starts a reload.
         */
        public static void coldFlowReloadStart(String projectId) {
            TagLogger tagLogger = getLogger(loggerMap, projectId);
            tagLogger.begin("appmonitor_rnx_reloading");
            if (firstMain(4, projectId)) {
                useNewMainQP = true;
            }
        }

        public static void coldFlowReloadEnd(String projectId) {
            // Without a main-project reload start, the reloading span is neither ended nor copied
            // to the global list, for any project.
            if (!useNewMainQP) {
                return;
            }
            TagLogger tagLogger = getLogger(loggerMap, projectId);
            TagLogger.TTag end = tagLogger.end("appmonitor_rnx_reloading");
            addToGlobal(end, projectId);
            // As in coldFlowBlockingEnd, slot 6 becomes the reload duration, e.g. reload start at
            // 4000 and end at 4400 give 400 ms.
            if (timeAt[4] > 0) {
                if (firstMain(6, projectId)) {
                    timeAt[6] -= timeAt[4];
                }
            }
        }

        /**
         * Extra cold-start delay from the update flow: 0 if blocking never started, otherwise the
         * blocking duration plus, when a reload happened, the reload duration, e.g. 700 + 400 =
         * 1100 ms.
         */
        private static long allDelay() {
            if (timeAt[2] == 0) {
                return 0;
            }
            return useNewMainQP ? timeAt[5] + timeAt[6] : timeAt[5];
        }

        /**
         * "base" is the absolute boot time, "request" to "reload" are offsets from it, and
         * "during1"/"during2" are durations; "{}" when blocking never started.
         */
        private static String delayDetail() {
            if (timeAt[2] == 0) {
                return "{}";
            }
            JSONObject object = new JSONObject();
            put(object, "base", timeAt[0]);
            put(object, "request", timeAt[1]);
            put(object, "download", timeAt[3]);
            put(object, "wait", timeAt[2]);
            put(object, "reload", timeAt[4]);
            put(object, "during1", timeAt[5]);
            put(object, "during2", timeAt[6]);
            return object.toString();
        }
    }

    /**
     * Reports each scheme open as 1.0 for success or 0.0 for failure per project, only while
     * enable is true.
     */
    public static class Cache {
        public static boolean enable = false;

        public static void schemeOpen(String projectId, boolean success) {
            if (enable) {
                WmonitorUtils.percent("appmonitor_scheme_open", success ? 1.0 : 0.0, put(new JSONObject(), "projectId", projectId), getExtra());
            }
        }
    }
}
