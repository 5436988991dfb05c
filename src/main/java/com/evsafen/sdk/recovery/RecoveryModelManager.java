/*
 * Detects crash loops in the main process by keeping two counters in a key-value file under the
 * app's files directory: counted launches that were never cleared, and crashes reported through
 * the crash callback. initAndHandleRecoveryModel loads and updates them at startup and escalates
 * when either reaches SECOND_TIMES. First it clears local data, and on the next launch it opens
 * RecoveryActivity. onCrash raises the crash counter. registerCrashTimeCleaner clears the counters
 * after 20 seconds of survival or when the app goes to the background. initAndHandleRecoveryModel
 * must run first, because it creates the file map the other methods write to.
 */
package com.evsafen.sdk.recovery;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.tencent.bugly.crashreport.CrashReport;
import com.evsafen.GlobalEnv;
import com.evsafen.GlobalEnvInitHelper;
import com.evsafen.sdk.SdkInitHelper;
import com.evsafen.sdk.activity.RecoveryActivity;
import com.evsafen.sdk.errors.UncaughtExceptionHandlerInitHelper;
import com.evsafen.sdk.utils.AppStateUtil;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.ClearApplicatonDataUtil;
import com.evsafen.sdk.utils.HandlerProvider;
import com.evsafen.sdk.utils.ProcessUtils;
import com.evsafen.standardwormpex.annotation.AcceptPropHelper;
import com.evsafen.standardwormpex.application.StandardEvsafenApplication;
import com.evsafen.standardwormpex.toast.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class RecoveryModelManager {
    public static final String TAG = "RecoveryModelManager";

    public static final String RECOVERY_FILE_NAME = "recovery_marker";

    public static final String KEY_RECOVERY_CODE = "recovery_code";
    public static final String KEY_RECOVERY_VERSION = "recovery_version";
    public static final String KEY_LAST_VID = "last_vid";

    public static final String KEY_NON_BG_DEATH_TIMES = "non_bg_death_times";
    public static final String KEY_NON_STOP_CRASH_TIME = "non_stop_crash_times";

    public static final String VERSION = "V2";

    public static final int SECOND_TIMES = 3;

    /**
     * Single shared instance. The counters and flag below are written from startup, the crash
     * callback, the delayed runnable and the app-state listener.
     */
    private static final RecoveryModelManager INSTANCE = new RecoveryModelManager();

    private String mRecoveryCode;
    private FileMap mMapFile;

    private volatile int mNonBgDeathTimes = 0;
    private volatile int mNonStopCrashTimes = 0;
    private volatile boolean crashed = false;

    private RecoveryModelManager() {

    }

    public static RecoveryModelManager getInstance() {
        return INSTANCE;
    }

    /**
     * With SECOND_TIMES at 3, this is true when a counter loaded at startup equals 2. That is the
     * launch just before the one that clears local data.
     */
    public boolean isInFirstRecoveryModel() {
        return mNonBgDeathTimes == SECOND_TIMES - 1 || mNonStopCrashTimes == SECOND_TIMES - 1;
    }

    public void initAndHandleRecoveryModel(Context context) {
        // Only the main process reads and writes the counters. Other processes return before props
        // are assigned.
        if (!ProcessUtils.isInMainProcess(context)) {
            return;
        }

        // Props are assigned even when recovery is disabled. The cast requires context to be a
        // StandardEvsafenApplication.
        AcceptPropHelper.assignSp(((StandardEvsafenApplication) context).assignAcceptPropSP());
        AcceptPropHelper.assign();

        // With recovery disabled nothing below runs. onCrash checks the same flag.
        if (!SdkInitHelper.sEnableRecoveryModel) {
            return;
        }

        // GlobalEnv is initialised here so that isProduct and getVid below have values.
        GlobalEnvInitHelper.init((Application) context);
        URLCLog.init(context, GlobalEnv.isProduct());

        // Each crash report from the shared handler is routed into onCrash before the default
        // result is returned.
        UncaughtExceptionHandlerInitHelper.addCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType,
                    String errorMessage, String errorStack) {
                onCrash(errorStack);
                return super.onCrashHandleStart(crashType, errorType, errorMessage, errorStack);
            }
        });

        // Counts as 1 when this process is in the foreground, or when the process list is unavailable
        int nonbg = 1;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

        if (appProcesses != null) {
            // Once the process list is available, the launch counts only when an entry with this
            // pid is at foreground importance.
            nonbg = 0;
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.pid == android.os.Process.myPid()
                        && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    nonbg = 1;
                    break;
                }
            }
        }

        mMapFile = new FileMap(new File(context.getFilesDir(), RECOVERY_FILE_NAME));

        Map<String, String> kvs = mMapFile.getAll();
        mNonBgDeathTimes = FileMap.getInt(kvs, KEY_NON_BG_DEATH_TIMES, 0);
        mNonStopCrashTimes = FileMap.getInt(kvs, KEY_NON_STOP_CRASH_TIME, 0);

        String currentVid = GlobalEnv.getVid();
        // Defaulting to the current vid makes a first run with no file count as the same version,
        // so counters start from 0 without a reset.
        String savedVid = FileMap.getString(kvs, KEY_LAST_VID, currentVid);

        // The code is generated once and then persisted, so every launch reports the same code
        // until the file is lost.
        mRecoveryCode = FileMap.getString(kvs, KEY_RECOVERY_CODE, generateCode());

        kvs.put(KEY_RECOVERY_CODE, mRecoveryCode);
        kvs.put(KEY_LAST_VID, currentVid);

        // The field keeps the value loaded from the file while the file gets that value plus
        // nonbg. With foreground launches the loaded count goes 0, 1, 2, 3: the launch loading 3
        // clears data and writes 4. The next launch loads 4 and opens RecoveryActivity. A
        // different vid restarts both counters at 0.
        if (currentVid.equals(savedVid)) {
            kvs.put(KEY_NON_BG_DEATH_TIMES, Integer.toString(mNonBgDeathTimes + nonbg));
            kvs.put(KEY_NON_STOP_CRASH_TIME, Integer.toString(mNonStopCrashTimes));
        } else {
            mNonBgDeathTimes = 0;
            mNonStopCrashTimes = 0;
            kvs.put(KEY_NON_BG_DEATH_TIMES, "0");
            kvs.put(KEY_NON_STOP_CRASH_TIME, "0");
        }

        log("log_times");

        // Equality with SECOND_TIMES fires on exactly one launch per run of failures. After it the
        // stored count has moved past 3, so later launches fall into the branch below.
        if (mNonBgDeathTimes == SECOND_TIMES || mNonStopCrashTimes == SECOND_TIMES) {
            log("second model");
            wmonitor("second_recovery");

            ShadowToast.show(Toast
                    .makeText(context, "检测到App连续崩溃，App将重置！", Toast.LENGTH_LONG));
            cleanLocalData(context);
        }

        if (mNonBgDeathTimes > SECOND_TIMES || mNonStopCrashTimes > SECOND_TIMES) {
            log("third model");
            wmonitor("third_recovery");

            Intent intent = new Intent(context, RecoveryActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            context.startActivity(intent);
        }

        // The updated map is written only after the escalation branches, including after local
        // data has been cleaned.
        mMapFile.wite(kvs);
    }

    /**
     * The crash count is written to the file at once with a single-key put, because the process
     * may end right after this callback. The log is sent with a 500 ms delay.
     */
    public void onCrash(String errorStack) {
        if (!SdkInitHelper.sEnableRecoveryModel) {
            return;
        }

        crashed = true;
        mNonStopCrashTimes++;
        mMapFile.put(KEY_NON_STOP_CRASH_TIME, Integer.toString(mNonStopCrashTimes));

        logu(errorStack, 500);
    }

    /**
     * Math.random() times 1000000 truncates to 0..999999, and values below 100000 are redrawn, so
     * the code is always six digits from 100000 to 999999.
     */
    private String generateCode() {
        int c;
        do {
            c = (int) (Math.random() * 1000000);
        } while (c < 100000);
        return Integer.toString(c);
    }

    public String getRecoveryCode() {
        return mRecoveryCode;
    }

    private void cleanLocalData(Context context) {
        ClearApplicatonDataUtil.cleanExternalData(context, null);
        ClearApplicatonDataUtil.cleanInternalData(context);
    }

    /**
     * The delayed task runs 20000 ms later. It always zeroes the launch counter. If a crash was
     * handled but the process survived, only the launch counter is cleared in the file and the
     * crash count is kept. Otherwise both are cleared.
     */
    public void registerCrashTimeCleaner() {
        HandlerProvider.getShadowHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mNonBgDeathTimes = 0;
                if (crashed) {
                    mMapFile.put(KEY_NON_BG_DEATH_TIMES, "0");
                    logu("crash_but_no_die");
                } else {
                    Map<String, String> kvs = mMapFile.getAll();
                    kvs.put(KEY_NON_BG_DEATH_TIMES, "0");
                    kvs.put(KEY_NON_STOP_CRASH_TIME, "0");
                    mMapFile.wite(kvs);
                    mNonStopCrashTimes = 0;
                }
                log("timeout_reset");
            }
        }, 20000);

        AppStateUtil.addAppStateListener(new AppStateUtil.AppState() {
            @Override
            public boolean onBackground() {
                // While a process named "<package>:recovery" is running, going to the background
                // leaves the launch counter untouched.
                if (hasRecoveryProcess()) {
                    log("background, no reset in third recovery");
                    return false;
                }

                log("background_reset");

                mMapFile.put(KEY_NON_BG_DEATH_TIMES, "0");
                mNonBgDeathTimes = 0;
                return true;
            }

            @Override
            public boolean onForeground() {
                return false;
            }
        }, false);
    }

    private void logu(String msg) {
        logu(msg, 0);
    }

    /**
     * Wraps the message with the code, VERSION and both counters, echoes it to logcat, and sends
     * it after delayTime milliseconds.
     */
    private void logu(String msg, long delayTime) {
        JSONObject jo = URLCLog.getWrappedLog();

        URLCLog.put(jo, KEY_RECOVERY_CODE, getRecoveryCode());
        URLCLog.put(jo, KEY_RECOVERY_VERSION, VERSION);
        URLCLog.put(jo, KEY_NON_BG_DEATH_TIMES, mNonBgDeathTimes);
        URLCLog.put(jo, KEY_NON_STOP_CRASH_TIME, mNonStopCrashTimes);

        URLCLog.putLogKV(jo, TAG, msg);
        log(msg);
        URLCLog.sendLog(new JSONObject[]{jo}, delayTime);
    }

    /**
     * Sends a "recovery_model" counter event tagged with the escalation level. The code, version
     * and counters go in as a JSON string, sent with a 500 ms delay.
     */
    private void wmonitor(String tag) {
        JSONObject jo = URLCLog.getWrappedLog();
        JSONObject extraInfo = new JSONObject();

        URLCLog.put(extraInfo, KEY_RECOVERY_CODE, getRecoveryCode());
        URLCLog.put(extraInfo, KEY_RECOVERY_VERSION, VERSION);
        URLCLog.put(extraInfo, KEY_NON_BG_DEATH_TIMES, mNonBgDeathTimes);
        URLCLog.put(extraInfo, KEY_NON_STOP_CRASH_TIME, mNonStopCrashTimes);

        URLCLog.wrapCounter(jo, "recovery_model", tag, extraInfo.toString());
        URLCLog.sendLog(new JSONObject[]{jo}, 500);
    }

    /**
     * Counters are left-aligned in four-character columns so successive lines line up.
     */
    private void log(String msg) {
        Log.d(TAG, String.format(Locale.CHINA, "%s: %s %s: %-4d %s: %-4d %s",
                KEY_RECOVERY_CODE, getRecoveryCode(),
                KEY_NON_BG_DEATH_TIMES, mNonBgDeathTimes,
                KEY_NON_STOP_CRASH_TIME, mNonStopCrashTimes, msg));
    }

    /**
     * Returns false when the process list or package name is unavailable. Otherwise it looks for a
     * running process named "<package>:recovery".
     */
    private boolean hasRecoveryProcess() {
        ActivityManager activityManager = (ActivityManager) ApplicationUtil.getContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        String packageName = ApplicationUtil.getContext().getPackageName();
        if (packageName == null) {
            return false;
        }
        String targetProcessName = packageName + ":recovery";
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName != null
                    && appProcess.processName.equals(targetProcessName)) {
                return true;
            }
        }
        return false;
    }

}
