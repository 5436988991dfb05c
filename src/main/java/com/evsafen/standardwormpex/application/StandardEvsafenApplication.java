/*
 * Application base that runs annotation-registered startup methods, in the main process only.
 * onCreate hands a preferences object to the generated property assigner, then collects
 * OnNonMainThread and OnApplicationCreate methods. Non-main ones are chained through
 * QUtil.shadowRun one at a time; create ones run inline, each inside a trace section. invoke
 * records every method's name and start and end elapsedRealtime into arrays sized to the combined
 * count, which the two getters expose.
 */
package com.evsafen.standardwormpex.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.evsafen.standardwormpex.annotation.AcceptPropHelper;
import com.evsafen.standardwormpex.annotation.ProvideHelper;
import com.evsafen.standardwormpex.annotation.ProvideMethodWrapper;
import com.evsafen.standardwormpex.initutils.QUtil;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class StandardEvsafenApplication extends Application {

    private SharedPreferences mSp;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Tracing is set up here so it is ready before onCreate's traceBegin calls.
        QUtil.traceInit();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Any other process, or one whose name cannot be found, skips all startup work and leaves
        // times and names null.
        if (!isMainProcess(this)) {
            return;
        }

        // assignSp runs first so sOverrideSp is already set when the generated assign runs.
        AcceptPropHelper.assignSp(assignAcceptPropSP());
        AcceptPropHelper.assign();
        final List<ProvideMethodWrapper> onNonMain = ProvideHelper.getProvideMethod(
                OnNonMainThread.class);
        final List<ProvideMethodWrapper> onCreateMethods =
                ProvideHelper.getProvideMethod(
                        OnApplicationCreate.class);
        int count = 0;
        if (onNonMain != null) {
            count += onNonMain.size();
        }
        if (onCreateMethods != null) {
            count += onCreateMethods.size();
        }
        // One slot per method, e.g. 3 non-main plus 2 create methods give 5 rows of start and end
        // times.
        times = new long[count][2];
        names = new String[count];
        idx = new AtomicInteger(0);

        if (onNonMain != null && onNonMain.size() > 0) {
            // run the non-main-thread methods one after another
            QUtil.shadowRun(new Runnable() {
                // The counter lives in this single Runnable, which reschedules itself, so methods
                // run in list order, each only after the previous one returns.
                int curIdx = 0;

                @Override public void run() {
                    ProvideMethodWrapper tmp = onNonMain.get(curIdx++);
                    invoke(tmp);
                    if (curIdx < onNonMain.size()) {
                        //noinspection ConstantConditions
                        QUtil.shadowRun(this,
                                getName(onNonMain.get(curIdx)));
                    }
                }
            }, getName(onNonMain.get(0)));
        }

        if (onCreateMethods != null) {
            for (int i = 0; i < onCreateMethods.size(); i++) {
                ProvideMethodWrapper methodWrapper = onCreateMethods.get(i);
                QUtil.traceBegin(getName(methodWrapper));
                invoke(methodWrapper);
                QUtil.traceEnd();
            }
        }
    }

    /**
     * Returns the text between the last two dots before the first '(', e.g. "com.a.Foo.bar()" has
     * dots at 3, 5 and 9, giving "Foo"; with fewer than two dots the whole string is returned.
     */
    private String getName(ProvideMethodWrapper methodWrapper) {
        int lastDor = -1;
        int preLastDor = -1;
        String methodWrapperStr = methodWrapper.toString();
        for (int i = 0; i < methodWrapperStr.length(); i++) {
            char c = methodWrapperStr.charAt(i);
            if (c == '.') {
                preLastDor = lastDor;
                lastDor = i;
            }
            if (c == '(') {
                break;
            }
        }
        if (preLastDor >= 0 && lastDor >= 0) {
            methodWrapperStr = methodWrapperStr.substring(preLastDor + 1, lastDor);
        }
        return methodWrapperStr;
    }

    private long[][] times;
    private String[] names;
    private AtomicInteger idx;

    private void invoke(ProvideMethodWrapper<Object> methodWrapper) {
        // The shared AtomicInteger gives each call its own slot, so the two groups, which may run
        // on different threads, never write the same row.
        int preIdx = idx.getAndIncrement();
        names[preIdx] = methodWrapper.toString();
        times[preIdx][0] = SystemClock.elapsedRealtime();
        methodWrapper.invoke(this);
        times[preIdx][1] = SystemClock.elapsedRealtime();
    }

    public long[][] getOnApplicationCreateAnnotationTimes() {
        // Returns the live arrays, filled in as methods finish.
        return times;
    }

    public String[] getOnApplicationCreateAnnotationNames() {
        return names;
    }

    private static boolean isMainProcess(Context context) {
        // A null process name makes equals false, so the process is treated as not main.
        return context.getPackageName().equals(getProcessName(context));
    }

    private static String getProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses =
                manager.getRunningAppProcesses();
        if (runningAppProcesses == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
            // Matches this process by pid and skips entries whose name is null.
            if (appProcess.pid == android.os.Process.myPid()) {
                if (appProcess.processName != null) {
                    return appProcess.processName;
                }
            }
        }
        return null;
    }

    public SharedPreferences assignAcceptPropSP() {
        // Created on first call and reused afterwards.
        if (mSp == null) {
            mSp = getSharedPreferences("config_encrypt_assign_accept_prop", MODE_PRIVATE);
        }
        return mSp;
    }
}
